/*
 * Drives each session-lifecycle click through ClickSupport, which sends it on a new websocket,
 * then checks the reply and the message found at an event-bus address. Every test takes
 * Program.mark() before its clicks and hands that mark to awaitSent or nothingSent, so the mark
 * has to come first. Clicks carry the seeded farm, shed and session both as attributes and as
 * localStorage, so a click with no attributes still expects the seeded ids in what is sent. A
 * malformed id gives an error reply and sends nothing.
 */
package za.co.seltavia.web.assist;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import za.co.seltavia.web.assist.events.DeletePackingSessionEvent;
import za.co.seltavia.web.assist.events.SaveBonusConfigurationEvent;
import za.co.seltavia.web.assist.events.SaveDefaultDashboardConfigEvent;
import za.co.seltavia.web.assist.events.SessionSelectEvent;
import za.co.seltavia.web.assist.events.SetLinesDoneEvent;
import za.co.seltavia.web.assist.events.SetSystemPackingSessionEvent;
import za.co.seltavia.web.assist.events.sessions.FinalizeSessionEvent;
import za.co.seltavia.web.assist.events.sessions.OneClickSessionConfigureEvent;
import za.co.seltavia.web.assist.events.sessions.StartSessionEvent;

import java.util.Map;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static za.co.seltavia.web.assist.ClickSupport.click;
import static za.co.seltavia.web.assist.ClickSupport.failed;
import static za.co.seltavia.web.assist.ClickSupport.message;
import static za.co.seltavia.web.assist.ClickSupport.nothingSent;
import static za.co.seltavia.web.assist.ClickSupport.ok;
import static za.co.seltavia.web.assist.ClickSupport.send;

/**
 * Session lifecycle clicks (J79–J87): the message each puts on the event bus and what the reply stores.
 */
class ClickSessionsTest
{
	@BeforeAll
	static void seed() throws Exception
	{
		Seed.ensure();
	}

	@Test
	void j79SelectSessionPublishesItAndRemembersIt() throws Exception
	{
		// A random id, not the seeded session, shows that the reply stores whatever well-formed id
		// was clicked.
		String chosen = UUID.randomUUID().toString();
		Map<String, Object> message = message(SessionSelectEvent.class, Map.of("packingsessionid", chosen));
		@SuppressWarnings("unchecked")
		Map<String, String> storage = (Map<String, String>) message.get("localStorage");
		storage.put("DataTables_grid", "{}");
		message.put("data", Map.of("note", "x"));
		int mark = Program.mark();
		// The reply stores the clicked id in localStorage as viewPackingSessionId.
		JsonNode reply = ok(send(message));
		assertEquals(chosen, reply.at("/localStorage/viewPackingSessionId").asText(), reply.toString());
		JsonNode sent = Program.awaitSent("SelectPackingSession", mark);
		assertEquals(chosen, sent.path("packingSessionId").asText(), sent.toString());
		assertEquals(Seed.farm.getId().toString(), sent.path("farmId").asText());
		assertEquals(Seed.shed.getId().toString(), sent.path("packshedId").asText());
		assertFalse(sent.path("socketId").asText().isEmpty());
		assertEquals("x", sent.at("/data/note").asText());
		// The forwarded data gets a copy of localstorage. viewFarmId from viewing() survives, but
		// the DataTables_grid key added above is absent, so the copy is filtered.
		assertEquals(Seed.farm.getId().toString(), sent.at("/data/localstorage/viewFarmId").asText());
		assertTrue(sent.at("/data/localstorage/DataTables_grid").isMissingNode(), sent.toString());
	}

	@Test
	void j79j80j81MissingOrBadSessionId() throws Exception
	{
		int mark = Program.mark();
		// With no packingsessionid the select still succeeds, but the reply's localStorage is
		// empty.
		JsonNode reply = ok(click(SessionSelectEvent.class, Map.of()));
		assertTrue(reply.path("localStorage").isEmpty(), reply.toString());
		// A malformed id is an error for select, set-system and delete alike, yet delete with no
		// id at all is answered without error.
		failed(click(SessionSelectEvent.class, Map.of("packingsessionid", "not-a-uuid")));
		failed(click(SetSystemPackingSessionEvent.class, Map.of("packingsessionid", "not-a-uuid")));
		failed(click(DeletePackingSessionEvent.class, Map.of("packingsessionid", "not-a-uuid")));
		ok(click(DeletePackingSessionEvent.class, Map.of()));
		// One mark covers all five clicks. Each nothingSent sleeps 200 ms before checking, so
		// these three checks add about 600 ms.
		nothingSent("SelectPackingSession", mark);
		nothingSent("SetSystemPackingSession", mark);
		nothingSent("RemoveSessionFromPackingShedAction", mark);
	}

	@Test
	void j80SetSystemSession() throws Exception
	{
		String chosen = Seed.session.getId().toString();
		int mark = Program.mark();
		JsonNode reply = ok(click(SetSystemPackingSessionEvent.class, Map.of("packingsessionid", chosen)));
		assertEquals(chosen, reply.at("/localStorage/viewPackingSessionId").asText(), reply.toString());
		JsonNode sent = Program.awaitSent("SetSystemPackingSession", mark);
		assertEquals(chosen, sent.path("packingSessionId").asText(), sent.toString());
		assertEquals(Seed.farm.getId().toString(), sent.path("farmId").asText());
	}

	@Test
	void j81DeleteSession() throws Exception
	{
		String chosen = UUID.randomUUID().toString();
		int mark = Program.mark();
		JsonNode reply = ok(click(DeletePackingSessionEvent.class, Map.of("packingsessionid", chosen)));
		// Deleting leaves the reply's localStorage empty, unlike select and set-system, which
		// store the id.
		assertTrue(reply.path("localStorage").isEmpty(), reply.toString());
		JsonNode sent = Program.awaitSent("RemoveSessionFromPackingShedAction", mark);
		assertEquals(chosen, sent.path("packingSessionId").asText(), sent.toString());
		assertEquals(Seed.shed.getId().toString(), sent.path("packshedId").asText());
	}

	@Test
	void j82StartSession() throws Exception
	{
		// These tests click with no attributes, so the ids checked in assertSessionMessage come
		// only from the bindings and localStorage that ClickSupport.message adds.
		assertSessionMessage(StartSessionEvent.class, "StartSession");
	}

	@Test
	void j83FinalizeSession() throws Exception
	{
		assertSessionMessage(FinalizeSessionEvent.class, "FinalizeSession");
	}

	@Test
	void j84ConfigureEntireShed() throws Exception
	{
		assertSessionMessage(OneClickSessionConfigureEvent.class, "ConfigureEntireSession");
	}

	@Test
	void j85LinesDone() throws Exception
	{
		JsonNode sent = assertSessionMessage(SetLinesDoneEvent.class, "SessionDoneLinesPackingShedAction");
		assertTrue(sent.at("/data/doneLines").asBoolean(), sent.toString());
	}

	/** Clicks the event and returns the message it sent, which names the viewed farm, shed and session */
	private static JsonNode assertSessionMessage(Class<?> event, String address) throws Exception
	{
		int mark = Program.mark();
		ok(click(event, Map.of()));
		JsonNode sent = Program.awaitSent(address, mark);
		assertEquals(Seed.farm.getId().toString(), sent.path("farmId").asText(), sent.toString());
		assertEquals(Seed.shed.getId().toString(), sent.path("packshedId").asText());
		assertEquals(Seed.session.getId().toString(), sent.path("packingSessionId").asText());
		return sent;
	}

	@Test
	void j86SaveBonusConfiguration() throws Exception
	{
		// The asserts compare this text using asText, which returns an empty string for a Jackson
		// object node. So the bonus travels as a JSON string, not as parsed fields.
		String bonus = "{\"bonusPercentage\":10}";
		int mark = Program.mark();
		ok(click(SaveBonusConfigurationEvent.class, Map.of("bonus", bonus)));
		// One click yields two messages, and both are found from the same mark.
		JsonNode set = Program.awaitSent("SetSessionBonus", mark);
		assertEquals(bonus, set.at("/data/bonus").asText(), set.toString());
		assertEquals(Seed.session.getId().toString(), set.path("packingSessionId").asText());
		JsonNode done = Program.awaitSent("SessionDoneBonusConfigurationAction", mark);
		assertTrue(done.at("/data/doneBonusStructure").asBoolean(), done.toString());
		assertEquals(bonus, done.at("/data/bonus").asText());
	}

	@Test
	void j86BlankBonusOnlyMarksDone() throws Exception
	{
		int mark = Program.mark();
		// A single space counts as blank. Only the done marker goes out, with no bonus field, and
		// no SetSessionBonus is sent.
		ok(click(SaveBonusConfigurationEvent.class, Map.of("bonus", " ")));
		JsonNode done = Program.awaitSent("SessionDoneBonusConfigurationAction", mark);
		assertTrue(done.at("/data/doneBonusStructure").asBoolean(), done.toString());
		assertTrue(done.at("/data/bonus").isMissingNode(), done.toString());
		nothingSent("SetSessionBonus", mark);
	}

	@Test
	void j87SaveDefaultDashboardConfig() throws Exception
	{
		int mark = Program.mark();
		// Here the config is parsed: packedColour and startStation appear as fields, and
		// startStation comes back as the number 2.
		ok(click(SaveDefaultDashboardConfigEvent.class, Map.of("dashboardConfig", "{\"packedColour\":\"#123456\",\"startStation\":2}")));
		JsonNode sent = Program.awaitSent("FarmUpdate", mark);
		assertEquals("DashboardConfigAction", sent.path("farmAction").asText(), sent.toString());
		assertEquals("#123456", sent.at("/serverMessage/data/packedColour").asText());
		assertEquals(2, sent.at("/serverMessage/data/startStation").asInt());
		assertEquals(Seed.farm.getId().toString(), sent.at("/serverMessage/farmId").asText());
	}

	@Test
	void j87UnreadableConfigStillSendsTheAction() throws Exception
	{
		int mark = Program.mark();
		// Text that is not JSON is answered without error and still sends the action, just without
		// parsed fields.
		ok(click(SaveDefaultDashboardConfigEvent.class, Map.of("dashboardConfig", "[not json")));
		JsonNode sent = Program.awaitSent("FarmUpdate", mark);
		assertEquals("DashboardConfigAction", sent.path("farmAction").asText(), sent.toString());
		assertTrue(sent.at("/serverMessage/data/packedColour").isMissingNode(), sent.toString());
		assertEquals(Seed.shed.getId().toString(), sent.at("/serverMessage/packshedId").asText());
	}
}
