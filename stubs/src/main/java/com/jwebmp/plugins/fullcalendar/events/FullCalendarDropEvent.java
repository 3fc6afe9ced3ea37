// Stand-in for JWebMP's FullCalendarDropEvent (not served here): the handler of a drop of an outside element on the calendar.
package com.jwebmp.plugins.fullcalendar.events;

import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;

public abstract class FullCalendarDropEvent extends FullCalendarEvent
{
	protected FullCalendarDropEvent()
	{
		super("drop");
	}

	public abstract void onDrop(AjaxCall<?> call, AjaxResponse<?> response, FullCalendarEventInfo event);

	@Override
	protected void handle(AjaxCall<?> call, AjaxResponse<?> response)
	{
		onDrop(call, response, read(call, "event", FullCalendarEventInfo.class));
	}
}
