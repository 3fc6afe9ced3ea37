// Stand-in for JWebMP's FullCalendarOptions (not served here): the FullCalendar options bean, written to JSON by Jackson.
package com.jwebmp.plugins.fullcalendar.options;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.jwebmp.core.base.html.interfaces.GlobalChildren;
import com.jwebmp.plugins.fullcalendar.options.enumerations.FullCalendarPlugins;
import com.jwebmp.plugins.fullcalendar.options.toolbars.FullCalendarHeaderToolBarOptions;
import com.jwebmp.plugins.fullcalendar.options.views.FullCalendarView;
import com.jwebmp.plugins.fullcalendar.options.views.FullCalendarViews;
import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

import java.util.ArrayList;
import java.util.List;

@Getter
@Setter
@Accessors(chain = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class FullCalendarOptions
{
	private FullCalendarHeaderToolBarOptions headerToolbar;
	private Integer dayMinWidth;
	private Boolean handleWindowResize;
	private String height;
	private String resourceAreaWidth;
	private Integer slotMinWidth;
	private String resourceOrder;
	private String resourceGroupField;
	private Integer eventMaxStack;
	private String resourceAreaHeaderContent;
	private Boolean eventResourceEditable;
	private Boolean resourcesInitiallyExpanded;
	private Boolean droppable;
	private Boolean nowIndicator;
	private String schedulerLicenseKey;
	@Setter(AccessLevel.NONE)
	@Getter(AccessLevel.NONE)
	private GlobalChildren resourceAreaHeaderHtml;
	@Setter(AccessLevel.NONE)
	private String initialView;
	private Double aspectRatio;
	private Boolean scrollTimeReset;
	private FullCalendarTimeSlot slotDuration;
	private FullCalendarTimeSlot snapDuration;
	@Setter(AccessLevel.NONE)
	private List<FullCalendarPlugins> plugins = new ArrayList<>();
	@Setter(AccessLevel.NONE)
	private FullCalendarViews views = new FullCalendarViews();
	/**
	 * A script expression for the handler of a click on an event
	 */
	private String eventClick;
	private Boolean editable;

	public FullCalendarOptions setInitialView(FullCalendarView<?> view)
	{
		initialView = String.valueOf(view.getType());
		return this;
	}

	public FullCalendarOptions setResourceAreaHeaderHtml(GlobalChildren component)
	{
		resourceAreaHeaderHtml = component;
		return this;
	}

	/**
	 * The resource area header, as HTML
	 */
	public String getResourceAreaHeaderHtml()
	{
		return resourceAreaHeaderHtml == null ? null : resourceAreaHeaderHtml.toHtml();
	}

	public FullCalendarOptions addPlugin(FullCalendarPlugins plugin)
	{
		plugins.add(plugin);
		return this;
	}
}
