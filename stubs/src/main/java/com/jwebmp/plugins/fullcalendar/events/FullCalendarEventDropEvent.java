// Stand-in for JWebMP's FullCalendarEventDropEvent (not served here): the handler of a calendar event moved to another time or resource.
package com.jwebmp.plugins.fullcalendar.events;

import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.plugins.fullcalendar.options.resources.FullCalendarResourceItem;

public abstract class FullCalendarEventDropEvent extends FullCalendarEvent
{
	protected FullCalendarEventDropEvent()
	{
		super("eventDrop");
	}

	public abstract void onEventDrop(AjaxCall<?> call, AjaxResponse<?> response, FullCalendarResourceItem oldResource, FullCalendarResourceItem newResource, FullCalendarEventInfo oldEvent, FullCalendarEventInfo newEvent);

	@Override
	protected void handle(AjaxCall<?> call, AjaxResponse<?> response)
	{
		onEventDrop(call, response, read(call, "oldResource", FullCalendarResourceItem.class), read(call, "newResource", FullCalendarResourceItem.class),
		            read(call, "oldEvent", FullCalendarEventInfo.class), read(call, "event", FullCalendarEventInfo.class));
	}
}
