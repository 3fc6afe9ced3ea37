/*
 * Tests the REST endpoints for material categories and materials, monitors and their dashboards,
 * and pack instructions on the seeded farm and shed. Tests that publish messages take Program.mark
 * first, then wait for later messages with awaitSent or count them with sentTo. named finds an
 * item in a list reply by a text field. Rejection tests switch settings off with
 * Seed.configure(false), or point SYSTEM_FARM_ID at an unknown farm. They restore through
 * Seed.configure(true) in finally, because every test shares that state.
 */
package za.co.seltavia.web.assist;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import za.co.uweassist.client.materials.Material;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Material categories and materials, monitors, pack instructions (J18-J27)
 */
class RestMaterialsMonitorsInstructionsTest
{
	@BeforeAll
	static void seed() throws Exception
	{
		Seed.ensure();
	}

	/**
	 * Linear scan. path yields empty text for a missing field, so items without the field are
	 * skipped instead of failing, and null means no match.
	 */
	private static JsonNode named(JsonNode list, String field, String value)
	{
		for (JsonNode item : list)
		{
			if (value.equals(item.path(field).asText()))
			{
				return item;
			}
		}
		return null;
	}

	@Test
	void j18j19CreateAndListMaterialCategories() throws Exception
	{
		JsonNode created = Program.ok("POST", "/rest/material-categories", Map.of("name", "bags"));
		assertEquals("success", created.get("status").asText(), created.toString());
		UUID id = UUID.fromString(created.get("id").asText());
		// an existing name gives its id again
		assertEquals(id.toString(), Program.ok("POST", "/rest/material-categories", Map.of("name", "bags")).get("id").asText());
		JsonNode names = Program.ok("GET", "/rest/material-categories");
		// The GET returns plain name strings, converted here to a Java list.
		List<String> list = Program.JSON.convertValue(names, List.class);
		// Plain String order would put "Boxes" before "bags" because capitals sort first, so the
		// test expects an order that ignores case.
		assertTrue(list.indexOf("bags") >= 0 && list.indexOf("bags") < list.indexOf("Boxes"), names.toString());
		// Exactly one "bags", so the second POST added no duplicate.
		assertEquals(1, list.stream().filter("bags"::equals).count());
	}

	@Test
	void j19CategoryRejections() throws Exception
	{
		assertEquals("Missing category name", Program.ok("POST", "/rest/material-categories", Map.of("name", " ")).get("message").asText());
		Seed.configure(false);
		try
		{
			// J18 J20: nothing listed without a system farm
			assertEquals("Missing category name", Program.ok("POST", "/rest/material-categories", Map.of()).get("message").asText());
			// Once a name is given the farm check answers; with an empty body, the name check
			// answered first.
			assertEquals("System farm not configured", Program.ok("POST", "/rest/material-categories", Map.of("name", "x")).get("message").asText());
			assertEquals(0, Program.ok("GET", "/rest/material-categories").size());
			assertEquals(0, Program.ok("GET", "/rest/materials").size());
		}
		finally
		{
			Seed.configure(true);
		}
	}

	@Test
	void j20ListsTheFarmsMaterials() throws Exception
	{
		JsonNode material = named(Program.ok("GET", "/rest/materials"), "name", "Material 1");
		assertNotNull(material);
		// The material's category comes back as materialCategoryId.
		assertEquals(Seed.material.getCategory().getId().toString(), material.get("materialCategoryId").asText());
	}

	@Test
	void j21CreatesAMaterialFromAnImage() throws Exception
	{
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A 40 by 30 all-black JPEG drawn in memory serves as the image; only its encoded bytes
		// are used.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		int mark = Program.mark();
		JsonNode reply = Program.ok("POST", "/rest/materials-with-image",
		                      Map.of("fileName", "box.jpg", "data", Base64.getEncoder().encodeToString(jpeg.toByteArray())));
		assertEquals("success", reply.get("status").asText(), reply.toString());
		UUID id = UUID.fromString(reply.get("id").asText());
		// The new material is announced as a FarmUpdate with action AddMaterialImage, carrying the
		// image again as base64.
		JsonNode sent = Program.awaitSent("FarmUpdate", mark);
		assertEquals("AddMaterialImage", sent.get("farmAction").asText(), sent.toString());
		JsonNode data = sent.get("serverMessage").get("data");
		assertEquals("Default Category", data.get("materialCategoryName").asText());
		assertEquals(id.toString(), data.get("material").get("id").asText());
		assertTrue(data.get("fileName").asText().endsWith(".jpg"));
		assertTrue(Base64.getDecoder().decode(data.get("imageData").asText()).length > 0);
		Material stored = Program.db(s -> s.find(Material.class, id));
		// The server names the material itself and files it under Default Category, which then
		// shows up in the category list.
		assertTrue(stored.getName().startsWith("Material "), stored.getName());
		assertEquals("Default Category", stored.getCategory().getName());
		assertNotNull(stored.getImages());
		assertTrue(Program.ok("GET", "/rest/material-categories").toString().contains("Default Category"));
	}

	@Test
	void j21MaterialRejections() throws Exception
	{
		assertEquals("Missing fileName or data (base64)", Program.ok("POST", "/rest/materials-with-image", Map.of("fileName", "a.jpg")).get("message").asText());
		// "***" is not valid base64, so the call returns status error.
		assertEquals("error", Program.ok("POST", "/rest/materials-with-image", Map.of("fileName", "a.jpg", "data", "***")).get("status").asText());
		// Creating a plain material without an image is refused.
		assertTrue(Program.ok("POST", "/rest/materials", Map.of("name", "x")).get("message").asText().contains("requires a validated image"));
	}

	@Test
	void j22ListsTheShedsMonitors() throws Exception
	{
		JsonNode monitor = named(Program.ok("GET", "/rest/monitors"), "monitorName", "Monitor 1");
		assertNotNull(monitor);
		assertEquals(1, monitor.get("monitorNumber").asInt());
		assertEquals("#0000ff", monitor.get("slideshow").get(0).get("packedColour").asText());
		assertEquals("Scales", monitor.get("slideshow").get(0).get("type").asText());
	}

	@Test
	void j23StartAndStopAllDashboards() throws Exception
	{
		int mark = Program.mark();
		assertEquals("success", Program.ok("POST", "/rest/monitors/start", null).get("status").asText());
		assertEquals(Seed.shed.getId().toString(), Program.awaitSent("StartAllMonitorsEventListener", mark).get("packshedId").asText());
		assertEquals("success", Program.ok("POST", "/rest/monitors/stop", null).get("status").asText());
		assertEquals(Seed.farm.getId().toString(), Program.awaitSent("StopAllDashboardsListener", mark).get("farmId").asText());
	}

	@Test
	void j24SaveMonitorsRenumbersSlidesAndSendsUpdateMonitors() throws Exception
	{
		int mark = Program.mark();
		// Slide orders 7 and 9 are sent, and the published monitor must renumber them 1 and 2 by
		// position and give each slide an id.
		List<Map<String, Object>> monitors = List.of(Map.of("monitorNumber", 2, "monitorName", "Wall", "monitorXWidth", 1920,
		                                                     "slideshow", List.of(Map.of("order", 7, "packedColour", "#111111", "type", "Barcode", "interval", 5000),
		                                                                          Map.of("order", 9, "packedColour", "#222222"))));
		assertEquals("success", Program.ok("POST", "/rest/monitors/save", monitors).get("status").asText());
		JsonNode sent = Program.awaitSent("FarmUpdate", mark);
		assertEquals("UpdateMonitorsAction", sent.get("farmAction").asText());
		JsonNode monitor = sent.get("serverMessage").get("data").get("monitors").get(0);
		assertEquals("Wall", monitor.get("monitorName").asText(), monitor.toString());
		assertEquals(1920, monitor.get("monitorXWidth").asInt(), monitor.toString());
		assertEquals("Barcode", monitor.at("/slideshow/0/type").asText(), monitor.toString());
		assertEquals(5000, monitor.at("/slideshow/0/interval").asInt(), monitor.toString());
		JsonNode slides = monitor.get("slideshow");
		assertEquals(2, slides.size());
		for (JsonNode slide : slides)
		{
			assertNotNull(slide.get("id").textValue(), slide.toString());
			// The #111111 slide came first, so it becomes order 1 and the other becomes order 2.
			assertEquals("#111111".equals(slide.get("packedColour").asText()) ? 1 : 2, slide.get("order").asInt());
		}
		// no body still sends an empty list
		mark = Program.mark();
		assertEquals("success", Program.ok("POST", "/rest/monitors/save", null).get("status").asText());
		assertEquals(0, Program.awaitSent("FarmUpdate", mark).get("serverMessage").get("data").get("monitors").size());
	}

	@Test
	void monitorsWithoutSystemFarm() throws Exception
	{
		// The mark is taken before settings go off, so the checks after finally cover every call.
		int mark = Program.mark();
		Seed.configure(false);
		try
		{
			// J22 J23 J24
			assertEquals(0, Program.ok("GET", "/rest/monitors").size());
			assertEquals("error", Program.ok("POST", "/rest/monitors/start", null).get("status").asText());
			assertEquals("error", Program.ok("POST", "/rest/monitors/stop", null).get("status").asText());
			assertEquals("error", Program.ok("POST", "/rest/monitors/save", List.of()).get("status").asText());
		}
		finally
		{
			Seed.configure(true);
		}
		// None of the failed start and save calls published anything.
		assertEquals(0, Program.sentTo("StartAllMonitorsEventListener", mark).size());
		assertEquals(0, Program.sentTo("FarmUpdate", mark).size());
	}

	@Test
	void j25ListsLiveInstructionsWithMissingGraders() throws Exception
	{
		JsonNode instruction = named(Program.ok("GET", "/rest/instructions"), "name", "PI 1");
		assertNotNull(instruction);
		assertEquals("1", instruction.get("fileNumber").asText());
		assertEquals("Material 1", instruction.get("image1").get("name").asText());
		assertTrue(instruction.get("missingGraders").asInt() > 0, instruction.toString());
	}

	@Test
	void j26SaveCreatesThenUpdatesAnInstruction() throws Exception
	{
		int mark = Program.mark();
		// The body has no id, so the save creates the instruction and publishes
		// AddPackInstructionAction.
		JsonNode reply = Program.ok("POST", "/rest/instructions/save", Map.of("name", "PI T1", "unitWeight", 4.5));
		assertEquals("success", reply.get("status").asText(), reply.toString());
		JsonNode sent = Program.awaitSent("FarmUpdate", mark);
		assertEquals("AddPackInstructionAction", sent.get("farmAction").asText());
		assertEquals("PI T1", sent.get("serverMessage").get("data").get("packInstruction").get("name").asText());
		JsonNode created = named(Program.ok("GET", "/rest/instructions"), "name", "PI T1");
		assertNotNull(created);
		// The new instruction gets a file number above 1, the number the seed instruction holds.
		assertTrue(Integer.parseInt(created.get("fileNumber").asText()) > 1, created.toString());
		// Sending the id back with a new name updates that instruction in place, so the old name
		// drops out of the list.
		Map<String, Object> update = Map.of("id", created.get("id").asText(), "name", "PI T1 renamed", "fileNumber", created.get("fileNumber").asText());
		assertEquals("success", Program.ok("POST", "/rest/instructions/save", update).get("status").asText());
		JsonNode instructions = Program.ok("GET", "/rest/instructions");
		assertNotNull(named(instructions, "name", "PI T1 renamed"), instructions.toString());
		assertEquals(null, named(instructions, "name", "PI T1"));
	}

	@Test
	void j27DeleteSendsOneActionPerSelectedInstructionWithId() throws Exception
	{
		int mark = Program.mark();
		// The second entry has no id and is skipped, so only one delete action is expected.
		JsonNode reply = Program.ok("POST", "/rest/instructions/delete", List.of(Map.of("id", Seed.instruction.getId().toString()), Map.of("name", "no id")));
		assertEquals("success", reply.get("status").asText(), reply.toString());
		JsonNode sent = Program.awaitSent("FarmUpdate", mark);
		assertEquals("DeletePackInstructionAction", sent.get("farmAction").asText());
		assertEquals(Seed.instruction.getId().toString(), sent.get("serverMessage").get("data").get("packInstructionId").asText());
		// The 200 ms wait lets any second message arrive before the count below.
		Thread.sleep(200);
		assertEquals(1, Program.sentTo("FarmUpdate", mark).size());
	}

	@Test
	void instructionRejections() throws Exception
	{
		// J26 J27
		assertEquals("Missing payload", Program.ok("POST", "/rest/instructions/save", null).get("message").asText());
		assertEquals("No instructions selected", Program.ok("POST", "/rest/instructions/delete", List.of()).get("message").asText());
		Seed.configure(false);
		try
		{
			// With settings off the instruction list is empty.
			assertEquals(0, Program.ok("GET", "/rest/instructions").size());
			assertEquals("System farm not configured", Program.ok("POST", "/rest/instructions/save", Map.of("name", "x")).get("message").asText());
			assertEquals("System farm not configured", Program.ok("POST", "/rest/instructions/delete", List.of(Map.of("id", UUID.randomUUID().toString()))).get("message").asText());
		}
		finally
		{
			Seed.configure(true);
		}
	}

	@Test
	void unknownSystemFarm() throws Exception
	{
		int mark = Program.mark();
		// Points the system farm at an id with no farm behind it, a different case from having no
		// setting at all.
		System.setProperty("SYSTEM_FARM_ID", UUID.randomUUID().toString());
		try
		{
			// J22 J24 J25 J26 J27
			assertEquals(0, Program.ok("GET", "/rest/monitors").size());
			assertEquals(0, Program.ok("GET", "/rest/instructions").size());
			// An unknown farm gives "Unknown farm context" instead of the not-configured message.
			assertEquals("Unknown farm context", Program.ok("POST", "/rest/monitors/save", List.of()).get("message").asText());
			assertEquals("Unknown farm context", Program.ok("POST", "/rest/instructions/save", Map.of("name", "x")).get("message").asText());
			assertEquals("Unknown farm context", Program.ok("POST", "/rest/instructions/delete", List.of(Map.of("id", UUID.randomUUID().toString()))).get("message").asText());
		}
		finally
		{
			Seed.configure(true);
		}
		// None of the failed saves and deletes sent a FarmUpdate.
		assertEquals(0, Program.sentTo("FarmUpdate", mark).size());
	}
}
