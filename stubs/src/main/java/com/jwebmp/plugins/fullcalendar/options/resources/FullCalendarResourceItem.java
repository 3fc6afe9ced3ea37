// Stand-in for JWebMP's FullCalendarResourceItem (not served here): a calendar resource (a row of a resource view).
package com.jwebmp.plugins.fullcalendar.options.resources;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class FullCalendarResourceItem
{
	private String id;
}
