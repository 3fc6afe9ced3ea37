/*
 * Clicks the grader command events through ClickSupport.click against a seeded program and checks
 * the messages each puts on the bus. Most tests go through command, which sends the two-grader
 * selection plus any extra attributes, waits for the message at the named address, and checks the
 * second selected grader and the farm id. The enable and disable test instead expects one
 * FarmUpdate message per grader, and the check tests expect bad or empty input to send nothing.
 * Seed.ensure runs once before all tests, so they share the seeded farm and instruction.
 */
package za.co.seltavia.web.assist;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import za.co.seltavia.web.assist.events.LogOutAllEvent;
import za.co.seltavia.web.assist.events.PrintBarcodesEvent;
import za.co.seltavia.web.assist.events.graders.DisableGraderEvent;
import za.co.seltavia.web.assist.events.graders.EnableGraderEvent;
import za.co.seltavia.web.assist.events.graders.StartClearImagesEvent;
import za.co.seltavia.web.assist.events.graders.StartClearInstructionsEvent;
import za.co.seltavia.web.assist.events.graders.StartClearSessionEvent;
import za.co.seltavia.web.assist.events.graders.StartClearStatisticsEvent;
import za.co.seltavia.web.assist.events.graders.StartDisableClockInEvent;
import za.co.seltavia.web.assist.events.graders.StartEnableClockInEvent;
import za.co.seltavia.web.assist.events.graders.StartGraderDisplayEvent;
import za.co.seltavia.web.assist.events.graders.StartGraderFilterEvent;
import za.co.seltavia.web.assist.events.graders.StartGraderStyleEvent;
import za.co.seltavia.web.assist.events.graders.StartGraderWasteTareEvent;
import za.co.seltavia.web.assist.events.graders.StartGraderWeightsEvent;
import za.co.seltavia.web.assist.events.graders.StartOnlineChecksEvent;
import za.co.seltavia.web.assist.events.graders.StartResetAllChecksumsEvent;
import za.co.seltavia.web.assist.events.graders.StartRestartGradersEvent;
import za.co.seltavia.web.assist.events.graders.StartSimulationEvent;
import za.co.seltavia.web.assist.events.graders.StartUID15MinuteSimulationEvent;
import za.co.seltavia.web.assist.events.graders.StartUID5MinuteSimulationEvent;
import za.co.seltavia.web.assist.events.graders.StopSimulationEvent;
import za.co.seltavia.web.assist.events.graders.StopUIDSimulationEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static za.co.seltavia.web.assist.ClickSupport.click;
import static za.co.seltavia.web.assist.ClickSupport.nothingSent;
import static za.co.seltavia.web.assist.ClickSupport.ok;

/**
 * Grader commands (J119–J128): each click carries the grader selection and puts its command on the bus.
 */
class ClickGradersTest
{
	/**
	 * Graders 1 and 3 on stations 1 and 3: command checks index 1 of the selection for grader 3,
	 * and the enable test expects messages for 1 then 3.
	 */
	private static final String GRADERS = "[{\"graderNumber\":1,\"stationNumber\":1},{\"graderNumber\":3,\"stationNumber\":3}]";

	@BeforeAll
	static void seed() throws Exception
	{
		// Provides the farm and instruction the tests read back through Seed.farm and
		// Seed.instruction.
		Seed.ensure();
	}

	/** Clicks the event with the two graders selected (plus the extra attributes) and returns what reached the address */
	private static JsonNode command(Class<?> event, String address, String... extra) throws Exception
	{
		// A mutable copy, because Map.of is immutable and the extras are put into it; an extra
		// keyed graders would replace the default selection.
		Map<String, String> attributes = new HashMap<>(Map.of("graders", GRADERS));
		// extra holds key and value in turn, e.g. "weight", "[500,1000]"; an odd count makes
		// extra[i + 1] throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < extra.length; i += 2)
		{
			attributes.put(extra[i], extra[i + 1]);
		}
		// Taken before the click and passed to awaitSent, so the message found belongs to this
		// click and not to an earlier test.
		int mark = Program.mark();
		ok(click(event, attributes));
		JsonNode sent = Program.awaitSent(address, mark);
		// The pointer reads the second selected grader, which must be 3, showing the whole GRADERS
		// list reached the message in order.
		assertEquals(3, sent.at("/data/selectedGraders/1/graderNumber")
		                    .asInt(), address + " " + sent);
		// Every command must carry the seeded farm's id at its top level.
		assertEquals(Seed.farm.getId()
		                      .toString(), sent.path("farmId")
		                                       .asText(), sent.toString());
		// Returned so callers can check their command's own fields under /data.
		return sent;
	}

	@Test
	void j119EnableDisableGraders() throws Exception
	{
		// Both events run the same checks and differ only in the expected enabled value.
		for (Class<?> event : List.of(EnableGraderEvent.class, DisableGraderEvent.class))
		{
			int mark = Program.mark();
			// Clicks directly rather than through command, since the checks here are per grader
			// message under /serverMessage/data, not on a selectedGraders list.
			ok(click(event, Map.of("graders", GRADERS)));
			Program.awaitSent("FarmUpdate", mark);
			// awaitSent returns on the first FarmUpdate; the pause lets the second arrive before
			// sentTo collects them, or the size check could see only one.
			Thread.sleep(200);
			List<JsonNode> sent = Program.sentTo("FarmUpdate", mark);
			assertEquals(2, sent.size(), sent.toString());
			// Compared with textValue, which gives null for a JSON boolean, so the message must
			// carry the flags as strings.
			String enabled = event == EnableGraderEvent.class ? "true" : "false";
			for (int i = 0; i < 2; i++)
			{
				JsonNode data = sent.get(i)
				                    .at("/serverMessage/data");
				assertEquals("UpdateGraderAction", sent.get(i)
				                                       .path("farmAction")
				                                       .asText());
				// Messages follow the selection order: index 0 is grader 1, index 1 is grader 3.
				assertEquals(i == 0 ? 1 : 3, data.path("graderNumber")
				                                 .asInt(), data.toString());
				assertEquals(enabled, data.path("enabled")
				                          .textValue(), data.toString());
				// forceEnableUpdate is "true" for disabling as well as enabling.
				assertEquals("true", data.path("forceEnableUpdate")
				                         .textValue(), data.toString());
			}
		}
	}

	@Test
	void j119GradersAttributeChecks() throws Exception
	{
		// no grader selected: the graders attribute is absent and the click fails; a bad one fails too
		int mark = Program.mark();
		// An empty attribute map leaves graders absent, and the reply carries an error.
		assertTrue(click(EnableGraderEvent.class, Map.of()).has("error"));
		// "[{" is unterminated JSON, so parsing the selection fails.
		assertTrue(click(StartRestartGradersEvent.class, Map.of("graders", "[{")).has("error"));
		// Checked from the one mark taken before both failed clicks, so neither may have reached
		// either address.
		nothingSent("FarmUpdate", mark);
		nothingSent("GraderResetTask", mark);
		// an empty selection enables nothing
		ok(click(EnableGraderEvent.class, Map.of("graders", "[]")));
		// "[]" parses to no graders: the click succeeds, yet with one message per grader no
		// FarmUpdate goes out.
		nothingSent("FarmUpdate", mark);
	}

	@Test
	void j120RestartGraders() throws Exception
	{
		// The plain command tests differ only in event and address; command makes every check.
		command(StartRestartGradersEvent.class, "GraderResetTask");
	}

	@Test
	void j121CheckGradersOnline() throws Exception
	{
		command(StartOnlineChecksEvent.class, "GraderCheckOnlineTask");
	}

	@Test
	void j122ResetAllChecksums() throws Exception
	{
		command(StartResetAllChecksumsEvent.class, "ResetAllChecksum");
	}

	@Test
	void j123ClearGraderData() throws Exception
	{
		// Clearing images is expected at GraderClearInstructionsTask and clearing instructions at
		// ClearInstructions; the test pins that mapping.
		command(StartClearSessionEvent.class, "GraderClearSessionTask");
		command(StartClearInstructionsEvent.class, "ClearInstructions");
		command(StartClearImagesEvent.class, "GraderClearInstructionsTask");
		command(StartClearStatisticsEvent.class, "GraderClearStatisticsTask");
	}

	@Test
	void j124EnableDisableClockIn() throws Exception
	{
		command(StartEnableClockInEvent.class, "GraderEnableClockInTask");
		command(StartDisableClockInEvent.class, "GraderDisableClockInTask");
	}

	@Test
	void j125PushGraderSettings() throws Exception
	{
		// Read with asText, which gives an empty string for a JSON array, so the weights must
		// arrive as the text "[500,1000]".
		assertEquals("[500,1000]", command(StartGraderWeightsEvent.class, "GraderUpdateWeights", "weight", "[500,1000]").at("/data/standardWeights")
		                                                                                                              .asText());
		// Each setting likewise arrives under /data as its input text, e.g. "0.3" for the waste
		// tare.
		assertEquals("2", command(StartGraderDisplayEvent.class, "GraderUpdateDisplay", "display", "2").at("/data/display")
		                                                                                             .asText());
		assertEquals("5", command(StartGraderFilterEvent.class, "GraderUpdateFilter", "filter", "5").at("/data/filter")
		                                                                                          .asText());
		assertEquals("0.3", command(StartGraderWasteTareEvent.class, "GraderUpdateWasteTare", "waste", "0.3").at("/data/waste")
		                                                                                                   .asText());
		assertEquals("1", command(StartGraderStyleEvent.class, "GraderUpdateStyle", "style", "1").at("/data/style")
		                                                                                       .asText());
	}

	@Test
	void j126GraderSimulations() throws Exception
	{
		// Every start and stop, including the 5- and 15-minute UID simulations, has its own
		// address.
		command(StartSimulationEvent.class, "GraderStartSimulationTask");
		command(StopSimulationEvent.class, "GraderStopSimulationTask");
		command(StartUID5MinuteSimulationEvent.class, "GraderStartUID5MinuteSimulationTask");
		command(StartUID15MinuteSimulationEvent.class, "GraderStartUID15MinuteSimulationTask");
		command(StopUIDSimulationEvent.class, "GraderStopUIDSimulationTask");
	}

	@Test
	void j127LogAllStaffOut() throws Exception
	{
		command(LogOutAllEvent.class, "LogOutAllFromGraders");
	}

	@Test
	void j128PrintBarcodes() throws Exception
	{
		// One instruction as JSON, with the seeded instruction's id and the name "PI 1".
		String instructions = "[{\"id\":\"" + Seed.instruction.getId() + "\",\"name\":\"PI 1\"}]";
		JsonNode sent = command(PrintBarcodesEvent.class, "PrintBarcodes", "instructions", instructions, "count", "12");
		// The instruction list is forwarded under /data/selectedInstructions.
		assertEquals("PI 1", sent.at("/data/selectedInstructions/0/name")
		                         .asText(), sent.toString());
		// count goes in as the text "12" and reads back as 12.
		assertEquals(12, sent.at("/data/count")
		                     .asInt(), sent.toString());
	}

	@Test
	void j128PrintChecks() throws Exception
	{
		// a count that is no number is left out; count 0 is kept
		assertTrue(command(PrintBarcodesEvent.class, "PrintBarcodes", "instructions", "[]", "count", "ten").at("/data/count")
		                                                                                                .isMissingNode());
		// asInt(-1) yields -1 when the field is missing, so getting 0 shows count 0 was kept.
		assertEquals(0, command(PrintBarcodesEvent.class, "PrintBarcodes", "instructions", "[]", "count", "0").at("/data/count")
		                                                                                                   .asInt(-1));
		// instructions that do not parse fail the click
		int mark = Program.mark();
		// The selection is valid here, so the error comes from the unterminated instructions
		// alone.
		JsonNode reply = click(PrintBarcodesEvent.class, Map.of("graders", GRADERS, "instructions", "[{"));
		assertTrue(reply.has("error"), reply.toString());
		// The earlier PrintBarcodes commands fall before this mark, so only the failed click is
		// checked.
		nothingSent("PrintBarcodes", mark);
	}
}
