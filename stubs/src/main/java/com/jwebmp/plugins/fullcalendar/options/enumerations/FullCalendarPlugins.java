// Stand-in for JWebMP's FullCalendarPlugins (not served here): the FullCalendar plugins a calendar loads.
package com.jwebmp.plugins.fullcalendar.options.enumerations;

public enum FullCalendarPlugins
{
	interactionPlugin,
	listPlugin,
	resourceDayGridPlugin,
	resourceTimelinePlugin
}
