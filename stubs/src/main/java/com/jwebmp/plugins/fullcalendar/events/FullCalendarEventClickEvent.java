// Stand-in for JWebMP's FullCalendarEventClickEvent (not served here): the handler of a click on a calendar event.
package com.jwebmp.plugins.fullcalendar.events;

import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;

public abstract class FullCalendarEventClickEvent extends FullCalendarEvent
{
	protected FullCalendarEventClickEvent()
	{
		super("eventClick");
	}

	public abstract void onEventClick(AjaxCall<?> call, AjaxResponse<?> response, FullCalendarEventInfo event);

	@Override
	protected void handle(AjaxCall<?> call, AjaxResponse<?> response)
	{
		onEventClick(call, response, read(call, "event", FullCalendarEventInfo.class));
	}
}
