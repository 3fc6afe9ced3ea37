/*
 * Checks timesheet clicks and calendar handlers by the event-bus message each one sends. Clicks
 * are built with ClickSupport; for calendar handlers, event, oldEvent, newResource or info maps
 * are put straight into the message before send. Date-times without an offset are read in this
 * machine's zone and expected back as UTC: local converts them and assertUtc checks the result, so
 * the tests hold in any zone. Each test takes Program.mark before clicking, then awaits a listener
 * address or uses nothingSent to show that an incomplete click sent nothing. A non-numeric station
 * or a changed old event id gives an error reply.
 */
package za.co.seltavia.web.assist;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import za.co.seltavia.web.assist.events.DeleteTimeSheetEvent;
import za.co.seltavia.web.assist.events.timesheets.ClearAllTimesheetsEvent;
import za.co.seltavia.web.assist.events.timesheets.CreateMissingImportStaffTimesheetsEvent;
import za.co.seltavia.web.assist.events.timesheets.CreateMissingUnallocatedTimesheetsEvent;
import za.co.seltavia.web.assist.events.timesheets.CreateTimesheetsForSelectionEvent;
import za.co.seltavia.web.assist.events.timesheets.UpdateTimesheetFromDialogEvent;
import za.co.seltavia.web.assist.pages.components.timesheets.TimeSheetDateClick;
import za.co.seltavia.web.assist.pages.components.timesheets.TimeSheetDrop;
import za.co.seltavia.web.assist.pages.components.timesheets.TimeSheetEntryClick;
import za.co.seltavia.web.assist.pages.components.timesheets.TimeSheetEntrySelect;
import za.co.seltavia.web.assist.pages.components.timesheets.TimeSheetEventDrop;
import za.co.seltavia.web.assist.pages.components.timesheets.TimeSheetEventReceive;
import za.co.seltavia.web.assist.pages.components.timesheets.TimeSheetEventResize;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static za.co.seltavia.web.assist.ClickSupport.click;
import static za.co.seltavia.web.assist.ClickSupport.failed;
import static za.co.seltavia.web.assist.ClickSupport.message;
import static za.co.seltavia.web.assist.ClickSupport.nothingSent;
import static za.co.seltavia.web.assist.ClickSupport.ok;
import static za.co.seltavia.web.assist.ClickSupport.send;

/**
 * Timesheet clicks and calendar handlers (J94–J100): the message each puts on the event bus.
 */
class ClickTimesheetsTest
{
	/**
	 * This has no offset, so the expected instant depends on the machine's zone; at +02:00, for
	 * example, it is 2024-05-01T06:00:00Z.
	 */
	private static final String LOCAL = "2024-05-01T08:00:00";

	@BeforeAll
	static void seed() throws Exception
	{
		Seed.ensure();
	}

	/** The instant of a local date-time of this machine */
	private static Instant local(String value)
	{
		// Reads the text as wall-clock time in ZoneId.systemDefault(), which is how the handlers
		// treat offset-free times in these tests.
		return LocalDateTime.parse(value).atZone(ZoneId.systemDefault()).toInstant();
	}

	/** Asserts the value is a UTC date-time at that instant */
	private static void assertUtc(Instant expected, JsonNode value)
	{
		// OffsetDateTime.parse needs an explicit offset in the text, so an offset-free value fails
		// here before the checks below.
		OffsetDateTime time = OffsetDateTime.parse(value.asText());
		// The same instant is not enough; the offset must be UTC. So 08:00+02:00 would fail even
		// though it equals 06:00Z.
		assertEquals(ZoneOffset.UTC, time.getOffset(), value.toString());
		assertEquals(expected, time.toInstant());
	}

	@Test
	void j94ClockInStaffAtStation() throws Exception
	{
		int mark = Program.mark();
		// startTime has no offset while endTime does, so both forms are covered. Six staff ids go
		// in.
		ok(click(CreateTimesheetsForSelectionEvent.class, Map.of("stationNumber", "2", "startTime", LOCAL, "endTime", "2024-05-01T12:00:00+02:00",
		                                                          "selectedStaffIds", "[\"1\",\"2\",\"3\",\"4\",\"5\",\"6\"]")));
		JsonNode sent = Program.awaitSent("CreateTimesheetRequestListener", mark);
		assertEquals("sessionTimesheetsCreate", sent.at("/data/listener-name").asText(), sent.toString());
		assertEquals(2, sent.at("/data/stationNumber").asInt());
		// Only five of the six ids arrive, the last being "5", so the sixth, "6", is dropped.
		assertEquals(5, sent.at("/data/staffIds").size());
		assertEquals("5", sent.at("/data/staffIds/4").asText());
		// The offset-free start is converted to UTC, while the end, which has its own offset, is
		// passed on as the same text.
		assertUtc(local(LOCAL), sent.at("/data/startTime"));
		assertEquals("2024-05-01T12:00:00+02:00", sent.at("/data/endTime").asText());
		assertEquals(Seed.session.getId().toString(), sent.path("packingSessionId").asText());
	}

	@Test
	void j94MissingStationOrStaff() throws Exception
	{
		int mark = Program.mark();
		// Each of these is answered without error and sends nothing: a missing station, missing
		// staff, an empty list, or a bare "7" instead of an array. A station that is not a number
		// is an error.
		ok(click(CreateTimesheetsForSelectionEvent.class, Map.of("selectedStaffIds", "[\"1\"]")));
		ok(click(CreateTimesheetsForSelectionEvent.class, Map.of("stationNumber", "2")));
		ok(click(CreateTimesheetsForSelectionEvent.class, Map.of("stationNumber", "2", "selectedStaffIds", "[]")));
		ok(click(CreateTimesheetsForSelectionEvent.class, Map.of("stationNumber", "2", "selectedStaffIds", "7")));
		failed(click(CreateTimesheetsForSelectionEvent.class, Map.of("stationNumber", "two", "selectedStaffIds", "[\"1\"]")));
		nothingSent("CreateTimesheetRequestListener", mark);
	}

	@Test
	void j95CreateMissingTimesheets() throws Exception
	{
		int mark = Program.mark();
		ok(click(CreateMissingImportStaffTimesheetsEvent.class, Map.of()));
		JsonNode sent = Program.awaitSent("CreateTimesheetRequestListener", mark);
		// Both create-missing clicks go to the same listener address and differ only in
		// createType.
		assertEquals("missingImportStaff", sent.at("/data/createType").asText(), sent.toString());
		assertEquals("sessionTimesheetsCreate", sent.at("/data/listener-name").asText());

		mark = Program.mark();
		ok(click(CreateMissingUnallocatedTimesheetsEvent.class, Map.of()));
		sent = Program.awaitSent("CreateTimesheetRequestListener", mark);
		assertEquals("missingUnallocated", sent.at("/data/createType").asText(), sent.toString());
		assertEquals(Seed.session.getId().toString(), sent.path("packingSessionId").asText());
	}

	@Test
	void j96EditTimesheetFromDialog() throws Exception
	{
		String id = Seed.timesheet.getId().toString();
		int mark = Program.mark();
		// endTime "9:30" has no date, so it takes today's date and the machine zone, as the
		// assertion using LocalDate.now() traces.
		ok(click(UpdateTimesheetFromDialogEvent.class, Map.of("timesheetid", id, "staffNumber", "7", "startTime", LOCAL, "endTime", "9:30")));
		JsonNode sent = Program.awaitSent("UpdateTimesheetRequestListener", mark);
		assertEquals(id, sent.at("/data/timeSheetId").asText(), sent.toString());
		assertEquals("7", sent.at("/data/staffNumber").asText());
		// staffNumber is sent as text, and no staffId field is added.
		assertTrue(sent.at("/data/staffId").isMissingNode());
		assertUtc(local(LOCAL), sent.at("/data/startTime"));
		assertUtc(local(LocalDate.now() + "T09:30:00"), sent.at("/data/endTime"));

		mark = Program.mark();
		// A staffId without a timesheetid, or a timesheetid with no other fields, is answered
		// without error but sends no update.
		ok(click(UpdateTimesheetFromDialogEvent.class, Map.of("staffId", "s1")));
		ok(click(UpdateTimesheetFromDialogEvent.class, Map.of("timesheetid", id)));
		nothingSent("UpdateTimesheetRequestListener", mark);
	}

	@Test
	void j96MoveTimesheetOnCalendar() throws Exception
	{
		String id = Seed.timesheet.getId().toString();
		Map<String, Object> drop = message(TimeSheetEventDrop.class, Map.of());
		// oldEvent and event share the seeded timesheet id. The start in oldEvent is not checked
		// in the message.
		drop.put("oldEvent", Map.of("id", id, "start", "2024-05-01T07:00:00"));
		drop.put("event", Map.of("id", id, "start", LOCAL, "end", "2024-05-01T10:00:00Z"));
		drop.put("newResource", Map.of("id", "station-3"));
		int mark = Program.mark();
		ok(send(drop));
		JsonNode sent = Program.awaitSent("UpdateTimesheetRequestListener", mark);
		assertEquals(id, sent.at("/data/timeSheetId").asText(), sent.toString());
		assertEquals("station-3", sent.at("/data/newStationId").asText());
		assertUtc(local(LOCAL), sent.at("/data/startTime"));
		// The new resource id becomes newStationId. An end written with Z keeps that instant
		// instead of being read in the local zone.
		assertUtc(Instant.parse("2024-05-01T10:00:00Z"), sent.at("/data/endTime"));

		// drop is the LinkedHashMap from message, so this put replaces oldEvent. With an id other
		// than the event's, the drop is an error and no update is sent.
		drop.put("oldEvent", Map.of("id", "ts-1"));
		mark = Program.mark();
		failed(send(drop));
		nothingSent("UpdateTimesheetRequestListener", mark);
	}

	@Test
	void j96ResizeTimesheetOnCalendar() throws Exception
	{
		String id = Seed.timesheet.getId().toString();
		Map<String, Object> resize = message(TimeSheetEventResize.class, Map.of());
		resize.put("oldEvent", Map.of("id", id));
		resize.put("event", Map.of("id", id, "start", LOCAL, "end", "2024-05-01T11:00:00"));
		int mark = Program.mark();
		ok(send(resize));
		JsonNode sent = Program.awaitSent("UpdateTimesheetRequestListener", mark);
		assertEquals(id, sent.at("/data/timeSheetId").asText(), sent.toString());
		assertUtc(local(LOCAL), sent.at("/data/startTime"));
		assertUtc(local("2024-05-01T11:00:00"), sent.at("/data/endTime"));
		// Without newResource, the resize sends no newStationId.
		assertTrue(sent.at("/data/newStationId").isMissingNode());
	}

	@Test
	void j97OpenTimesheetEditorViaServer() throws Exception
	{
		String id = Seed.timesheet.getId().toString();
		Map<String, Object> click = message(TimeSheetEntryClick.class, Map.of());
		// Only id and start are given, so the editor message has a UTC startDateTime and no
		// endDateTime.
		click.put("event", Map.of("id", id, "start", LOCAL));
		int mark = Program.mark();
		ok(send(click));
		JsonNode sent = Program.awaitSent("EditTimeSheetToCalendarListener", mark);
		assertEquals(id, sent.at("/data/timeSheet/id").asText(), sent.toString());
		assertUtc(local(LOCAL), sent.at("/data/timeSheet/startDateTime"));
		assertTrue(sent.at("/data/timeSheet/endDateTime").isMissingNode());
	}

	@Test
	void j98DeleteTimesheet() throws Exception
	{
		int mark = Program.mark();
		// "ts-9" is not a UUID, yet it is sent through as given, unlike session ids, which fail
		// when malformed.
		ok(click(DeleteTimeSheetEvent.class, Map.of("timesheetid", "ts-9")));
		JsonNode sent = Program.awaitSent("DeleteTimesheetRequestListener", mark);
		assertEquals("ts-9", sent.at("/data/timeSheetId").asText(), sent.toString());
		assertEquals(Seed.session.getId().toString(), sent.path("packingSessionId").asText());
	}

	@Test
	void j99ClearAllTimesheets() throws Exception
	{
		int mark = Program.mark();
		ok(click(ClearAllTimesheetsEvent.class, Map.of()));
		JsonNode sent = Program.awaitSent("ClearAllTimesheetsRequestListener", mark);
		assertEquals("sessionTimesheetsClearAll", sent.at("/data/listener-name").asText(), sent.toString());
		assertEquals(Seed.session.getId().toString(), sent.path("packingSessionId").asText());
	}

	@Test
	void j100CalendarNoOpHandlersAnswer() throws Exception
	{
		// These handlers are only checked to answer without an error; no sent message is awaited
		// for any of them.
		Map<String, Object> dateClick = message(TimeSheetDateClick.class, Map.of());
		dateClick.put("info", Map.of("dateStr", "2024-05-01"));
		ok(send(dateClick));
		// TimeSheetDrop and TimeSheetEventReceive take the same event shape, so one loop builds
		// both calls.
		for (Class<?> handler : new Class<?>[]{TimeSheetDrop.class, TimeSheetEventReceive.class})
		{
			Map<String, Object> call = message(handler, Map.of());
			call.put("event", Map.of("id", "x", "start", LOCAL));
			ok(send(call));
		}
		Map<String, Object> select = message(TimeSheetEntrySelect.class, Map.of());
		select.put("info", Map.of("startStr", LOCAL));
		ok(send(select));
	}
}
