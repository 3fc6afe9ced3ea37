// Stand-in for JWebMP's FullCalendarEventsList (not served here): a list of calendar events.
package com.jwebmp.plugins.fullcalendar.options;

import com.jwebmp.plugins.fullcalendar.events.FullCalendarEventInfo;

import java.util.ArrayList;

public class FullCalendarEventsList extends ArrayList<FullCalendarEventInfo>
{
}
