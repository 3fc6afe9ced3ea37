/*
 * Tests the farm's cultivar, watering and watering-system-name REST endpoints against the seeded
 * farm. Each test calls the endpoints through Program and often checks the stored entity directly
 * with Program.db. List replies are read through names, which accepts both plain strings and
 * objects with a name field. Several tests switch the system settings off with
 * Seed.configure(false) to check the empty or rejected replies, then restore them in finally,
 * because the whole run shares that configuration.
 */
package za.co.seltavia.web.assist;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import za.co.uweassist.client.farms.Cultivar;
import za.co.uweassist.client.farms.Farm;
import za.co.uweassist.client.farms.Watering;
import za.co.uweassist.client.packinstruction.Block;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * REST J48-J53: the farm's cultivars, waterings and watering-system names
 */
@SuppressWarnings({"rawtypes", "unchecked"})
class RestCultivarsWateringTest
{
	// Makes sure the seed rows exist; the tests expect the seeded cultivar Navel and watering Drip
	// in the lists.
	@BeforeAll
	static void seed() throws Exception
	{
		Seed.ensure();
	}

	private static Farm farm()
	{
		return Program.db(s -> s.find(Farm.class, Seed.farm.getId()));
	}

	// Text nodes are taken as they are. Any other node must have a name field, or get returns null
	// and the asText call throws.
	private static List<String> names(JsonNode list)
	{
		List<String> names = new ArrayList<>();
		list.forEach(item -> names.add(item.isTextual() ? item.asText() : item.get("name").asText()));
		return names;
	}

	// J48: the farm's cultivars
	@Test
	void j48ListsTheFarmsCultivars() throws Exception
	{
		JsonNode cultivars = Program.ok("GET", "/rest/cultivars", null);
		assertTrue(names(cultivars).contains("Navel"), cultivars.toString());
		Seed.configure(false);
		try
		{
			// With settings off the list is an empty JSON array, not an error.
			assertEquals("[]", Program.ok("GET", "/rest/cultivars", null).toString());
		}
		finally
		{
			Seed.configure(true);
		}
	}

	// J49 J50: create, update and delete a cultivar of the farm
	@Test
	void j49j50CreateUpdateDeleteCultivar() throws Exception
	{
		// The new cultivar is tied to the system farm, as farmId shows.
		JsonNode created = Program.ok("POST", "/rest/cultivars", Map.of("name", "Valencia", "variety", "Late"));
		String id = created.get("id").asText();
		assertEquals(Seed.farm.getId().toString(), created.get("farmId").asText());
		// The PUT body sets only name and rootstock. The stored row is then read to confirm the
		// rename was saved and not just echoed back.
		JsonNode updated = Program.ok("PUT", "/rest/cultivars/" + id, Map.of("name", "Valencia Late", "rootstock", "Carrizo"));
		assertEquals(id, updated.get("id").asText());
		assertEquals("Carrizo", updated.get("rootstock").asText());
		Cultivar stored = Program.db(s -> s.find(Cultivar.class, UUID.fromString(id)));
		assertEquals("Valencia Late", stored.getName());
		assertTrue(names(Program.ok("GET", "/rest/cultivars", null)).contains("Valencia Late"));

		// After a successful delete, both the database and the list lose the cultivar.
		assertEquals("success", Program.ok("DELETE", "/rest/cultivars/" + id, null).get("status").asText());
		assertNull(Program.db(s -> s.find(Cultivar.class, UUID.fromString(id))));
		assertFalse(names(Program.ok("GET", "/rest/cultivars", null)).contains("Valencia Late"));
	}

	// J49 J50: missing settings, bad and unknown ids, blank names
	@Test
	void j49j50RejectBadRequests() throws Exception
	{
		// An unknown id is not an HTTP error; the reply carries a message instead.
		assertEquals("Cultivar is referenced or cannot be deleted", Program.ok("DELETE", "/rest/cultivars/" + UUID.randomUUID(), null).get("message").asText());
		// A non-UUID path id fails the call with 500, unlike an unknown UUID.
		assertEquals(500, Program.http("DELETE", "/rest/cultivars/bad", null).status());
		assertEquals(500, Program.http("PUT", "/rest/cultivars/bad", Map.of("name", "X")).status());
		assertEquals(400, Program.http("POST", "/rest/cultivars", Map.of("name", " ")).status());
		// A well-formed but unknown id on update gives 404.
		assertEquals(404, Program.http("PUT", "/rest/cultivars/" + UUID.randomUUID(), Map.of("name", "X")).status());
		Seed.configure(false);
		try
		{
			assertEquals(400, Program.http("POST", "/rest/cultivars", Map.of("name", "X")).status());
			// Settings are checked before the id, so even a real cultivar id gets the system-farm
			// message.
			assertEquals("System farm not configured", Program.ok("DELETE", "/rest/cultivars/" + Seed.cultivar.getId(), null).get("message").asText());
		}
		finally
		{
			Seed.configure(true);
		}
		// Confirms the seed cultivar is still listed once the settings are back.
		assertTrue(names(Program.ok("GET", "/rest/cultivars", null)).contains("Navel"));
	}

	// J51: the farm's waterings
	@Test
	void j51ListsTheFarmsWaterings() throws Exception
	{
		JsonNode waterings = Program.ok("GET", "/rest/waterings", null);
		assertTrue(names(waterings).contains("Drip"), waterings.toString());
		Seed.configure(false);
		try
		{
			assertEquals("[]", Program.ok("GET", "/rest/waterings", null).toString());
		}
		finally
		{
			Seed.configure(true);
		}
	}

	// J52: create a watering, then update it by id (an unknown id creates)
	@Test
	void j52CreateAndUpdateWatering() throws Exception
	{
		// The name is trimmed and active defaults to true.
		JsonNode created = Program.ok("POST", "/rest/waterings", Map.of("name", "  Micro  ", "notes", "rows 1-4"));
		assertEquals("Micro", created.get("name").asText());
		assertTrue(created.get("active").asBoolean());
		String id = created.get("id").asText();
		// A PUT carrying only active keeps the stored name and notes.
		JsonNode updated = Program.ok("PUT", "/rest/waterings/" + id, Map.of("active", false));
		assertEquals("Micro", updated.get("name").asText());
		assertFalse(updated.get("active").asBoolean());
		Watering stored = Program.db(s -> s.find(Watering.class, UUID.fromString(id)));
		assertEquals(Boolean.FALSE, stored.getActive());
		assertEquals("rows 1-4", stored.getNotes());

		UUID fresh = UUID.randomUUID();
		// A PUT to an id with no watering creates one under that name.
		assertEquals("Flood", Program.ok("PUT", "/rest/waterings/" + fresh, Map.of("name", "Flood")).get("name").asText());
		assertTrue(names(Program.ok("GET", "/rest/waterings", null)).containsAll(List.of("Micro", "Flood")));
	}

	// J52: blank name, bad id, missing settings
	@Test
	void j52RejectsBadRequests() throws Exception
	{
		assertEquals(400, Program.http("POST", "/rest/waterings", Map.of("name", " ")).status());
		assertEquals(400, Program.http("PUT", "/rest/waterings/bad", Map.of("name", "X")).status());
		Seed.configure(false);
		try
		{
			assertEquals(400, Program.http("POST", "/rest/waterings", Map.of("name", "X")).status());
			assertEquals(400, Program.http("PUT", "/rest/waterings/" + UUID.randomUUID(), Map.of("name", "X")).status());
		}
		finally
		{
			Seed.configure(true);
		}
	}

	// J53: add, rename and remove watering-system names; a renamed system is renamed on its blocks
	@Test
	void j53ManagesWateringSystemNames() throws Exception
	{
		// A block using the watering system Pivot is added to the farm's blocks and flushed in one
		// database call, so the rename below has a block to update.
		Block block = new Block();
		block.setName("Block P");
		block.setBlockNumber("P1");
		block.setFileNumber(91);
		block.setWateringSystem("Pivot");
		Program.db(s -> s.find(Farm.class, Seed.farm.getId()).chain(farm -> {
			farm.getBlocks().add(block);
			return s.flush();
		}));
		// Each call returns the full list of system names after the change.
		assertTrue(names(Program.ok("POST", "/rest/watering-systems", Map.of("name", "Pivot"))).contains("Pivot"));
		List<String> renamed = names(Program.ok("PUT", "/rest/watering-systems", Map.of("oldName", "Pivot", "newName", "Centre pivot")));
		assertTrue(renamed.contains("Centre pivot") && !renamed.contains("Pivot"), renamed.toString());
		// Reading the block back shows the rename reached it.
		assertEquals("Centre pivot", Program.db(s -> s.find(Block.class, block.getId())).getWateringSystem());
		assertEquals(renamed, names(Program.ok("GET", "/rest/watering-systems", null)));
		List<String> removed = names(Program.ok("DELETE", "/rest/watering-systems?name=Centre%20pivot", null));
		assertFalse(removed.contains("Centre pivot"), removed.toString());
		// Removing one name leaves the others, such as Drip, in place.
		assertTrue(removed.contains("Drip"));
		assertFalse(names(Program.ok("GET", "/rest/waterings", null)).contains("Centre pivot"));
	}

	// J53: blank and unknown names, missing settings
	@Test
	void j53RejectsBadNames() throws Exception
	{
		// Removing an unknown name returns an empty array, not the remaining names.
		assertEquals("[]", Program.ok("DELETE", "/rest/watering-systems?name=Nothing", null).toString());
		assertEquals(400, Program.http("POST", "/rest/watering-systems", Map.of("name", " ")).status());
		// Renaming a name that does not exist gives 404.
		assertEquals(404, Program.http("PUT", "/rest/watering-systems", Map.of("oldName", "Nothing", "newName", "X")).status());
		Seed.configure(false);
		try
		{
			assertEquals("[]", Program.ok("GET", "/rest/watering-systems", null).toString());
			// With settings off, even Drip cannot be removed and an empty array comes back.
			assertEquals("[]", Program.ok("DELETE", "/rest/watering-systems?name=Drip", null).toString());
			assertEquals(400, Program.http("POST", "/rest/watering-systems", Map.of("name", "X")).status());
			assertEquals(400, Program.http("PUT", "/rest/watering-systems", Map.of("oldName", "Drip", "newName", "X")).status());
		}
		finally
		{
			Seed.configure(true);
		}
		assertTrue(names(Program.ok("GET", "/rest/watering-systems", null)).contains("Drip"));
	}
}
