/*
 * Checks the REST endpoints for blocks, session bonus, dashboard config and scanners against the
 * one running program: what they answer, and which FarmUpdate or SessionUpdate messages they put
 * on the event bus. Each sending test takes Program.mark() before its request, so awaitSent and
 * sentTo see only the messages sent after it. Tests that call Seed.configure(false) restore the
 * setup with Seed.configure(true) in finally, because the program and its data are shared with the
 * tests that run after them. Every expected rejection still answers HTTP 200 and carries a status
 * or message field, since Program.ok asserts 200.
 */
package za.co.seltavia.web.assist;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import za.co.uweassist.client.farms.Farm;
import za.co.uweassist.client.packinstruction.Block;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Blocks, bonus, dashboard config and scanners (J1-J8)
 */
@SuppressWarnings({"rawtypes", "unchecked"})
class RestBlocksBonusDashboardTest
{
	@BeforeAll
	static void seed() throws Exception
	{
		// Runs before any test so that RestChartsSessionTest.report, read by sid(), names the
		// session these tests query.
		RestChartsSessionTest.reportSession();
	}

	private static String sid()
	{
		return RestChartsSessionTest.report.getId()
		                                   .toString();
	}

	// Collects the listed blocks whose fileNumber equals the given number, so a test can count how
	// many entries a file number produced in the listing.
	private static List<JsonNode> withFileNumber(JsonNode blocks, int fileNumber)
	{
		List<JsonNode> out = new ArrayList<>();
		blocks.forEach(b -> {
			if (b.get("fileNumber").asInt() == fileNumber)
			{
				out.add(b);
			}
		});
		return out;
	}

	@Test
	void j1ListsLiveBlocksOncePerFileNumberWithMissingGraders() throws Exception
	{
		Block first = new Block();
		first.setName("T1 first");
		first.setBlockNumber("T1a");
		first.setFileNumber(918);
		Block twin = new Block();
		twin.setName("T1 twin");
		twin.setBlockNumber("T1b");
		twin.setFileNumber(918);
		Block gone = new Block();
		gone.setName("Gone");
		gone.setBlockNumber("G9");
		gone.setFileNumber(919);
		gone.setDeleted(true);
		// Adds the blocks inside one transaction on the seeded farm's block collection, so they
		// are in the database before the GET below.
		Program.db(s -> s.find(Farm.class, Seed.farm.getId())
		                 .invoke(farm -> {
			                 farm.getBlocks().add(first);
			                 farm.getBlocks().add(twin);
			                 farm.getBlocks().add(gone);
		                 }));
		JsonNode blocks = Program.ok("GET", "/rest/blocks");
		// Two live blocks share file number 918, yet the listing must hold exactly one entry for
		// it. The deleted block at 919 must not be listed at all.
		assertEquals(1, withFileNumber(blocks, 918).size(), blocks.toString());
		assertEquals(0, withFileNumber(blocks, 919).size(), blocks.toString());
		// The seeded block with file number 1 is expected to report four missing graders, with a
		// first entry whose status is "Missing".
		JsonNode block = withFileNumber(blocks, 1).get(0);
		assertEquals("A1", block.get("blockNumber").asText());
		assertEquals(4, block.get("missingGraders").asInt(), block.toString());
		assertEquals("Missing", block.get("missingGraderInformation").get(0).get("status").asText());
	}

	@Test
	void j2SaveBlockSendsAddBlockToTheGraderServer() throws Exception
	{
		int mark = Program.mark();
		JsonNode reply = Program.ok("POST", "/rest/blocks/save", Map.of("name", "Block B", "blockNumber", "B2", "fileNumber", 2));
		assertEquals("success", reply.get("status").asText(), reply.toString());
		// awaitSent polls up to 100 times, 50 ms apart, so the FarmUpdate message must arrive
		// within about 5 seconds.
		JsonNode sent = Program.awaitSent("FarmUpdate", mark);
		assertEquals("AddBlock", sent.get("farmAction").asText());
		assertEquals(Seed.farm.getId().toString(), sent.get("serverMessage").get("farmId").asText());
		assertEquals(Seed.shed.getId().toString(), sent.get("serverMessage").get("packshedId").asText());
		assertEquals("B2", sent.get("serverMessage").get("data").get("block").get("blockNumber").asText());
	}

	@Test
	void j3ReadsTheSessionBonusStructure() throws Exception
	{
		JsonNode bonus = Program.ok("GET", "/rest/get-session-bonus?sessionId=" + sid());
		assertEquals(12.0, bonus.get("targetReachEKW").asDouble(), bonus.toString());
		assertEquals(5, bonus.get("topXNumber").asInt());
		assertEquals("#00ff00", bonus.get("displayConfig").get("packedColour").asText());
		JsonNode config = Program.ok("GET", "/rest/bonus-config?sessionId=" + sid());
		assertEquals("T1 Report Session", config.get("sessionName").asText(), config.toString());
		assertEquals(12.0, config.get("targetReachEKW").asDouble());
	}

	@Test
	void j3BonusForBadOrUnknownSessionsOrWithoutFarm() throws Exception
	{
		// An id that is not a UUID is not an error here: the bonus answers with a target of 0.
		assertEquals(0.0, Program.ok("GET", "/rest/get-session-bonus?sessionId=nope").get("targetReachEKW").asDouble());
		JsonNode config = Program.ok("GET", "/rest/bonus-config?sessionId=%20nope%20");
		// %20 decodes to spaces, and bonus-config echoes the raw id untrimmed as the session name;
		// an unknown UUID gives an empty name instead.
		assertEquals(" nope ", config.get("sessionName").asText(), config.toString());
		JsonNode unknown = Program.ok("GET", "/rest/get-session-bonus?sessionId=" + UUID.randomUUID());
		assertEquals(0.0, unknown.get("targetReachEKW").asDouble(), unknown.toString());
		assertEquals("", Program.ok("GET", "/rest/bonus-config?sessionId=" + UUID.randomUUID()).get("sessionName").asText());
		Seed.configure(false);
		try
		{
			JsonNode none = Program.ok("GET", "/rest/get-session-bonus?sessionId=" + sid());
			// With configure(false), displayConfig comes back as JSON null rather than the field
			// being absent, and the target is 0.
			assertTrue(none.get("displayConfig").isNull(), none.toString());
			assertEquals(0.0, none.get("targetReachEKW").asDouble());
		}
		finally
		{
			Seed.configure(true);
		}
	}

	@Test
	void j4BonusRowsPerTimesheetAndInstruction() throws Exception
	{
		JsonNode scale = Program.ok("GET", "/rest/bonus-timesheet-rows?sessionId=" + sid() + "&type=scale");
		assertEquals(1, scale.size(), scale.toString());
		JsonNode row = scale.get(0);
		assertEquals("SCALE", row.get("type").asText());
		assertEquals("005", row.get("stationName").asText());
		assertEquals("PI 1", row.get("packInstructionName").asText());
		assertEquals("7", row.get("staffNumber").asText());
		assertEquals("Thandi Mokoena", row.get("staffName").asText());
		// For the scale row, ekwCount is 10 and bonusEkw is 2.
		assertEquals(10.0, row.get("ekwCount").asDouble());
		assertEquals(2.0, row.get("bonusEkw").asDouble());
		// the type defaults to barcode
		JsonNode barcode = Program.ok("GET", "/rest/bonus-timesheet-rows?sessionId=" + sid()).get(0);
		assertEquals("BARCODE", barcode.get("type").asText());
		assertEquals(6.0, barcode.get("ekwCount").asDouble());
		// A startStation of 6 leaves no rows for this session.
		assertEquals(0, Program.ok("GET", "/rest/bonus-timesheet-rows?sessionId=" + sid() + "&startStation=6").size());
	}

	@Test
	void j4BonusRowsEmptyForBadSessionOrWithoutFarm() throws Exception
	{
		assertEquals(0, Program.ok("GET", "/rest/bonus-timesheet-rows?sessionId=nope").size());
		assertEquals(0, Program.ok("GET", "/rest/bonus-timesheet-rows?sessionId=" + UUID.randomUUID()).size());
		Seed.configure(false);
		try
		{
			assertEquals(0, Program.ok("GET", "/rest/bonus-timesheet-rows?sessionId=" + sid()).size());
		}
		finally
		{
			Seed.configure(true);
		}
	}

	@Test
	void j5SaveBonusSendsSetSessionBonus() throws Exception
	{
		int mark = Program.mark();
		// The body becomes the bonus, so its targetReachEKW of 15.5 must come back in data.bonus
		// of the SessionUpdate message.
		JsonNode reply = Program.ok("POST", "/rest/set-session-bonus?sessionId=" + sid(), Map.of("targetReachEKW", 15.5, "showWaste", true));
		assertEquals("success", reply.get("status").asText(), reply.toString());
		JsonNode sent = Program.awaitSent("SessionUpdate", mark);
		assertEquals("SetSessionBonusAction", sent.get("sessionAction").asText(), sent.toString());
		JsonNode message = sent.get("serverMessage");
		assertEquals(sid(), message.get("packingSessionId").asText());
		assertEquals(Seed.farm.getId().toString(), message.get("farmId").asText());
		assertEquals(15.5, message.get("data").get("bonus").get("targetReachEKW").asDouble());
	}

	@Test
	void j5SaveBonusRejections() throws Exception
	{
		int mark = Program.mark();
		// The invalid id, the missing body (sent with no body) and the unknown session each get
		// their own message.
		assertEquals("Invalid sessionId", Program.ok("POST", "/rest/set-session-bonus?sessionId=nope", Map.of()).get("message").asText());
		assertEquals("Missing bonus payload", Program.ok("POST", "/rest/set-session-bonus?sessionId=" + sid(), null).get("message").asText());
		assertEquals("Unknown farm or session", Program.ok("POST", "/rest/set-session-bonus?sessionId=" + UUID.randomUUID(), Map.of()).get("message").asText());
		Seed.configure(false);
		try
		{
			assertEquals("error", Program.ok("POST", "/rest/set-session-bonus?sessionId=" + sid(), Map.of()).get("status").asText());
		}
		finally
		{
			Seed.configure(true);
		}
		// None of the rejected requests above may have sent a SessionUpdate message since the
		// mark.
		assertEquals(0, Program.sentTo("SessionUpdate", mark).size());
	}

	@Test
	void j6DashboardConfigOfAMonitorSlideOrTheShedDefault() throws Exception
	{
		// The monitor can be given as the number 1, as the name "monitor 1", or by its id; with
		// the slides shown, each resolves to the seeded slide colour #0000ff.
		assertEquals("#0000ff", Program.ok("GET", "/rest/dashboard-config?monitor=1&slide=1").get("packedColour").asText());
		assertEquals("#0000ff", Program.ok("GET", "/rest/dashboard-config?monitor=monitor%201").get("packedColour").asText());
		assertEquals("#0000ff", Program.ok("GET", "/rest/dashboard-config?monitor=" + Seed.monitor.getId() + "&slide=0").get("packedColour").asText());
		// an unknown monitor, a slide past the end or no monitor: the shed default
		assertEquals("#00ff00", Program.ok("GET", "/rest/dashboard-config?monitor=99&slide=1").get("packedColour").asText());
		assertEquals("#00ff00", Program.ok("GET", "/rest/dashboard-config?monitor=1&slide=5").get("packedColour").asText());
		assertEquals("#00ff00", Program.ok("GET", "/rest/dashboard-config").get("packedColour").asText());
		Seed.configure(false);
		try
		{
			// With configure(false) there is no default to fall back on, so packedColour is JSON
			// null.
			assertTrue(Program.ok("GET", "/rest/dashboard-config?monitor=1").get("packedColour").isNull());
		}
		finally
		{
			Seed.configure(true);
		}
	}

	@Test
	void j7SaveDashboardConfigSendsDashboardConfigAction() throws Exception
	{
		int mark = Program.mark();
		JsonNode reply = Program.ok("POST", "/rest/save-dashboard-config", Map.of("packedColour", "#123456", "startStation", 2));
		// This endpoint answers "ok" where the other save endpoints answer "success".
		assertEquals("ok", reply.get("status").asText(), reply.toString());
		JsonNode sent = Program.awaitSent("FarmUpdate", mark);
		assertEquals("DashboardConfigAction", sent.get("farmAction").asText());
		assertEquals("#123456", sent.get("serverMessage").get("data").get("packedColour").asText());
		assertEquals(2, sent.get("serverMessage").get("data").get("startStation").asInt());
		assertEquals("Missing config payload", Program.ok("POST", "/rest/save-dashboard-config", null).get("message").asText());
		Seed.configure(false);
		try
		{
			assertEquals("error", Program.ok("POST", "/rest/save-dashboard-config", Map.of()).get("status").asText());
		}
		finally
		{
			Seed.configure(true);
		}
	}

	@Test
	void j8AddScannerSendsAddScannerAction() throws Exception
	{
		int mark = Program.mark();
		JsonNode reply = Program.ok("POST", "/rest/scanners/add", Map.of("comPort", " 7 ", "flow", "in"));
		assertEquals("success", reply.get("status").asText(), reply.toString());
		JsonNode sent = Program.awaitSent("FarmUpdate", mark);
		assertEquals("AddScannerAction", sent.get("farmAction").asText());
		// The string " 7 " is trimmed and stored as the number 7, and the scanner is carried as a
		// JSON string in the message's properties.
		assertEquals("{\"comPort\":7,\"flow\":\"in\"}", sent.get("properties").get("scanner").asText());
		assertEquals("Missing comPort", Program.ok("POST", "/rest/scanners/add", Map.of("flow", "in")).get("message").asText());
		// A value sent as the number 5.0 is rejected as an invalid comPort.
		assertEquals("Invalid comPort", Program.ok("POST", "/rest/scanners/add", Map.of("comPort", 5.0)).get("message").asText());
	}

	@Test
	void blocksAndScannersWithoutSystemFarm() throws Exception
	{
		Seed.configure(false);
		try
		{
			// J1 J2 J8: nothing listed; the configuration is checked before the body
			assertEquals(0, Program.ok("GET", "/rest/blocks").size());
			// With a null body, the answer is still the configuration message, which shows that
			// the configuration check comes first.
			assertEquals("System farm or packing shed not configured", Program.ok("POST", "/rest/blocks/save", null).get("message").asText());
			assertEquals("System farm or packing shed not configured", Program.ok("POST", "/rest/scanners/add", Map.of()).get("message").asText());
		}
		finally
		{
			Seed.configure(true);
		}
		// Once the setup is restored, the same null body reaches the body check instead.
		assertEquals("No block data provided", Program.ok("POST", "/rest/blocks/save", null).get("message").asText());
	}

	@Test
	void unknownSystemFarm() throws Exception
	{
		// Setting the property while the program runs changes the answers below, so the tests rely
		// on the farm id being read on each request.
		System.setProperty("SYSTEM_FARM_ID", UUID.randomUUID().toString());
		try
		{
			// J1 J5 J7
			assertEquals(0, Program.ok("GET", "/rest/blocks").size());
			assertEquals("Unknown farm or session", Program.ok("POST", "/rest/set-session-bonus?sessionId=" + sid(), Map.of()).get("message").asText());
			// The dashboard save names only the farm in its rejection, while the bonus save names
			// the farm or the session.
			assertEquals("Unknown farm", Program.ok("POST", "/rest/save-dashboard-config", Map.of()).get("message").asText());
		}
		finally
		{
			// Restores through Seed.configure(true), as the other tests do.
			Seed.configure(true);
		}
	}
}
