// Stand-in for JWebMP's FullCalendarDateClickEventInfo (not served here): the clicked date as the page sends it.
package com.jwebmp.plugins.fullcalendar.events;

public class FullCalendarDateClickEventInfo
{
}
