// Stand-in for JWebMP's FullCalendarSelectEvent (not served here): the handler of a time range selected on the calendar.
package com.jwebmp.plugins.fullcalendar.events;

import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;

public abstract class FullCalendarSelectEvent extends FullCalendarEvent
{
	protected FullCalendarSelectEvent()
	{
		super("select");
	}

	public abstract void onSelect(AjaxCall<?> call, AjaxResponse<?> response, FullCalendarSelectEventInfo info);

	@Override
	protected void handle(AjaxCall<?> call, AjaxResponse<?> response)
	{
		onSelect(call, response, read(call, "info", FullCalendarSelectEventInfo.class));
	}
}
