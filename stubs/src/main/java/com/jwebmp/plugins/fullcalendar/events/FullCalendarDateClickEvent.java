// Stand-in for JWebMP's FullCalendarDateClickEvent (not served here): the handler of a click on a calendar date.
package com.jwebmp.plugins.fullcalendar.events;

import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;

public abstract class FullCalendarDateClickEvent extends FullCalendarEvent
{
	protected FullCalendarDateClickEvent()
	{
		super("dateClick");
	}

	public abstract void onDateClick(AjaxCall<?> call, AjaxResponse<?> response, FullCalendarDateClickEventInfo info);

	@Override
	protected void handle(AjaxCall<?> call, AjaxResponse<?> response)
	{
		onDateClick(call, response, read(call, "info", FullCalendarDateClickEventInfo.class));
	}
}
