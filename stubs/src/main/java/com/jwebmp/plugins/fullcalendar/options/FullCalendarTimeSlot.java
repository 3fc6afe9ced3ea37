// Stand-in for JWebMP's FullCalendarTimeSlot (not served here): a FullCalendar duration, written as hh:mm:ss.
package com.jwebmp.plugins.fullcalendar.options;

import com.fasterxml.jackson.annotation.JsonValue;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

@Getter
@Setter
@Accessors(chain = true)
public class FullCalendarTimeSlot
{
	private LocalTime time;

	@JsonValue
	public String toJson()
	{
		return time == null ? null : time.format(DateTimeFormatter.ofPattern("HH:mm:ss"));
	}
}
