/*
 * Checks the staff page clicks by the event-bus message each one sends from its JSON "staff"
 * attribute, using ClickSupport to send every click on a new websocket. The fixture one embeds the
 * seeded staff member's id, so it is built after Seed.ensure; TWO holds two entries with only
 * staffId numbers. Each test takes Program.mark before clicking, then either awaits a message or
 * uses nothingSent. Malformed JSON gives an error reply, while an empty list never does.
 */
package za.co.seltavia.web.assist;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import za.co.seltavia.web.assist.events.DeleteSelectedStaffEvent;
import za.co.seltavia.web.assist.events.ResetAllStaffChecksumsEvent;
import za.co.seltavia.web.assist.events.ResetRowStaffChecksumsEvent;
import za.co.seltavia.web.assist.events.ResetStaffChecksumsEvent;
import za.co.seltavia.web.assist.events.SetAndUploadSelectedStaffEvent;
import za.co.seltavia.web.assist.events.StaffSaveEvent;
import za.co.seltavia.web.assist.events.UploadRowStaffEvent;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static za.co.seltavia.web.assist.ClickSupport.click;
import static za.co.seltavia.web.assist.ClickSupport.failed;
import static za.co.seltavia.web.assist.ClickSupport.nothingSent;
import static za.co.seltavia.web.assist.ClickSupport.ok;

/**
 * Staff page clicks (J101–J104): the message each puts on the event bus.
 */
class ClickStaffTest
{
	private static String one;
	private static final String TWO = "[{\"staffId\":7},{\"staffId\":8}]";

	@BeforeAll
	static void seed() throws Exception
	{
		Seed.ensure();
		// This is assigned here rather than as a constant because Seed.staff exists only after
		// Seed.ensure has run.
		one = "[{\"id\":\"" + Seed.staff.getId() + "\",\"staffId\":7,\"firstName\":\"Thandi\"}]";
	}

	@Test
	void j101SaveStaffReplacesTheData() throws Exception
	{
		int mark = Program.mark();
		// Save takes a single JSON object, not a list, and copies its fields into the message
		// data.
		ok(click(StaffSaveEvent.class, Map.of("staff", "{\"staffId\":8,\"firstName\":\"Sipho\",\"enabled\":true}")));
		JsonNode sent = Program.awaitSent("CreateStaff", mark);
		assertEquals(8, sent.at("/data/staffId").asInt(), sent.toString());
		assertEquals("Sipho", sent.at("/data/firstName").asText());
		// Unlike the session select message, the staff data carries no localstorage copy.
		assertTrue(sent.at("/data/localstorage").isMissingNode(), sent.toString());
		assertEquals(Seed.farm.getId().toString(), sent.path("farmId").asText());

		mark = Program.mark();
		// Malformed JSON and a missing staff attribute both give an error reply, and neither sends
		// CreateStaff.
		failed(click(StaffSaveEvent.class, Map.of("staff", "{bad")));
		failed(click(StaffSaveEvent.class, Map.of()));
		nothingSent("CreateStaff", mark);
	}

	@Test
	void j102DeleteSelectedStaff() throws Exception
	{
		int mark = Program.mark();
		ok(click(DeleteSelectedStaffEvent.class, Map.of("staff", one)));
		JsonNode sent = Program.awaitSent("DeleteStaff", mark);
		assertEquals(Seed.staff.getId().toString(), sent.at("/data/selectedStaff/0/id").asText(), sent.toString());
		assertEquals(7, sent.at("/data/selectedStaff/0/staffId").asInt());

		mark = Program.mark();
		// An empty list is answered without error but sends no DeleteStaff, while a truncated list
		// is an error.
		ok(click(DeleteSelectedStaffEvent.class, Map.of("staff", "[]")));
		failed(click(DeleteSelectedStaffEvent.class, Map.of("staff", "[{")));
		nothingSent("DeleteStaff", mark);
	}

	@Test
	void j103UploadSelectedStaff() throws Exception
	{
		int mark = Program.mark();
		ok(click(SetAndUploadSelectedStaffEvent.class, Map.of("staff", TWO)));
		JsonNode sent = Program.awaitSent("SetAllMissingStaff", mark);
		assertEquals(8, sent.at("/data/selectedStaff/1/staffId").asInt(), sent.toString());

		mark = Program.mark();
		// Unlike delete, an empty list still sends SetAllMissingStaff, just without a
		// selectedStaff field.
		ok(click(SetAndUploadSelectedStaffEvent.class, Map.of("staff", "[]")));
		sent = Program.awaitSent("SetAllMissingStaff", mark);
		assertTrue(sent.at("/data/selectedStaff").isMissingNode(), sent.toString());
		assertEquals(Seed.shed.getId().toString(), sent.path("packshedId").asText());
	}

	@Test
	void j103UploadRowStaff() throws Exception
	{
		int mark = Program.mark();
		ok(click(UploadRowStaffEvent.class, Map.of("staff", one)));
		JsonNode sent = Program.awaitSent("SetAllMissingStaff", mark);
		assertEquals(7, sent.at("/data/selectedStaff/0/staffId").asInt(), sent.toString());
	}

	@Test
	void j104ResetOneStaffMembersChecksums() throws Exception
	{
		int mark = Program.mark();
		ok(click(ResetStaffChecksumsEvent.class, Map.of("staff", one)));
		JsonNode sent = Program.awaitSent("ResetStaffChecksums", mark);
		// The entry has both an id and staffId 7, and the message carries the id, so id wins when
		// both are present.
		assertEquals(Seed.staff.getId().toString(), sent.at("/data/staffId").asText(), sent.toString());

		mark = Program.mark();
		ok(click(ResetStaffChecksumsEvent.class, Map.of("staff", "[{\"staffId\":9}]")));
		sent = Program.awaitSent("ResetStaffChecksums", mark);
		// With only staffId present, its number is sent as the text "9".
		assertEquals("9", sent.at("/data/staffId").asText(), sent.toString());

		mark = Program.mark();
		// Two entries, no entries, or an entry with neither id nor staffId are all answered
		// without error but send nothing. These cases show that a single entry with an id or
		// staffId is needed.
		ok(click(ResetStaffChecksumsEvent.class, Map.of("staff", TWO)));
		ok(click(ResetStaffChecksumsEvent.class, Map.of("staff", "[]")));
		ok(click(ResetStaffChecksumsEvent.class, Map.of("staff", "[{\"firstName\":\"No id\"}]")));
		nothingSent("ResetStaffChecksums", mark);
	}

	@Test
	void j104ResetRowStaffChecksums() throws Exception
	{
		int mark = Program.mark();
		ok(click(ResetRowStaffChecksumsEvent.class, Map.of("staff", "[{\"staffId\":9}]")));
		JsonNode sent = Program.awaitSent("ResetStaffChecksums", mark);
		assertEquals("9", sent.at("/data/staffId").asText(), sent.toString());

		mark = Program.mark();
		// The row reset also sends nothing for a two-entry list.
		ok(click(ResetRowStaffChecksumsEvent.class, Map.of("staff", TWO)));
		nothingSent("ResetStaffChecksums", mark);
	}

	@Test
	void j104ResetAllSelectedStaffChecksums() throws Exception
	{
		int mark = Program.mark();
		ok(click(ResetAllStaffChecksumsEvent.class, Map.of("staff", TWO)));
		JsonNode sent = Program.awaitSent("ResetAllStaffChecksums", mark);
		// Reset-all forwards the whole list as staffList in its original order, and sends nothing
		// for an empty list.
		assertEquals(2, sent.at("/data/staffList").size(), sent.toString());
		assertEquals(7, sent.at("/data/staffList/0/staffId").asInt());

		mark = Program.mark();
		ok(click(ResetAllStaffChecksumsEvent.class, Map.of("staff", "[]")));
		nothingSent("ResetAllStaffChecksums", mark);
	}
}
