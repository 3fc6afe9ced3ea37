// Stand-in for JWebMP's calendar views option (not served here): the calendar's view definitions keyed by view name.
package com.jwebmp.plugins.fullcalendar.options.views;

import java.util.LinkedHashMap;

public class FullCalendarViews extends LinkedHashMap<String, FullCalendarView<?>>
{
	public FullCalendarViews addView(FullCalendarView<?> view)
	{
		put(view.getName() != null ? view.getName() : String.valueOf(view.getType()), view);
		return this;
	}
}
