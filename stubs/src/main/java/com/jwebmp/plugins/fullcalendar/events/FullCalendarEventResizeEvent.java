// Stand-in for JWebMP's FullCalendarEventResizeEvent (not served here): the handler of a calendar event resized.
package com.jwebmp.plugins.fullcalendar.events;

import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;

public abstract class FullCalendarEventResizeEvent extends FullCalendarEvent
{
	protected FullCalendarEventResizeEvent()
	{
		super("eventResize");
	}

	public abstract void onEventResize(AjaxCall<?> call, AjaxResponse<?> response, FullCalendarEventInfo oldEvent, FullCalendarEventInfo newEvent);

	@Override
	protected void handle(AjaxCall<?> call, AjaxResponse<?> response)
	{
		onEventResize(call, response, read(call, "oldEvent", FullCalendarEventInfo.class), read(call, "event", FullCalendarEventInfo.class));
	}
}
