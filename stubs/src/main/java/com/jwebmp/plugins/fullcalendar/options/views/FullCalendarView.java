// Stand-in for JWebMP's FullCalendarView (not served here): a FullCalendar view definition bean.
package com.jwebmp.plugins.fullcalendar.options.views;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Getter;

@Getter
@JsonInclude(JsonInclude.Include.NON_NULL)
@SuppressWarnings("unchecked")
public class FullCalendarView<J extends FullCalendarView<J>>
{
	/**
	 * The key of the view among the calendar's views
	 */
	@JsonIgnore
	private String name;
	private FullCalendarDefaultViews type;
	private String buttonText;
	private Integer dayCount;

	public J setName(String name)
	{
		this.name = name;
		return (J) this;
	}

	public J setType(FullCalendarDefaultViews type)
	{
		this.type = type;
		return (J) this;
	}

	public J setButtonText(String buttonText)
	{
		this.buttonText = buttonText;
		return (J) this;
	}

	public J setDayCount(int dayCount)
	{
		this.dayCount = dayCount;
		return (J) this;
	}
}
