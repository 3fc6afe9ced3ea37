// Stand-in for JWebMP's FullCalendarHeaderToolBarOptions (not served here): the calendar's header toolbar, each side written as FullCalendar's button list.
package com.jwebmp.plugins.fullcalendar.options.toolbars;

import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Getter;

import java.util.List;
import java.util.stream.Collectors;

@Getter
@JsonInclude(JsonInclude.Include.NON_NULL)
public class FullCalendarHeaderToolBarOptions
{
	private String left;
	private String center;
	private String right;

	public FullCalendarHeaderToolBarOptions setLeft(List<?> parts)
	{
		left = join(parts);
		return this;
	}

	public FullCalendarHeaderToolBarOptions setCenter(List<?> parts)
	{
		center = join(parts);
		return this;
	}

	public FullCalendarHeaderToolBarOptions setRight(List<?> parts)
	{
		right = join(parts);
		return this;
	}

	private static String join(List<?> parts)
	{
		return parts.stream().map(String::valueOf).collect(Collectors.joining(","));
	}
}
