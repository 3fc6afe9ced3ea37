// Stand-in for JWebMP's FullCalendarHeaderParts (not served here): the buttons and title a FullCalendar toolbar can show.
package com.jwebmp.plugins.fullcalendar.options.enumerations;

public enum FullCalendarHeaderParts
{
	today,
	prev,
	next,
	title
}
