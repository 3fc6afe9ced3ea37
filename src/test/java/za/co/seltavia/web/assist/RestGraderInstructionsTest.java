/*
 * Tests the endpoints that send pack-instruction commands to chosen graders and record which
 * graders hold an instruction. Each sending test takes a Program.mark first and then looks only at
 * messages sent after it. It either waits for one with awaitSent or lists them with sentTo to show
 * nothing went out. The mark-graders test adds a new instruction to the farm and reads back the
 * checksums stored on it.
 */
package za.co.seltavia.web.assist;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import za.co.uweassist.client.farms.Farm;
import za.co.uweassist.client.packinstruction.PackInstruction;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * REST J28-J30: instruction commands aimed at chosen graders
 */
@SuppressWarnings({"rawtypes", "unchecked"})
class RestGraderInstructionsTest
{
	@BeforeAll
	static void seed() throws Exception
	{
		Seed.ensure();
	}

	// Posts the body and returns the reply's message text. Rejections answer with a message rather
	// than an HTTP error status.
	private static String message(String path, Object body) throws Exception
	{
		return Program.ok("POST", path, body).get("message").asText();
	}

	// J28 J29: the instruction id and the target graders go to the grader server
	@Test
	void j28j29UploadAndResetSendTheInstructionToTheChosenGraders() throws Exception
	{
		String id = Seed.instruction.getId().toString();
		// Each endpoint maps to the message name it publishes under.
		Map<String, String> addresses = Map.of("/rest/instructions/upload-graders", "SetAllPackInstructions",
		                                       "/rest/instructions/reset-grader-checksums", "ResetAllPackInstructionChecksum");
		for (Map.Entry<String, String> address : addresses.entrySet())
		{
			// A fresh mark for each endpoint stops the second pass from matching the first
			// message.
			int mark = Program.mark();
			JsonNode reply = Program.ok("POST", address.getKey(), Map.of("instructionId", id, "graderNumbers", List.of(2, 3)));
			assertEquals("success", reply.get("status").asText(), reply.toString());
			JsonNode sent = Program.awaitSent(address.getValue(), mark);
			assertEquals(Seed.farm.getId().toString(), sent.get("farmId").asText());
			assertEquals(Seed.shed.getId().toString(), sent.get("packshedId").asText());
			// JSON pointer to the first selected instruction's id in the published message.
			assertEquals(id, sent.at("/data/selectedInstructions/0/id").asText(), sent.toString());
			// The grader numbers go out in the order they were posted.
			assertEquals("[2,3]", sent.at("/data/targetGraderNumbers").toString());
		}
	}

	// J28 J29: rejected requests send nothing
	@Test
	void j28j29RejectMissingFieldsBadIdsAndMissingSettings() throws Exception
	{
		// One mark before all the rejections lets the two checks at the end cover every call in
		// the test.
		int mark = Program.mark();
		String upload = "/rest/instructions/upload-graders";
		String id = Seed.instruction.getId().toString();
		// An empty grader list counts as missing.
		assertEquals("Missing instructionId or graderNumbers", message(upload, Map.of("instructionId", id, "graderNumbers", List.of())));
		assertEquals("Missing instructionId or graderNumbers", message(upload, Map.of("graderNumbers", List.of(1))));
		// A non-UUID id passes the field check but fails when publishing.
		assertEquals("Publish failed", message(upload, Map.of("instructionId", "not-a-uuid", "graderNumbers", List.of(1))));
		Seed.configure(false);
		try
		{
			assertEquals("System farm or packing shed not configured",
			             message("/rest/instructions/reset-grader-checksums", Map.of("instructionId", id, "graderNumbers", List.of(1))));
		}
		finally
		{
			Seed.configure(true);
		}
		assertTrue(Program.sentTo("SetAllPackInstructions", mark).isEmpty());
		assertTrue(Program.sentTo("ResetAllPackInstructionChecksum", mark).isEmpty());
	}

	// J30: the graders are recorded as holding the instruction's current checksum
	@Test
	void j30MarkGradersPresentStoresTheirChecksums() throws Exception
	{
		PackInstruction instruction = new PackInstruction();
		instruction.setName("PI marked");
		instruction.setFileNumber(90);
		Program.db(s -> s.find(Farm.class, Seed.farm.getId()).chain(farm -> {
			farm.getPackInstructions().add(instruction);
			return s.flush();
		}));
		JsonNode reply = Program.ok("POST", "/rest/instructions/mark-graders-present", Map.of("instructionId", instruction.getId().toString(), "graderNumbers", List.of(1, 3)));
		assertEquals("success", reply.get("status").asText(), reply.toString());
		PackInstruction stored = Program.db(s -> s.find(PackInstruction.class, instruction.getId()));
		// The expected checksum is generated from the stored instruction. Each posted grader maps
		// to it, keyed by the grader number as a string.
		int checksum = stored.generateChecksum();
		assertEquals(Map.of("1", checksum, "3", checksum), stored.getGraderChecksums());
	}

	// J30: unknown ids, bad ids, missing graders and missing settings are reported
	@Test
	void j30ReportsUnknownAndBadIds() throws Exception
	{
		String path = "/rest/instructions/mark-graders-present";
		assertEquals("Instruction/block not found", message(path, Map.of("instructionId", UUID.randomUUID().toString(), "graderNumbers", List.of(1))));
		JsonNode bad = Program.ok("POST", path, Map.of("instructionId", "x", "graderNumbers", List.of(1)));
		// A bad id gives status error and a message that includes the id.
		assertEquals("error", bad.get("status").asText());
		assertTrue(bad.get("message").asText().contains("x"), bad.toString());
		// The missing-field message wins over the bad id, so field checks come before id parsing.
		assertEquals("Missing instructionId or graderNumbers", message(path, Map.of("instructionId", "x")));
		Seed.configure(false);
		try
		{
			// The settings message wins over the bad id, so settings are checked before the id is
			// parsed.
			assertEquals("System farm or packing shed not configured", message(path, Map.of("instructionId", "x", "graderNumbers", List.of(1))));
		}
		finally
		{
			Seed.configure(true);
		}
	}
}
