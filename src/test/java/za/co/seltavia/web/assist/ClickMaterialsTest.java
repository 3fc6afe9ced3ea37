/*
 * Checks the material click events, each of which publishes the materials attribute to one
 * event-bus address under data.selectedMaterials, together with the seeded farm id. sendsSelection
 * bundles the mark, click and awaitSent steps, and assertSeededMaterial checks the one seeded row,
 * so most tests are a single line naming the event and the address. Image deletion is the
 * exception: it sends one message per material, and the test counts those messages after a fixed
 * wait.
 */
package za.co.seltavia.web.assist;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import za.co.seltavia.web.assist.events.DeleteMaterialEvent;
import za.co.seltavia.web.assist.events.DeleteMaterialImageEvent;
import za.co.seltavia.web.assist.events.DeleteSelectedMaterialImagesEvent;
import za.co.seltavia.web.assist.events.RecompressMaterialEvent;
import za.co.seltavia.web.assist.events.ResetMaterialChecksumEvent;
import za.co.seltavia.web.assist.events.ResetSelectedMaterialsChecksumsEvent;
import za.co.seltavia.web.assist.events.SetMaterialEvent;
import za.co.seltavia.web.assist.events.SetMaterialsEvent;
import za.co.seltavia.web.assist.events.VerifyMaterialEvent;
import za.co.seltavia.web.assist.events.VerifySelectedMaterialsEvent;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static za.co.seltavia.web.assist.ClickSupport.click;
import static za.co.seltavia.web.assist.ClickSupport.failed;
import static za.co.seltavia.web.assist.ClickSupport.nothingSent;
import static za.co.seltavia.web.assist.ClickSupport.ok;

/**
 * Material clicks (J105–J110): the message each puts on the event bus with the selected materials.
 */
class ClickMaterialsTest
{
	private static String selected;

	@BeforeAll
	static void seed() throws Exception
	{
		Seed.ensure();
		// One-row selection for the seeded material; file 3 is the value that assertSeededMaterial
		// expects back.
		selected = "[{\"id\":\"" + Seed.material.getId() + "\",\"name\":\"Material 1\",\"file\":3}]";
	}

	/** Clicks the event with the selection and returns the selectedMaterials it sent to the address */
	private static JsonNode sendsSelection(Class<?> event, String address, String materials) throws Exception
	{
		int mark = Program.mark();
		ok(click(event, Map.of("materials", materials)));
		JsonNode sent = Program.awaitSent(address, mark);
		// Every material message must carry the seeded farm id; the selection node is returned for
		// the caller to inspect.
		assertEquals(Seed.farm.getId().toString(), sent.path("farmId").asText(), sent.toString());
		return sent.at("/data/selectedMaterials");
	}

	private static void assertSeededMaterial(JsonNode materials)
	{
		assertEquals(Seed.material.getId().toString(), materials.at("/0/id").asText(), materials.toString());
		// file must come back as the number 3 that was posted in selected.
		assertEquals(3, materials.at("/0/file").asInt());
	}

	@Test
	void j105UploadMaterials() throws Exception
	{
		assertSeededMaterial(sendsSelection(SetMaterialsEvent.class, "UploadAllMaterials", selected));
		// An empty selection still succeeds and publishes, with no entries in selectedMaterials.
		assertTrue(sendsSelection(SetMaterialsEvent.class, "UploadAllMaterials", "[]").isEmpty());
		// The single-row SetMaterialEvent goes to the same UploadAllMaterials address as the bulk
		// event.
		assertSeededMaterial(sendsSelection(SetMaterialEvent.class, "UploadAllMaterials", selected));
	}

	@Test
	void j105MissingOrBadSelectionFails() throws Exception
	{
		int mark = Program.mark();
		failed(click(SetMaterialsEvent.class, Map.of()));
		// "[{" is truncated JSON; neither this click nor the one above with no attribute may
		// publish.
		failed(click(SetMaterialsEvent.class, Map.of("materials", "[{")));
		nothingSent("UploadAllMaterials", mark);
	}

	@Test
	void j106VerifyMaterials() throws Exception
	{
		assertSeededMaterial(sendsSelection(VerifySelectedMaterialsEvent.class, "CheckAllMaterials", selected));
		assertSeededMaterial(sendsSelection(VerifyMaterialEvent.class, "CheckAllMaterials", selected));
	}

	@Test
	void j107ResetMaterialChecksums() throws Exception
	{
		assertSeededMaterial(sendsSelection(ResetSelectedMaterialsChecksumsEvent.class, "ResetAllMaterialChecksum", selected));
		assertSeededMaterial(sendsSelection(ResetMaterialChecksumEvent.class, "ResetAllMaterialChecksum", selected));
	}

	@Test
	void j108DeleteMaterial() throws Exception
	{
		assertSeededMaterial(sendsSelection(DeleteMaterialEvent.class, "DeleteMaterial", selected));
	}

	@Test
	void j109DeleteMaterialImagesOnePerMaterial() throws Exception
	{
		// Three rows: one with file 3, one with file 0 and one with no file field, so each file
		// case is covered once.
		String three = "[{\"id\":\"m1\",\"file\":3},{\"id\":\"m0\",\"file\":0},{\"id\":\"mx\"}]";
		int mark = Program.mark();
		ok(click(DeleteSelectedMaterialImagesEvent.class, Map.of("materials", three)));
		Program.awaitSent("DeleteMaterialImageAction", mark);
		// awaitSent returns once the first message arrives; the pause lets the remaining
		// per-material messages arrive before sentTo counts them.
		Thread.sleep(200);
		List<String> ids = Program.sentTo("DeleteMaterialImageAction", mark).stream().map(sent -> sent.at("/data/materialId").asText()).toList();
		// The selected-images event sends for m1 and mx but not for m0, whose file is 0.
		assertEquals(List.of("m1", "mx"), ids);

		mark = Program.mark();
		ok(click(DeleteMaterialImageEvent.class, Map.of("materials", three)));
		Program.awaitSent("DeleteMaterialImageAction", mark);
		Thread.sleep(200);
		ids = Program.sentTo("DeleteMaterialImageAction", mark).stream().map(sent -> sent.at("/data/materialId").asText()).toList();
		// From the same three rows, the single-image event sends only one message, for m1.
		assertEquals(List.of("m1"), ids);

		mark = Program.mark();
		ok(click(DeleteSelectedMaterialImagesEvent.class, Map.of("materials", "[]")));
		// An empty selection succeeds but sends no image deletions.
		nothingSent("DeleteMaterialImageAction", mark);
	}

	@Test
	void j110RecompressMaterial() throws Exception
	{
		assertSeededMaterial(sendsSelection(RecompressMaterialEvent.class, "RecompressMaterial", selected));
	}
}
