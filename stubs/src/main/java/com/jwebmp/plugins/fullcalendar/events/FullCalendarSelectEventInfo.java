// Stand-in for JWebMP's FullCalendarSelectEventInfo (not served here): the selected time range as the page sends it.
package com.jwebmp.plugins.fullcalendar.events;

public class FullCalendarSelectEventInfo
{
}
