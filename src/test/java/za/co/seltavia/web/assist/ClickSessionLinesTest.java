/*
 * Runs the session line, packing group and station checksum click events and checks what each
 * publishes, including the seeded session id where it applies. addLine wraps the add-line click
 * and wait, while the other tests take a mark, click, then call awaitSent or nothingSent. Many
 * tests pair a normal click with a missing, blank or unparsable attribute to pin down whether the
 * click fails, sends a default value, or returns ok and sends nothing.
 */
package za.co.seltavia.web.assist;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import za.co.seltavia.web.assist.events.sessions.AddSessionLineEvent;
import za.co.seltavia.web.assist.events.sessions.DeleteSessionLineEvent;
import za.co.seltavia.web.assist.events.sessions.ResetStationBlockChecksumEvent;
import za.co.seltavia.web.assist.events.sessions.ResetStationPackInstructionChecksumEvent;
import za.co.seltavia.web.assist.events.sessions.SaveSessionLineEvent;
import za.co.seltavia.web.assist.events.sessions.SetLineAndSendPackingGroupEvent;
import za.co.seltavia.web.assist.events.sessions.SetSelectedStationsPackingGroupsEvent;

import java.util.Map;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static za.co.seltavia.web.assist.ClickSupport.click;
import static za.co.seltavia.web.assist.ClickSupport.failed;
import static za.co.seltavia.web.assist.ClickSupport.nothingSent;
import static za.co.seltavia.web.assist.ClickSupport.ok;

/**
 * Clicks on session lines and packing groups (J88–J93): the message each puts on the event bus.
 */
class ClickSessionLinesTest
{
	/**
	 * Random on each run; LINE embeds it so each test can match the id that comes back.
	 */
	private static final String LINE_ID = UUID.randomUUID().toString();
	private static final String LINE = "{\"id\":\"" + LINE_ID + "\",\"name\":\"Line 9\"}";

	@BeforeAll
	static void seed() throws Exception
	{
		Seed.ensure();
	}

	/** Clicks AddSessionLineEvent and returns what reached AddSessionLine */
	private static JsonNode addLine(Map<String, String> attributes) throws Exception
	{
		int mark = Program.mark();
		ok(click(AddSessionLineEvent.class, attributes));
		return Program.awaitSent("AddSessionLine", mark);
	}

	@Test
	void j88AddLineWithZeroBasedStations() throws Exception
	{
		// Stations are posted zero-based and sent one-based, so 0 and 3 become 1 and 4. The name
		// is trimmed, and the seeded session id rides at the top level.
		JsonNode sent = addLine(Map.of("lineName", " Line 9 ", "fromStation", "0", "toStation", "3"));
		assertEquals("Line 9", sent.at("/data/line/name").asText(), sent.toString());
		assertEquals(1, sent.at("/data/fromStation").asInt());
		assertEquals(4, sent.at("/data/toStation").asInt());
		assertEquals(Seed.session.getId().toString(), sent.path("packingSessionId").asText());
	}

	@Test
	void j88BlankNameBadAndReversedRanges() throws Exception
	{
		// A blank name is replaced by "Line " followed by a 36-character UUID-shaped string. The
		// from station "x" does not parse and becomes 1, and the to station is sent as 1 as well,
		// even though "3" was given.
		JsonNode sent = addLine(Map.of("lineName", "  ", "fromStation", "x", "toStation", "3"));
		assertTrue(sent.at("/data/line/name").asText().matches("Line [0-9a-f-]{36}"), sent.toString());
		assertEquals(1, sent.at("/data/fromStation").asInt());
		assertEquals(1, sent.at("/data/toStation").asInt());
		// From 5 to 2 is reversed: the two are swapped and each made one-based, so from is 2+1=3
		// and to is 5+1=6.
		sent = addLine(Map.of("lineName", "L", "fromStation", "5", "toStation", "2"));
		assertEquals(3, sent.at("/data/fromStation").asInt(), sent.toString());
		assertEquals(6, sent.at("/data/toStation").asInt());
		// With only fromStation 2, the to station is sent as 3, the same as from (2+1).
		sent = addLine(Map.of("fromStation", "2"));
		assertEquals(3, sent.at("/data/toStation").asInt(), sent.toString());
		// With no stations at all, both are sent as 1.
		sent = addLine(Map.of("lineName", "L"));
		assertEquals(1, sent.at("/data/fromStation").asInt(), sent.toString());
		assertEquals(1, sent.at("/data/toStation").asInt());
	}

	@Test
	void j89RemoveLine() throws Exception
	{
		int mark = Program.mark();
		// Removing a line sends a SessionUpdate with the action RemoveLineFromSessionAction and
		// the whole posted line under serverMessage.data.sessionLine.
		ok(click(DeleteSessionLineEvent.class, Map.of("line", LINE)));
		JsonNode sent = Program.awaitSent("SessionUpdate", mark);
		assertEquals("RemoveLineFromSessionAction", sent.path("sessionAction").asText(), sent.toString());
		assertEquals(LINE_ID, sent.at("/serverMessage/data/sessionLine/id").asText());
		assertEquals("Line 9", sent.at("/serverMessage/data/sessionLine/name").asText());
		assertEquals(Seed.session.getId().toString(), sent.at("/serverMessage/packingSessionId").asText());

		mark = Program.mark();
		// Without a line attribute the click still succeeds, and sessionLine is sent as JSON null.
		ok(click(DeleteSessionLineEvent.class, Map.of()));
		sent = Program.awaitSent("SessionUpdate", mark);
		assertTrue(sent.at("/serverMessage/data/sessionLine").isNull(), sent.toString());
	}

	@Test
	void j90SetLineAndSendPackingGroup() throws Exception
	{
		int mark = Program.mark();
		// The graders array passes through under data.graders, and the line's id is also copied to
		// data.sessionLineId.
		ok(click(SetLineAndSendPackingGroupEvent.class, Map.of("line", LINE, "graders", "[{\"graderNumber\":3,\"stationNumber\":2}]")));
		JsonNode sent = Program.awaitSent("SetPackingGroups", mark);
		assertEquals(LINE_ID, sent.at("/data/sessionLineId").asText(), sent.toString());
		assertEquals("Line 9", sent.at("/data/sessionLine/name").asText());
		assertEquals(3, sent.at("/data/graders/0/graderNumber").asInt());
		assertEquals(2, sent.at("/data/graders/0/stationNumber").asInt());
	}

	@Test
	void j90WithoutGradersOrWithBadGraders() throws Exception
	{
		int mark = Program.mark();
		ok(click(SetLineAndSendPackingGroupEvent.class, Map.of("line", LINE)));
		JsonNode sent = Program.awaitSent("SetPackingGroups", mark);
		// With no graders attribute the field is absent rather than null or empty.
		assertTrue(sent.at("/data/graders").isMissingNode(), sent.toString());
		assertEquals(LINE_ID, sent.at("/data/sessionLineId").asText());

		mark = Program.mark();
		// Unparsable graders and an unparsable line each fail the click; the shared mark shows
		// that neither published.
		failed(click(SetLineAndSendPackingGroupEvent.class, Map.of("line", LINE, "graders", "[{")));
		failed(click(SetLineAndSendPackingGroupEvent.class, Map.of("line", "{bad")));
		nothingSent("SetPackingGroups", mark);
	}

	@Test
	void j91SaveLine() throws Exception
	{
		int mark = Program.mark();
		ok(click(SaveSessionLineEvent.class, Map.of("line", LINE)));
		JsonNode sent = Program.awaitSent("SaveSessionLine", mark);
		assertEquals(LINE_ID, sent.at("/data/sessionLineId").asText(), sent.toString());
		assertEquals("Line 9", sent.at("/data/sessionLine/name").asText());

		mark = Program.mark();
		// Without a line the save still goes out, with no sessionLine field at all, whereas
		// removal above sends it as null.
		ok(click(SaveSessionLineEvent.class, Map.of()));
		sent = Program.awaitSent("SaveSessionLine", mark);
		assertTrue(sent.at("/data/sessionLine").isMissingNode(), sent.toString());
	}

	@Test
	void j92SetStationPackingGroups() throws Exception
	{
		int mark = Program.mark();
		ok(click(SetSelectedStationsPackingGroupsEvent.class, Map.of("line", LINE, "stations", "[{\"stationNumber\":2}]")));
		JsonNode sent = Program.awaitSent("SetStationPackingGroups", mark);
		assertEquals(LINE_ID, sent.at("/data/sessionLineId").asText(), sent.toString());
		assertEquals(2, sent.at("/data/stations/0/stationNumber").asInt());

		mark = Program.mark();
		// "{" for stations fails the click and nothing is sent.
		failed(click(SetSelectedStationsPackingGroupsEvent.class, Map.of("line", LINE, "stations", "{")));
		nothingSent("SetStationPackingGroups", mark);
	}

	@Test
	void j93ResetStationBlockChecksum() throws Exception
	{
		int mark = Program.mark();
		// blockIds is a JSON array of strings and is sent on as data.blockIds; graderNumber "3" is
		// sent as the number 3.
		ok(click(ResetStationBlockChecksumEvent.class, Map.of("blockIds", "[\"b1\",\"b2\"]", "graderNumber", "3")));
		JsonNode sent = Program.awaitSent("ResetBlockChecksum", mark);
		assertEquals("b2", sent.at("/data/blockIds/1").asText(), sent.toString());
		assertEquals(3, sent.at("/data/graderNumber").asInt());

		mark = Program.mark();
		// A single blockId goes out as data.blockId; graderNumber "12a" is not a number, so it is
		// left out and the click still succeeds.
		ok(click(ResetStationBlockChecksumEvent.class, Map.of("blockId", "b7", "graderNumber", "12a")));
		sent = Program.awaitSent("ResetBlockChecksum", mark);
		assertEquals("b7", sent.at("/data/blockId").asText(), sent.toString());
		assertTrue(sent.at("/data/graderNumber").isMissingNode());

		mark = Program.mark();
		// An empty blockIds list returns ok but sends nothing.
		ok(click(ResetStationBlockChecksumEvent.class, Map.of("blockIds", "[]")));
		nothingSent("ResetBlockChecksum", mark);
	}

	@Test
	void j93ResetStationInstructionChecksum() throws Exception
	{
		int mark = Program.mark();
		// Here the ids arrive as objects with an id field and are sent as a flat list of id
		// strings, p1 then p2.
		ok(click(ResetStationPackInstructionChecksumEvent.class, Map.of("packInstructionIds", "[{\"id\":\"p1\"},{\"id\":\"p2\"}]", "graderNumber", "4")));
		JsonNode sent = Program.awaitSent("ResetPackInstructionChecksum", mark);
		assertEquals("p1", sent.at("/data/packInstructionIds/0").asText(), sent.toString());
		assertEquals("p2", sent.at("/data/packInstructionIds/1").asText());
		assertEquals(4, sent.at("/data/graderNumber").asInt());

		mark = Program.mark();
		// A single packInstructionId goes out as data.packInstructionId, and no graderNumber is
		// given.
		ok(click(ResetStationPackInstructionChecksumEvent.class, Map.of("packInstructionId", "p3")));
		sent = Program.awaitSent("ResetPackInstructionChecksum", mark);
		assertEquals("p3", sent.at("/data/packInstructionId").asText(), sent.toString());

		mark = Program.mark();
		// A blank packInstructionIds value is treated like having no ids: the click returns ok and
		// nothing is sent.
		ok(click(ResetStationPackInstructionChecksumEvent.class, Map.of("packInstructionIds", " ")));
		nothingSent("ResetPackInstructionChecksum", mark);
	}
}
