// Stand-in for JWebMP's FullCalendarEventReceiveEvent (not served here): the handler of an outside element received as a calendar event.
package com.jwebmp.plugins.fullcalendar.events;

import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;

public abstract class FullCalendarEventReceiveEvent extends FullCalendarEvent
{
	protected FullCalendarEventReceiveEvent()
	{
		super("eventReceive");
	}

	public abstract void onEventReceive(AjaxCall<?> call, AjaxResponse<?> response, FullCalendarEventInfo event);

	@Override
	protected void handle(AjaxCall<?> call, AjaxResponse<?> response)
	{
		onEventReceive(call, response, read(call, "event", FullCalendarEventInfo.class));
	}
}
