package za.co.seltavia.web.assist;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SmokeTest
{
	@BeforeAll
	static void seed() throws Exception
	{
		Seed.ensure();
	}

	@Test
	void blocksListTheFarmsBlocks() throws Exception
	{
		Program.Reply reply = Program.http("GET", "/rest/blocks", null);
		assertEquals(200, reply.status(), reply.body());
		assertEquals("A1", reply.json().get(0).get("blockNumber").asText(), reply.body());
	}

	@Test
	void appServiceAnswersTheSystemIds() throws Exception
	{
		try (Program.Socket socket = new Program.Socket())
		{
			JsonNode reply = socket.call(Map.of("dataService", "appService"));
			assertTrue(reply.toString().contains(Seed.farm.getId().toString()), reply.toString());
		}
	}

	@Test
	void homePageOpens() throws Exception
	{
		Program.Reply reply = Program.http("GET", "/", null);
		assertEquals(200, reply.status());
		assertTrue(reply.body().contains("router-outlet"), reply.body().substring(0, 200));
	}
}
