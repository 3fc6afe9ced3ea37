// Stand-in for JWebMP's calendar event handlers (not served here): a calendar callback handled on the server; turns the page's AjaxCall into a typed handler call.
package com.jwebmp.plugins.fullcalendar.events;

import com.guicedee.services.jsonrepresentation.IJsonRepresentation;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.events.click.ClickAdapter;
import io.smallrye.mutiny.Uni;

public abstract class FullCalendarEvent extends ClickAdapter<FullCalendarEvent>
{
	/**
	 * The FullCalendar callback this event handles, e.g. eventDrop
	 */
	private final String callback;

	protected FullCalendarEvent(String callback)
	{
		this.callback = callback;
	}

	/**
	 * Names this event's class on the calendar element, one attribute per callback
	 */
	@Override
	protected void init()
	{
		if (getComponent() != null)
		{
			getComponent().addAttribute("data-" + callback + "-event", getClass().getName());
		}
	}

	/**
	 * Called when the page sends this event; the callback's parts arrive as fields of the call
	 */
	@Override
	public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response)
	{
		handle(call, response);
		return Uni.createFrom().voidItem();
	}

	protected abstract void handle(AjaxCall<?> call, AjaxResponse<?> response);

	/**
	 * The call's field of the given name, read as the given type; null when absent
	 */
	protected static <T> T read(AjaxCall<?> call, String field, Class<T> type)
	{
		Object value = call.getUnknownFields().get(field);
		return value == null ? null : IJsonRepresentation.getObjectMapper().convertValue(value, type);
	}
}
