/*
 * Covers the packing-session REST endpoints of the seed shed: listing, deleting, rebuilding
 * reports, refreshing cached metadata, reprocessing logs and copying a session as finalized. Most
 * tests persist their own sessions through a helper, then read the results back over REST or
 * straight from the shed's stored season data, where a session's report is found by its id. The
 * post helper folds status and message into one string such as "error: Session not found", so each
 * outcome is one equality check. Every test that disables the settings with Seed.configure(false)
 * restores them in finally, since all tests share the seeded farm and shed.
 */
package za.co.seltavia.web.assist;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import za.co.uweassist.client.packshed.PackingShed;
import za.co.uweassist.client.session.PackingSession;
import za.co.uweassist.client.session.SessionLine;
import za.co.uweassist.client.staff.PackingStaffTimesheet;
import za.co.uweassist.server.PackingSessionService;
import za.co.uweassist.web.dto.reports.SeasonReportDTO;
import za.co.uweassist.web.dto.reports.SessionReportDTO;

import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.Year;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * REST J40-J47: the shed's packing sessions, their reports and season data
 */
@SuppressWarnings({"rawtypes", "unchecked"})
class RestSessionsTest
{
	@BeforeAll
	static void seed() throws Exception
	{
		Seed.ensure();
	}

	/** A session of the seed shed, started an hour ago */
	private static PackingSession session(String name, OffsetDateTime planning, OffsetDateTime end)
	{
		PackingSession session = new PackingSession();
		session.setName(name);
		session.setFarmId(Seed.farm.getId());
		session.setPackshedId(Seed.shed.getId());
		session.setPlanningDate(planning);
		session.setStartDate(OffsetDateTime.now().minusHours(1));
		// A non-null end date makes the session finalized; a null one leaves it open, and the
		// default season reload skips open sessions.
		session.setEndDate(end);
		// Persisted at once, so the endpoints can find the session by its id.
		Program.db(s -> s.persist(session));
		return session;
	}

	private static String post(String path) throws Exception
	{
		JsonNode json = Program.ok("POST", path);
		// An empty message leaves just the status, so a success reads "success" and an error reads
		// "error: " followed by the message.
		return json.get("status").asText() + (json.get("message").asText().isEmpty() ? "" : ": " + json.get("message").asText());
	}

	private static List<String> sessionIds() throws Exception
	{
		List<String> ids = new ArrayList<>();
		// The list is fetched afresh on each call, so the ids show the shed's sessions at that
		// moment.
		Program.http("GET", "/rest/sessions/list", null).json().forEach(m -> ids.add(m.get("packingSessionId").asText()));
		return ids;
	}

	/** The reports of the shed's season data, as stored */
	private static SeasonReportDTO season()
	{
		// Read from the database, not over REST, so the checks see the season data as stored.
		return Program.db(s -> s.find(PackingShed.class, Seed.shed.getId())).getSeasonData();
	}

	private static SessionReportDTO report(UUID sessionId)
	{
		SeasonReportDTO season = season();
		// Null when the shed has no season data or no reports, as well as when no report has this
		// id.
		return season == null || season.getSessionReports() == null ? null : season.getSessionReports()
		                                                                           .stream()
		                                                                           .filter(r -> sessionId.equals(r.getId()))
		                                                                           .findFirst()
		                                                                           .orElse(null);
	}

	// J40: newest planning date first, undated first, lines left out
	@Test
	void j40ListsTheShedsSessionsNewestFirst() throws Exception
	{
		PackingSession january = session("January", OffsetDateTime.parse("2026-01-10T08:00:00Z"), null);
		PackingSession february = session("February", OffsetDateTime.parse("2026-02-10T08:00:00Z"), null);
		JsonNode list = Program.http("GET", "/rest/sessions/list", null).json();
		List<String> ids = sessionIds();
		// The seed session must come before February, and February before January, so later
		// planning dates sort earlier.
		assertTrue(ids.indexOf(Seed.session.getId().toString()) < ids.indexOf(february.getId().toString()), ids.toString());
		assertTrue(ids.indexOf(february.getId().toString()) < ids.indexOf(january.getId().toString()), ids.toString());
		JsonNode seeded = list.get(ids.indexOf(Seed.session.getId().toString()));
		assertEquals("Session 1", seeded.get("packingSessionName").asText());
		assertEquals("[]", seeded.get("lines").toString());
		assertTrue(seeded.at("/steps/doneLines").asBoolean(), seeded.toString());
		Seed.configure(false);
		try
		{
			assertEquals("[]", Program.http("GET", "/rest/sessions/list", null).body());
		}
		finally
		{
			Seed.configure(true);
		}
	}

	// J41: the session leaves the shed's lists and its report leaves the season data
	@Test
	void j41DeleteRemovesTheSessionFromTheShed() throws Exception
	{
		// The end date makes this session finalized; reloading it first stores a report, so the
		// delete has one to remove.
		PackingSession doomed = session("Doomed", null, OffsetDateTime.now());
		assertEquals("success", post("/rest/sessions/" + doomed.getId() + "/reload"));
		assertTrue(report(doomed.getId()) != null);
		Program.Reply reply = Program.http("DELETE", "/rest/sessions/" + doomed.getId(), null);
		assertEquals("success", reply.json().get("status").asText(), reply.body());
		assertFalse(sessionIds().contains(doomed.getId().toString()));
		assertNull(report(doomed.getId()));
		// The seed session stays, so the delete touches only the given id.
		assertTrue(sessionIds().contains(Seed.session.getId().toString()));
	}

	// J41: bad ids and missing settings; an unknown id is a harmless success
	@Test
	void j41RejectsBadIds() throws Exception
	{
		assertEquals("Invalid session id", Program.http("DELETE", "/rest/sessions/bad", null).json().get("message").asText());
		// A valid but unknown id deletes nothing and still answers success.
		assertEquals("success", Program.http("DELETE", "/rest/sessions/" + UUID.randomUUID(), null).json().get("status").asText());
		Seed.configure(false);
		try
		{
			// A blank id is reported as missing even with the settings off, so that check runs
			// before the context check.
			assertEquals("Missing session id", Program.http("DELETE", "/rest/sessions/%20", null).json().get("message").asText());
			assertEquals("System context not configured", Program.http("DELETE", "/rest/sessions/" + Seed.session.getId(), null).json().get("message").asText());
		}
		finally
		{
			Seed.configure(true);
		}
		// None of the rejected deletes removed the seed session.
		assertTrue(sessionIds().contains(Seed.session.getId().toString()));
	}

	// J42: each reload stores the session's rebuilt report in the season data
	@Test
	void j42ReloadRebuildsTheSessionsReport() throws Exception
	{
		// Each suffix, including the bare reload, gets a fresh session, so a report found
		// afterwards came from that route.
		for (String part : new String[]{"", "/barcodes", "/scales", "/summary"})
		{
			PackingSession session = session("Reload" + part, null, null);
			assertEquals("success", post("/rest/sessions/" + session.getId() + "/reload" + part));
			SessionReportDTO report = report(session.getId());
			assertTrue(report != null, part);
			assertEquals("Reload" + part, report.getSessionName());
			// The rebuilt report's scaleOrBarcode must be non-empty even for a freshly created
			// session.
			assertFalse(report.getScaleOrBarcode().isEmpty(), part);
		}
	}

	// J42: bad and unknown ids, missing settings
	@Test
	void j42RejectsBadAndUnknownSessions() throws Exception
	{
		assertEquals("error: Invalid session id", post("/rest/sessions/bad/reload/scales"));
		assertEquals("error: Session not found", post("/rest/sessions/" + UUID.randomUUID() + "/reload"));
		assertEquals("error: Missing session id", post("/rest/sessions/%20/reload/summary"));
		Seed.configure(false);
		try
		{
			assertEquals("error: System context not configured", post("/rest/sessions/" + Seed.session.getId() + "/reload/barcodes"));
		}
		finally
		{
			Seed.configure(true);
		}
	}

	// J43: both refreshes re-read every session of the shed (the per-session id is only checked)
	@Test
	void j43RefreshMetadataRereadsTheShedsSessions() throws Exception
	{
		PackingSession session = session("Before refresh", null, null);
		// The first path carries a random id yet still refreshes the shed's sessions; the second
		// is the season-wide route.
		for (String path : new String[]{"/rest/sessions/" + UUID.randomUUID() + "/refresh-metadata", "/rest/sessions/season/current/refresh-metadata"})
		{
			// The two paths differ in length, so each pass sets a different name and the previous
			// pass's cached name cannot satisfy the check.
			String name = "Refreshed " + path.length();
			// The name changes only in the database; the cached session shows it only after the
			// refresh.
			Program.db(s -> s.find(PackingSession.class, session.getId()).invoke(ps -> ps.setName(name)));
			assertEquals("success", post(path));
			assertEquals(name, PackingSessionService.getCachedSession(session.getId()).orElseThrow().getName());
		}
		assertEquals("error: Invalid session id", post("/rest/sessions/bad/refresh-metadata"));
		Seed.configure(false);
		try
		{
			assertEquals("error: System context not configured", post("/rest/sessions/season/current/refresh-metadata"));
		}
		finally
		{
			Seed.configure(true);
		}
	}

	// J44: the season reload rebuilds finalized sessions only, unless asked for all
	@Test
	void j44SeasonReloadRebuildsFinalizedSessions() throws Exception
	{
		PackingSession finalized = session("Season finalized", null, OffsetDateTime.now());
		PackingSession open = session("Season open", null, null);
		// The default reload stores the finalized session's report and skips the open one.
		assertEquals("success", post("/rest/sessions/season/current/reload"));
		assertTrue(report(finalized.getId()) != null);
		assertNull(report(open.getId()));
		// onlyFinalized=false extends the reload to the open session.
		assertEquals("success", post("/rest/sessions/season/current/reload/scales?onlyFinalized=false"));
		assertTrue(report(open.getId()) != null);
		Seed.configure(false);
		try
		{
			assertEquals("error: System context not configured", post("/rest/sessions/season/current/reload/summary"));
		}
		finally
		{
			Seed.configure(true);
		}
	}

	// J45: the season data is rebuilt from every session of the shed
	@Test
	void j45RecalculateRebuildsTheSeasonData() throws Exception
	{
		PackingSession session = session("Recalculated", null, null);
		// No report exists before the recalculation, so the one found afterwards comes from it.
		assertNull(report(session.getId()));
		assertEquals("success", post("/rest/sessions/season/current/recalculate"));
		SeasonReportDTO season = season();
		// The rebuilt season data is stamped with the current year.
		assertEquals(Year.now().getValue(), season.getYear());
		// Reports without an id are filtered out before the contains checks.
		List<UUID> ids = season.getSessionReports().stream().map(SessionReportDTO::getId).filter(Objects::nonNull).toList();
		assertTrue(ids.contains(session.getId()) && ids.contains(Seed.session.getId()), ids.toString());
		Seed.configure(false);
		try
		{
			assertEquals("error: System context not configured", post("/rest/sessions/season/current/recalculate"));
		}
		finally
		{
			Seed.configure(true);
		}
	}

	// J46: reprocessing a day (and a session) answers success; dates, ids and sessions are checked
	@Test
	void j46ReprocessChecksDatesAndSessions() throws Exception
	{
		String id = Seed.session.getId().toString();
		// LocalDate.toString gives yyyy-MM-dd, the format these routes accept.
		String day = "?date=" + LocalDate.now();
		// Two shed-wide routes and three per-session routes follow the same date rules.
		for (String path : new String[]{"/rest/sessions/reprocess/logs", "/rest/sessions/reprocess/server-logs", "/rest/sessions/" + id + "/reprocess/logs",
		                                "/rest/sessions/" + id + "/reprocess/server-logs", "/rest/sessions/" + id + "/reprocess/all-logs"})
		{
			assertEquals("success", post(path + day), path);
			assertEquals("error: Missing date parameter", post(path), path);
			// A day-first date is refused with the format message.
			assertEquals("error: Invalid date format. Use yyyy-MM-dd", post(path + "?date=17-12-2026"), path);
		}
		// The id format is checked on a request whose date is valid.
		assertEquals("error: Invalid UUID format", post("/rest/sessions/bad/reprocess/all-logs" + day));
		assertEquals("error: Session not found", post("/rest/sessions/" + UUID.randomUUID() + "/reprocess/server-logs" + day));
		Seed.configure(false);
		try
		{
			// This route reports the missing settings with its own wording, not the context
			// message of the other session routes.
			assertEquals("error: System configuration missing", post("/rest/sessions/reprocess/logs" + day));
		}
		finally
		{
			Seed.configure(true);
		}
	}

	// J47: a finalized copy of the seed session, with its lines, timesheets and report
	@Test
	void j47CreateFinalizedCopiesTheSession() throws Exception
	{
		List<String> before = sessionIds();
		String today = LocalDate.now().toString();
		// The name is URL-encoded, and the plan, start and end dates are all today.
		assertEquals("success", post("/rest/sessions/" + Seed.session.getId() + "/create-finalized?name=Final%20copy&planDate=" + today + "&startDate=" + today + "&endDate=" + today));
		JsonNode created = null;
		// The new session is the entry missing from the list taken before the copy.
		for (JsonNode entry : Program.http("GET", "/rest/sessions/list", null).json())
		{
			if (!before.contains(entry.get("packingSessionId").asText()))
			{
				created = entry;
			}
		}
		assertTrue(created != null);
		assertEquals("Final copy", created.get("packingSessionName").asText());
		assertTrue(created.get("finalized").asBoolean(), created.toString());
		UUID id = UUID.fromString(created.get("packingSessionId").asText());
		PackingSession stored = Program.db(s -> s.find(PackingSession.class, id));
		// The plan date is stored as the start of that day in the system zone and the end date as
		// 23:59:59 of it; both are turned back into system-zone local times before comparing.
		assertEquals(LocalDate.now().atStartOfDay(), stored.getPlanningDate().atZoneSameInstant(java.time.ZoneId.systemDefault()).toLocalDateTime());
		assertEquals(LocalDate.now().atTime(23, 59, 59), stored.getEndDate().atZoneSameInstant(java.time.ZoneId.systemDefault()).toLocalDateTime());
		// The copy keeps the seed session's single line.
		assertEquals(List.of("Line 1"), ((List<SessionLine>) stored.getLines()).stream().map(SessionLine::getName).toList());
		List<PackingStaffTimesheet> sheets = Program.db(s -> s.createSelectionQuery("from PackingStaffTimesheet t where t.packingSessionId = :id", PackingStaffTimesheet.class)
		                                                      .setParameter("id", id)
		                                                      .getResultList());
		assertEquals(1, sheets.size());
		// The copied timesheet keeps staff member number 7 from the seed session.
		assertEquals(7, sheets.get(0).getStaffMemberNumber());
		assertTrue(report(id) != null);
	}

	// J47: missing and bad parameters, unknown source
	@Test
	void j47RejectsBadParameters() throws Exception
	{
		String id = Seed.session.getId().toString();
		String dates = "&planDate=2026-01-01&startDate=2026-01-01&endDate=2026-01-02";
		// This request lacks both the name and two dates, yet the name is reported, so the name
		// check runs first.
		assertEquals("error: Missing session name", post("/rest/sessions/" + id + "/create-finalized?planDate=2026-01-01"));
		// With a name given, the missing start and end dates give one combined message.
		assertEquals("error: Missing date parameter(s)", post("/rest/sessions/" + id + "/create-finalized?name=X&planDate=2026-01-01"));
		assertEquals("error: Invalid source UUID", post("/rest/sessions/bad/create-finalized?name=X" + dates));
		// A slash-separated start date fails the format check.
		assertEquals("error: Invalid date format. Use yyyy-MM-dd", post("/rest/sessions/" + id + "/create-finalized?name=X&planDate=2026-01-01&startDate=1/1/2026&endDate=2026-01-02"));
		// A well-formed but unknown source id is refused only after every parameter has passed.
		assertEquals("error: Source session not found", post("/rest/sessions/" + UUID.randomUUID() + "/create-finalized?name=X" + dates));
	}
}
