// Stand-in for JWebMP's FullCalendarDefaultViews (not served here): FullCalendar's built-in view types.
package com.jwebmp.plugins.fullcalendar.options.views;

public enum FullCalendarDefaultViews
{
	listDay,
	resourceTimeline
}
