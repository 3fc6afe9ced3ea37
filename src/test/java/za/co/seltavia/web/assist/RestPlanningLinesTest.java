/*
 * Drives the session-line REST endpoints over HTTP against the seeded farm, shed and session: it
 * lists a session's lines, saves a line through three routes and deletes one. Successful saves and
 * deletes are checked through the SessionUpdate message picked up with a mark taken just before
 * the request. Each rejection test takes its mark first and finally checks that no SessionUpdate
 * followed it. Tests that switch the settings off with Seed.configure(false) switch them back on
 * in a finally block, so the other tests keep the seeded context.
 */
package za.co.seltavia.web.assist;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.Map;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * REST J31-J33: a session's planning lines
 */
class RestPlanningLinesTest
{
	@BeforeAll
	static void seed() throws Exception
	{
		Seed.ensure();
	}

	// J31: the session's line with its stations
	@Test
	void j31ListsTheSessionsLines() throws Exception
	{
		JsonNode lines = Program.ok("GET", "/rest/session-lines?sessionId=" + Seed.session.getId(), null);
		assertEquals(1, lines.size(), lines.toString());
		assertEquals("Line 1", lines.get(0).get("name").asText());
		assertEquals(4, lines.get(0).get("stations").size(), lines.toString());
		// stations/1 is the second station by index, so the seeded line's stations must come back
		// in order, with Station 2 second.
		assertEquals("Station 2", lines.get(0).at("/stations/1/stationFullName").asText(), lines.toString());
		// A well-formed but unknown session id and an unparsable one both answer an empty array,
		// not an error.
		assertEquals("[]", Program.ok("GET", "/rest/session-lines?sessionId=" + UUID.randomUUID(), null).toString());
		assertEquals("[]", Program.ok("GET", "/rest/session-lines?sessionId=bad", null).toString());
	}

	// J32: saving a line (three paths) hands SetLinePackingGroupAction to the grader server
	@Test
	void j32SaveLineSendsTheLineToTheSession() throws Exception
	{
		// One line id is reused for all three routes, so each route is checked against the same
		// sessionLineId.
		UUID lineId = UUID.randomUUID();
		for (String route : new String[]{"POST /rest/save-session-line", "POST /rest/session/line", "PUT /rest/session/line"})
		{
			String[] parts = route.split(" ");
			// A fresh mark on each pass makes awaitSent look at the message this route sent, not
			// the one left from the previous route.
			int mark = Program.mark();
			JsonNode reply = Program.ok(parts[0], parts[1] + "?sessionId=" + Seed.session.getId(), Map.of("id", lineId.toString(), "name", "Line 2"));
			assertTrue(reply.get("ok").asBoolean(), reply.toString());
			JsonNode sent = Program.awaitSent("SessionUpdate", mark);
			assertEquals("SetLinePackingGroupAction", sent.get("sessionAction").asText(), sent.toString());
			JsonNode message = sent.get("serverMessage");
			assertEquals(Seed.session.getId().toString(), message.get("packingSessionId").asText());
			assertEquals(Seed.shed.getId().toString(), message.get("packshedId").asText());
			assertEquals("Line 2", message.at("/data/sessionLine/name").asText(), message.toString());
			assertEquals(lineId.toString(), message.at("/data/sessionLineId").asText());
			// doneLines is compared as text, so the check passes for a JSON boolean true or for
			// the string true.
			assertEquals("true", message.at("/data/doneLines").asText());
			// asBoolean gives false for a missing node as well, so this passes whether
			// sendStations is false or absent.
			assertFalse(message.at("/data/sendStations").asBoolean());
		}
	}

	// J32: rejections reply ok=false and send nothing
	@Test
	void j32RejectsMissingLineBadAndUnknownSessions() throws Exception
	{
		// The mark comes before all the rejections, so the single check at the end covers every
		// one of them.
		int mark = Program.mark();
		Map<String, String> line = Map.of("name", "Line 3");
		// A null body is the missing-payload case; the later calls send a line that has no id.
		assertEquals("Missing line payload", Program.ok("POST", "/rest/save-session-line?sessionId=" + Seed.session.getId(), null).get("message").asText());
		assertEquals("Invalid sessionId", Program.ok("POST", "/rest/save-session-line?sessionId=bad", line).get("message").asText());
		assertEquals("Unknown farm, shed, or session", Program.ok("POST", "/rest/save-session-line?sessionId=" + UUID.randomUUID(), line).get("message").asText());
		Seed.configure(false);
		try
		{
			// With the settings off, even the valid seed session id fails, with the context
			// message.
			assertEquals("System context not configured", Program.ok("PUT", "/rest/session/line?sessionId=" + Seed.session.getId(), line).get("message").asText());
		}
		finally
		{
			Seed.configure(true);
		}
		assertTrue(Program.sentTo("SessionUpdate", mark).isEmpty());
	}

	// J33: deleting a line forwards the raw line as RemoveLineFromSessionAction
	@Test
	void j33DeleteLineSendsRemoveLineFromSession() throws Exception
	{
		int mark = Program.mark();
		// The nested line carries an extra field, and the check on data/sessionLine/extra shows
		// that the line is forwarded as given.
		JsonNode reply = Program.ok("POST", "/rest/session/line/delete", Map.of("sessionId", Seed.session.getId().toString(), "line", Map.of("name", "Line 9", "extra", 5)));
		assertTrue(reply.get("ok").asBoolean(), reply.toString());
		JsonNode sent = Program.awaitSent("SessionUpdate", mark);
		assertEquals("RemoveLineFromSessionAction", sent.get("sessionAction").asText());
		assertEquals(Seed.session.getId().toString(), sent.at("/serverMessage/packingSessionId").asText());
		assertEquals(5, sent.at("/serverMessage/data/sessionLine/extra").asInt(), sent.toString());
	}

	// J33: missing or bad session id, missing line, missing settings
	@Test
	void j33RejectsBadRequests() throws Exception
	{
		int mark = Program.mark();
		String path = "/rest/session/line/delete";
		// An absent sessionId and an unparsable one give the same message.
		assertEquals("Invalid or missing sessionId", Program.ok("POST", path, Map.of("line", Map.of())).get("message").asText());
		assertEquals("Invalid or missing sessionId", Program.ok("POST", path, Map.of("sessionId", "bad", "line", Map.of())).get("message").asText());
		assertEquals("Missing line payload", Program.ok("POST", path, Map.of("sessionId", Seed.session.getId().toString())).get("message").asText());
		Seed.configure(false);
		try
		{
			// Even an empty body reports the missing context, so the context check runs before the
			// sessionId and line checks.
			assertEquals("System context not configured", Program.ok("POST", path, Map.of()).get("message").asText());
		}
		finally
		{
			Seed.configure(true);
		}
		assertTrue(Program.sentTo("SessionUpdate", mark).isEmpty());
	}
}
