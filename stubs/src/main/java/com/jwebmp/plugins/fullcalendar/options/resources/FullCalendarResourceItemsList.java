// Stand-in for JWebMP's FullCalendarResourceItemsList (not served here): a list of calendar resources.
package com.jwebmp.plugins.fullcalendar.options.resources;

import java.util.ArrayList;

public class FullCalendarResourceItemsList extends ArrayList<FullCalendarResourceItem>
{
}
