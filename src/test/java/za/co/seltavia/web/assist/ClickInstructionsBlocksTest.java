/*
 * Drives each Instructions and Blocks click event through ClickSupport.click with the attributes a
 * row or header would carry, then reads back the JSON message that reached the named event-bus
 * address. Every test takes Program.mark() before clicking and passes that mark to
 * Program.awaitSent or nothingSent, so a check sees only the messages sent after its own click and
 * not those left by earlier tests. Seed.ensure runs once before all the tests and supplies the
 * farm, shed, instruction and block whose ids the assertions compare against. The failure cases
 * check that the click reply has an error key and that nothing reached the address.
 */
package za.co.seltavia.web.assist;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import za.co.seltavia.web.assist.events.DeletePackInstructionEvent;
import za.co.seltavia.web.assist.events.MovePackInstructionToBlockEvent;
import za.co.seltavia.web.assist.events.ResetSelectedPackInstructionChecksumsEvent;
import za.co.seltavia.web.assist.events.SetSelectedPackInstructionEvent;
import za.co.seltavia.web.assist.events.blocks.DeleteBlockEvent;
import za.co.seltavia.web.assist.events.blocks.ListBlocksEvent;
import za.co.seltavia.web.assist.events.blocks.ResetSelectedBlockChecksumsEvent;
import za.co.seltavia.web.assist.events.blocks.SaveBlockEvent;
import za.co.seltavia.web.assist.events.blocks.SetBlockEvent;
import za.co.seltavia.web.assist.events.blocks.SetSelectedBlockEvent;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static za.co.seltavia.web.assist.ClickSupport.click;
import static za.co.seltavia.web.assist.ClickSupport.failed;
import static za.co.seltavia.web.assist.ClickSupport.nothingSent;
import static za.co.seltavia.web.assist.ClickSupport.ok;

/**
 * Click events of Instructions › Instructions and Blocks (J111–J118): what each puts on the event bus.
 */
class ClickInstructionsBlocksTest
{
	/**
	 * JSON array holding one pack instruction row built around the seeded instruction's id; its
	 * name "PI 1" is what j112 reads back.
	 */
	private static String instructions;
	/**
	 * JSON array holding one block row for the seeded block; blockNumber "A1" is asserted in j115
	 * and j116, and fileNumber is a number here while the instruction row gives it as a string.
	 */
	private static String blocks;

	@BeforeAll
	static void seed() throws Exception
	{
		// Must run before the two strings below are built, since they read the Seed.instruction
		// and Seed.block ids.
		Seed.ensure();
		instructions = "[{\"id\":\"" + Seed.instruction.getId() + "\",\"name\":\"PI 1\",\"fileNumber\":\"1\"}]";
		blocks = "[{\"id\":\"" + Seed.block.getId() + "\",\"blockNumber\":\"A1\",\"fileNumber\":1}]";
	}

	@Test
	void j111UploadSelectedInstructions() throws Exception
	{
		// The mark is taken before the click so that awaitSent below ignores any
		// SetAllPackInstructions message left by another test.
		int mark = Program.mark();
		ok(click(SetSelectedPackInstructionEvent.class, Map.of("instructions", instructions)));
		// The selection posted as the instructions attribute comes back under
		// data.selectedInstructions, with the farm and packing shed ids beside it at the top
		// level.
		JsonNode sent = Program.awaitSent("SetAllPackInstructions", mark);
		assertEquals(Seed.instruction.getId()
		                             .toString(), sent.at("/data/selectedInstructions/0/id")
		                                              .asText(), sent.toString());
		assertEquals(Seed.farm.getId()
		                      .toString(), sent.path("farmId")
		                                       .asText());
		assertEquals(Seed.shed.getId()
		                      .toString(), sent.path("packshedId")
		                                       .asText());
		// Checks only that a socket id is present, not its value.
		assertFalse(sent.path("socketId")
		                .asText()
		                .isEmpty(), sent.toString());
	}

	@Test
	void j111j112SelectionChecks() throws Exception
	{
		// empty selection is still sent, as []
		int mark = Program.mark();
		// An empty array is a valid selection: the click succeeds, and the message carries an
		// empty array rather than leaving the field out.
		ok(click(ResetSelectedPackInstructionChecksumsEvent.class, Map.of("instructions", "[]")));
		JsonNode sent = Program.awaitSent("ResetAllPackInstructionChecksum", mark);
		assertTrue(sent.at("/data/selectedInstructions")
		               .isArray() && sent.at("/data/selectedInstructions")
		                                 .isEmpty(), sent.toString());
		// bad JSON or no instructions attribute: the click fails, nothing is sent
		mark = Program.mark();
		// "{bad" cannot be parsed as JSON, and the next click has no instructions attribute at
		// all; each reply must carry an error key.
		assertTrue(click(SetSelectedPackInstructionEvent.class, Map.of("instructions", "{bad")).has("error"));
		assertTrue(click(SetSelectedPackInstructionEvent.class, Map.of()).has("error"));
		// Both failed clicks follow the same mark, so this shows that neither of them published.
		nothingSent("SetAllPackInstructions", mark);
	}

	@Test
	void j112ResetInstructionChecksums() throws Exception
	{
		int mark = Program.mark();
		ok(click(ResetSelectedPackInstructionChecksumsEvent.class, Map.of("instructions", instructions)));
		JsonNode sent = Program.awaitSent("ResetAllPackInstructionChecksum", mark);
		assertEquals("PI 1", sent.at("/data/selectedInstructions/0/name")
		                         .asText(), sent.toString());
	}

	@Test
	void j113DeletePackInstruction() throws Exception
	{
		int mark = Program.mark();
		// The instructions attribute is an empty array here; only the packinstructionid attribute
		// fills data.packInstructionId.
		ok(click(DeletePackInstructionEvent.class, Map.of("instructions", "[]", "packinstructionid", Seed.instruction.getId()
		                                                                                                            .toString())));
		JsonNode sent = Program.awaitSent("DeletePackInstruction", mark);
		assertEquals(Seed.instruction.getId()
		                             .toString(), sent.at("/data/packInstructionId")
		                                              .asText(), sent.toString());
		// without the id attribute the message still goes, with a null id
		mark = Program.mark();
		// The same click without packinstructionid still succeeds, and the id field is present as
		// JSON null rather than missing.
		ok(click(DeletePackInstructionEvent.class, Map.of("instructions", "[]")));
		sent = Program.awaitSent("DeletePackInstruction", mark);
		assertTrue(sent.at("/data/packInstructionId")
		               .isNull(), sent.toString());
	}

	@Test
	void j114MoveInstructionToBlock() throws Exception
	{
		int mark = Program.mark();
		ok(click(MovePackInstructionToBlockEvent.class, Map.of("instructions", instructions)));
		JsonNode sent = Program.awaitSent("MovePackInstructionToBlock", mark);
		assertEquals(Seed.instruction.getId()
		                             .toString(), sent.at("/data/selectedInstructions/0/id")
		                                              .asText(), sent.toString());
	}

	@Test
	void j115SendBlocks() throws Exception
	{
		String blockId = Seed.block.getId()
		                           .toString();
		int mark = Program.mark();
		// SetBlockEvent posts to SetPackInstruction: the block id lands in data.packInstructionId
		// and the blocks rows in data.selectedInstructions.
		ok(click(SetBlockEvent.class, Map.of("blockid", blockId, "blocks", blocks)));
		JsonNode sent = Program.awaitSent("SetPackInstruction", mark);
		assertEquals(blockId, sent.at("/data/packInstructionId")
		                          .asText(), sent.toString());
		assertEquals("A1", sent.at("/data/selectedInstructions/0/blockNumber")
		                       .asText(), sent.toString());

		mark = Program.mark();
		// The header variant takes only the blocks attribute and goes to the same
		// SetAllPackInstructions address that instruction selection uses.
		ok(click(SetSelectedBlockEvent.class, Map.of("blocks", blocks)));
		sent = Program.awaitSent("SetAllPackInstructions", mark);
		assertEquals(blockId, sent.at("/data/selectedInstructions/0/id")
		                          .asText(), sent.toString());
	}

	@Test
	void j115BlockChecks() throws Exception
	{
		// an empty selection falls back to the row's id
		String blockId = Seed.block.getId()
		                           .toString();
		int mark = Program.mark();
		// With blocks "[]" the sent selection is still not empty: its first entry carries the
		// blockid attribute as its id.
		ok(click(SetBlockEvent.class, Map.of("blockid", blockId, "blocks", "[]")));
		JsonNode sent = Program.awaitSent("SetPackInstruction", mark);
		assertEquals(blockId, sent.at("/data/selectedInstructions/0/id")
		                          .asText(), sent.toString());
		// a block id that is no UUID fails the click
		mark = Program.mark();
		// "A1" is a block number, not a UUID, so the reply carries an error.
		assertTrue(click(SetBlockEvent.class, Map.of("blockid", "A1", "blocks", "[]")).has("error"));
		nothingSent("SetPackInstruction", mark);
		// the header's empty selection is sent as []
		mark = Program.mark();
		// Unlike the row click above, the header click does not fill in an empty selection.
		ok(click(SetSelectedBlockEvent.class, Map.of("blocks", "[]")));
		sent = Program.awaitSent("SetAllPackInstructions", mark);
		assertTrue(sent.at("/data/selectedInstructions")
		               .isEmpty(), sent.toString());
	}

	@Test
	void j116ResetBlockChecksums() throws Exception
	{
		int mark = Program.mark();
		ok(click(ResetSelectedBlockChecksumsEvent.class, Map.of("blocks", blocks)));
		// Blocks go out under data.selectedBlocks rather than data.selectedInstructions.
		JsonNode sent = Program.awaitSent("ResetAllBlockChecksum", mark);
		assertEquals("A1", sent.at("/data/selectedBlocks/0/blockNumber")
		                       .asText(), sent.toString());
		// a blocks attribute that does not parse fails the click; nothing is reset
		mark = Program.mark();
		failed(click(ResetSelectedBlockChecksumsEvent.class, Map.of("blocks", "{bad")));
		nothingSent("ResetAllBlockChecksum", mark);
	}

	@Test
	void j117DeleteBlocks() throws Exception
	{
		int mark = Program.mark();
		ok(click(DeleteBlockEvent.class, Map.of("blocks", blocks)));
		JsonNode sent = Program.awaitSent("DeleteBlock", mark);
		assertEquals(Seed.block.getId()
		                       .toString(), sent.at("/data/selectedBlocks/0/id")
		                                        .asText(), sent.toString());
	}

	@Test
	void j118ListAndSaveBlockOnTheBus() throws Exception
	{
		int mark = Program.mark();
		// ListBlocksEvent takes no attributes and publishes a FarmUpdate with farmAction AddBlock
		// and serverMessage.data.listBlocks set to true.
		ok(click(ListBlocksEvent.class, Map.of()));
		JsonNode sent = Program.awaitSent("FarmUpdate", mark);
		assertEquals("AddBlock", sent.path("farmAction")
		                             .asText(), sent.toString());
		assertTrue(sent.at("/serverMessage/data/listBlocks")
		               .asBoolean(), sent.toString());

		mark = Program.mark();
		// SaveBlockEvent also goes out as an AddBlock FarmUpdate, with the posted block JSON under
		// serverMessage.data.block; here it is checked by its blockNumber "B2".
		ok(click(SaveBlockEvent.class, Map.of("block", "{\"blockNumber\":\"B2\",\"name\":\"Block B\",\"fileNumber\":2}")));
		sent = Program.awaitSent("FarmUpdate", mark);
		assertEquals("AddBlock", sent.path("farmAction")
		                             .asText(), sent.toString());
		assertEquals("B2", sent.at("/serverMessage/data/block/blockNumber")
		                       .asText(), sent.toString());
		// a block that does not parse fails the click
		mark = Program.mark();
		// Block JSON that cannot be parsed fails the click, and no FarmUpdate follows this mark.
		assertTrue(click(SaveBlockEvent.class, Map.of("block", "{bad")).has("error"));
		nothingSent("FarmUpdate", mark);
	}
}
