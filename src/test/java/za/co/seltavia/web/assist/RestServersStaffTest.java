/*
 * Exercises the grader-server and staff REST endpoints against the seeded farm, shed, server and
 * staff member. Reads return server cards, a single server by number, its task snapshot and the
 * farm's staff. Writes are checked through the FarmUpdate or CreateStaff message sent after a mark
 * taken just before the request. When a request should produce no message, the test sleeps briefly
 * and then checks that none was sent, since there is nothing to wait for. The seed server's COM
 * port is set and cleared straight in the database, and settings switched off with
 * Seed.configure(false) are restored in finally blocks.
 */
package za.co.seltavia.web.assist;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import za.co.uweassist.client.graders.Server;
import za.co.uweassist.client.graders.ServerConnection;

import java.util.Map;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * REST J34-J39: grader servers and staff
 */
class RestServersStaffTest
{
	@BeforeAll
	static void seed() throws Exception
	{
		Seed.ensure();
	}

	/**
	 * status / 100 is 2 only for codes 200 to 299; many rejections here still answer 2xx and carry
	 * their error in the body.
	 */
	private static Program.Reply call(String method, String path, Object body) throws Exception
	{
		Program.Reply reply = Program.http(method, path, body);
		assertTrue(reply.status() / 100 == 2, reply.status() + " " + reply.body());
		return reply;
	}

	/**
	 * Replaces the seed server's connection with a new one that holds only the given port; null
	 * leaves the server without a port.
	 */
	private static void setComPort(Integer comPort)
	{
		ServerConnection connection = new ServerConnection();
		connection.setComPort(comPort);
		Program.db(s -> s.find(Server.class, Seed.server.getId()).invoke(server -> server.setConnection(connection)));
	}

	// J34 J37: the shed's servers as cards, one server by number, and its (empty) task snapshot
	@Test
	void j34j37ListAndGetServers() throws Exception
	{
		// Listing with no shed id and with the seed shed's id must give the same single card.
		for (String path : new String[]{"/rest/servers", "/rest/servers?shedId=" + Seed.shed.getId()})
		{
			JsonNode servers = call("GET", path, null).json();
			assertEquals(1, servers.size(), servers.toString());
			assertEquals(1, servers.get(0).get("serverNumber").asInt());
			assertEquals(4, servers.get(0).get("lastStation").asInt());
			assertEquals(4, servers.get(0).get("graders").size(), servers.toString());
			assertEquals(Seed.server.getId().toString(), servers.get(0).get("id").asText());
			assertEquals(50, servers.get(0).at("/properties/generalMessageDelay").asInt(), servers.toString());
		}
		assertEquals(1, call("GET", "/rest/servers/1", null).json().get("firstStation").asInt());
		// The body is compared exactly: an empty perSender map.
		assertEquals("{\"perSender\":{}}", call("GET", "/rest/servers/1/tasks", null).body());
	}

	// J34: a bad or foreign shed id lists nothing, an unknown or non-numeric server is null
	@Test
	void j34BadIdsGiveNothing() throws Exception
	{
		assertEquals("[]", call("GET", "/rest/servers?shedId=bad", null).body());
		assertEquals("[]", call("GET", "/rest/servers?shedId=" + UUID.randomUUID(), null).body());
		// matches("|null") accepts either an empty body or the literal null for a server that
		// cannot be found.
		assertTrue(call("GET", "/rest/servers/9", null).body().matches("|null"));
		assertTrue(call("GET", "/rest/servers/x", null).body().matches("|null"));
		Seed.configure(false);
		try
		{
			assertEquals("[]", call("GET", "/rest/servers", null).body());
		}
		finally
		{
			Seed.configure(true);
		}
	}

	// J35: save and patch send UpdatePropertiesServerAction with the new settings
	@Test
	void j35SaveAndPatchSendTheServerSettings() throws Exception
	{
		int mark = Program.mark();
		// A full save: every field is given, and the message must carry port 5 as the string "5".
		JsonNode reply = call("POST", "/rest/servers/save", Map.of("serverNumber", 1, "enabled", false, "firstStation", 1, "lastStation", 3,
		                                                          "connection", Map.of("comPort", 5), "properties", Map.of("baud", "9600"))).json();
		assertEquals("success", reply.get("status").asText(), reply.toString());
		JsonNode sent = Program.awaitSent("FarmUpdate", mark);
		assertEquals("UpdatePropertiesServerAction", sent.get("farmAction").asText(), sent.toString());
		JsonNode data = sent.at("/serverMessage/data");
		assertEquals(1, data.get("serverNumber").asInt());
		assertEquals("5", data.get("comPort").textValue());
		// asBoolean(true) falls back to true, so the check fails if enabled is missing, not only
		// if it is true.
		assertEquals(false, data.get("enabled").asBoolean(true));
		assertEquals(3, data.get("lastStation").asInt());
		assertEquals("9600", data.at("/properties/baud").asText());

		mark = Program.mark();
		// The patch gives only an id and a port; the message has an empty properties object and
		// leaves enabled and firstStation out.
		call("PATCH", "/rest/servers/1", Map.of("id", "1", "connection", Map.of("comPort", 8)));
		data = Program.awaitSent("FarmUpdate", mark).at("/serverMessage/data");
		assertEquals("8", data.get("comPort").textValue());
		assertEquals("{}", data.get("properties").toString());
		assertTrue(!data.has("enabled") && !data.has("firstStation"), data.toString());
	}

	// J35: save without payload or number is an error; other rejections answer success but send nothing
	@Test
	void j35RejectsSilentlyWhatItCannotSend() throws Exception
	{
		assertEquals("Missing payload", call("POST", "/rest/servers/save", Map.of()).json().get("message").asText());
		assertEquals("Missing serverNumber", call("POST", "/rest/servers/save", Map.of("enabled", true)).json().get("message").asText());
		int mark = Program.mark();
		Map<String, Object> port = Map.of("comPort", 5);
		// firstStation 4 above lastStation 2, and the unknown server 9, are refused without a
		// message yet still answer success.
		assertEquals("success", call("POST", "/rest/servers/save", Map.of("id", 1, "firstStation", 4, "lastStation", 2, "connection", port)).json().get("status").asText());
		assertEquals("success", call("POST", "/rest/servers/save", Map.of("id", 9, "connection", port)).json().get("status").asText());
		// no comPort given and none on the server
		assertEquals("success", call("POST", "/rest/servers/save", Map.of("id", "1", "enabled", true)).json().get("status").asText());
		// A negative port and a non-numeric server number are refused the same silent way.
		call("PATCH", "/rest/servers/1", Map.of("connection", Map.of("comPort", -1)));
		call("PATCH", "/rest/servers/x", Map.of("connection", port));
		// No message is expected, so there is nothing to await; the sleep lets any stray send
		// arrive before the empty check.
		Thread.sleep(200);
		assertTrue(Program.sentTo("FarmUpdate", mark).isEmpty(), Program.sentTo("FarmUpdate", mark).toString());
	}

	// J36: start and stop send SetServerStatusAction on the server's COM port; nothing without a port
	@Test
	void j36StartAndStopSendTheServerStatus() throws Exception
	{
		int mark = Program.mark();
		// Before a port is set, start on server 1 and stop on the unknown server 9 both send
		// nothing.
		call("POST", "/rest/servers/1/start", null);
		call("POST", "/rest/servers/9/stop", null);
		Thread.sleep(200);
		assertTrue(Program.sentTo("FarmUpdate", mark).isEmpty());
		// The port is set in the database and cleared in finally, so the other tests see the
		// server with no port.
		setComPort(4);
		try
		{
			for (String action : new String[]{"start", "stop"})
			{
				mark = Program.mark();
				call("POST", "/rest/servers/1/" + action, null);
				JsonNode sent = Program.awaitSent("FarmUpdate", mark);
				assertEquals("SetServerStatusAction", sent.get("farmAction").asText());
				JsonNode data = sent.at("/serverMessage/data");
				assertEquals("4", data.get("comPort").textValue());
				assertEquals(action.equals("start"), data.get("enabled").asBoolean());
				// start maps to enabled true with status Opening, and stop maps to false with
				// Offline.
				assertEquals(action.equals("start") ? "Opening" : "Offline", data.get("comPortStatus").asText());
			}
		}
		finally
		{
			setComPort(null);
		}
	}

	// J38: the farm's staff
	@Test
	void j38ListsTheFarmsStaff() throws Exception
	{
		JsonNode staff = call("GET", "/rest/staff", null).json();
		JsonNode thandi = null;
		for (JsonNode member : staff)
		{
			// The member is matched by id rather than by position, since the list can hold other
			// staff.
			if (Seed.staff.getId().toString().equals(member.get("id").asText()))
			{
				thandi = member;
			}
		}
		assertTrue(thandi != null, staff.toString());
		assertEquals(7, thandi.get("staffId").asInt());
		assertEquals("Mokoena", thandi.get("lastName").asText());
		Seed.configure(false);
		try
		{
			// Without the settings the staff list is an empty array.
			assertEquals("[]", call("GET", "/rest/staff", null).body());
		}
		finally
		{
			Seed.configure(true);
		}
	}

	// J39: saving staff sends CreateStaff with the staff member as data
	@Test
	void j39SaveStaffSendsCreateStaff() throws Exception
	{
		int mark = Program.mark();
		// Only the farm id sits in the message envelope; the staff fields go under data.
		JsonNode reply = call("POST", "/rest/staff/save", Map.of("staffId", 8, "firstName", "Sipho", "lastName", "Dlamini")).json();
		assertEquals("success", reply.get("status").asText(), reply.toString());
		JsonNode sent = Program.awaitSent("CreateStaff", mark);
		assertEquals(Seed.farm.getId().toString(), sent.get("farmId").asText());
		assertEquals(8, sent.at("/data/staffId").asInt(), sent.toString());
		assertEquals("Sipho", sent.at("/data/firstName").asText());
	}

	// J39: no body, no settings
	@Test
	void j39RejectsMissingStaffAndSettings() throws Exception
	{
		int mark = Program.mark();
		// A null body is refused with its own message.
		assertEquals("No staff data provided", call("POST", "/rest/staff/save", null).json().get("message").asText());
		Seed.configure(false);
		try
		{
			// With a body but no settings, the reply names the missing farm or packing shed and
			// nothing is sent.
			assertEquals("System farm or packing shed not configured", call("POST", "/rest/staff/save", Map.of("staffId", 9)).json().get("message").asText());
		}
		finally
		{
			Seed.configure(true);
		}
		assertTrue(Program.sentTo("CreateStaff", mark).isEmpty());
	}
}
