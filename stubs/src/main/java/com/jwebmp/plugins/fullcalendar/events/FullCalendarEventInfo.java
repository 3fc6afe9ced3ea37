// Stand-in for JWebMP's FullCalendarEventInfo (not served here): a calendar event as the page sends it.
package com.jwebmp.plugins.fullcalendar.events;

import com.fasterxml.jackson.annotation.JsonSetter;
import lombok.Getter;
import lombok.Setter;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;

@Getter
@Setter
public class FullCalendarEventInfo
{
	private String id;
	private LocalDateTime start;
	private LocalDateTime end;

	@JsonSetter("start")
	public void setStart(String start)
	{
		this.start = toLocal(start);
	}

	@JsonSetter("end")
	public void setEnd(String end)
	{
		this.end = toLocal(end);
	}

	/**
	 * An ISO date-time, with or without an offset, as a local date-time of this machine
	 */
	private static LocalDateTime toLocal(String value)
	{
		if (value == null || value.isBlank())
		{
			return null;
		}
		if (value.length() == 10)
		{
			return LocalDate.parse(value).atStartOfDay();
		}
		if (value.length() > 19 && (value.endsWith("Z") || value.charAt(value.length() - 6) == '+' || value.charAt(value.length() - 6) == '-'))
		{
			return OffsetDateTime.parse(value).atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime();
		}
		return LocalDateTime.parse(value);
	}
}
