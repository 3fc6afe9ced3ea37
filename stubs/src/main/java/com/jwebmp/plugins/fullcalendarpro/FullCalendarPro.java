// Stand-in for JWebMP's FullCalendarPro (not served here): a full-calendar element (with the scheduler views) that renders its options as JSON.
package com.jwebmp.plugins.fullcalendarpro;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.guicedee.services.jsonrepresentation.IJsonRepresentation;
import com.jwebmp.core.base.html.HtmlElement;
import com.jwebmp.plugins.fullcalendar.events.FullCalendarDateClickEvent;
import com.jwebmp.plugins.fullcalendar.events.FullCalendarDropEvent;
import com.jwebmp.plugins.fullcalendar.events.FullCalendarEventDropEvent;
import com.jwebmp.plugins.fullcalendar.events.FullCalendarEventReceiveEvent;
import com.jwebmp.plugins.fullcalendar.events.FullCalendarEventResizeEvent;
import com.jwebmp.plugins.fullcalendar.events.FullCalendarSelectEvent;
import com.jwebmp.plugins.fullcalendar.options.FullCalendarEventsList;
import com.jwebmp.plugins.fullcalendar.options.FullCalendarOptions;
import com.jwebmp.plugins.fullcalendar.options.resources.FullCalendarResourceItemsList;

@SuppressWarnings("unchecked")
public class FullCalendarPro<J extends FullCalendarPro<J>> extends HtmlElement<J>
{
	private FullCalendarOptions options = new FullCalendarOptions();

	public FullCalendarPro(String id)
	{
		super("full-calendar");
		setID(id);
	}

	/**
	 * The options the calendar starts with
	 */
	public FullCalendarOptions getDefaultOptions()
	{
		return new FullCalendarOptions();
	}

	/**
	 * Options sent when the page has loaded the calendar; null for none
	 */
	public FullCalendarOptions getOnLoadOptions()
	{
		return null;
	}

	/**
	 * The events the calendar first shows; null when they are pushed later
	 */
	public FullCalendarEventsList getInitialEvents()
	{
		return null;
	}

	/**
	 * The resources the calendar first shows; null when they are pushed later
	 */
	public FullCalendarResourceItemsList getInitialResources()
	{
		return null;
	}

	public J setOptions(FullCalendarOptions options)
	{
		this.options = options;
		return (J) this;
	}

	public J setDateClickEvent(FullCalendarDateClickEvent event)
	{
		return addEvent(event);
	}

	public J setDropEvent(FullCalendarDropEvent event)
	{
		return addEvent(event);
	}

	public J setEventDropEvent(FullCalendarEventDropEvent event)
	{
		return addEvent(event);
	}

	public J setEventResizeEvent(FullCalendarEventResizeEvent event)
	{
		return addEvent(event);
	}

	public J setReceiveEvent(FullCalendarEventReceiveEvent event)
	{
		return addEvent(event);
	}

	public J setSelectEvent(FullCalendarSelectEvent event)
	{
		return addEvent(event);
	}

	@Override
	public String toHtml()
	{
		try
		{
			addAttribute("options", IJsonRepresentation.getObjectMapper().writeValueAsString(options));
		}
		catch (JsonProcessingException e)
		{
			throw new IllegalStateException("Calendar options cannot be written as JSON", e);
		}
		return super.toHtml();
	}
}
