/*
 * Writes entity graphs with Program.db and reads them back with read, which opens a new session on
 * the program's Mutiny session factory, so the values come from the database and not from the
 * writing session. One test builds a farm holding a shed with server, default config and monitor
 * slide, a material category with material, a pack instruction, a block, a cultivar and a
 * watering, persists only the farm and finds all of them again. Another stores a packing session
 * with bonus structure, totals maps keyed by one instruction id and a line with a station, then
 * merges a timesheet in the same chain. The last checks that the expected tables exist in the
 * public schema.
 */
package za.co.seltavia.web.assist;

import io.smallrye.mutiny.Uni;
import org.hibernate.reactive.mutiny.Mutiny;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import za.co.uweassist.client.dashboards.DashboardConfig;
import za.co.uweassist.client.farms.Cultivar;
import za.co.uweassist.client.farms.Farm;
import za.co.uweassist.client.farms.Watering;
import za.co.uweassist.client.graders.Monitor;
import za.co.uweassist.client.graders.Server;
import za.co.uweassist.client.graders.Station;
import za.co.uweassist.client.materials.Material;
import za.co.uweassist.client.materials.MaterialCategory;
import za.co.uweassist.client.packinstruction.Block;
import za.co.uweassist.client.packinstruction.PackInstruction;
import za.co.uweassist.client.packshed.PackingShed;
import za.co.uweassist.client.session.PackingSession;
import za.co.uweassist.client.session.SessionLine;
import za.co.uweassist.client.session.totals.BarcodeTotalsType;
import za.co.uweassist.client.session.totals.ScaleTotalsType;
import za.co.uweassist.client.staff.PackingStaffTimesheet;
import za.co.uweassist.web.dto.session.PackingSessionBonusStructureDTO;

import java.time.Duration;
import java.time.OffsetDateTime;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The entities are written and read back through the program's own session factory */
@SuppressWarnings({"rawtypes", "unchecked"})
class OwnEntitiesTest
{
	@BeforeAll
	static void seed() throws Exception
	{
		Seed.ensure();
	}

	/** Reads in a new session of the program's factory, outside the session that wrote */
	private static <T> T read(Function<Mutiny.Session, Uni<T>> work)
	{
		// Blocks until the read completes; atMost makes it throw after 30 seconds instead of
		// waiting forever.
		return Program.get(Mutiny.SessionFactory.class)
		              .withSession(work)
		              .await()
		              .atMost(Duration.ofSeconds(30));
	}

	@Test
	void farmGraphReadsBack()
	{
		Farm<?> written = new Farm<>();
		written.setName("Entity Farm");
		PackingShed<?> writtenShed = new PackingShed<>();
		writtenShed.setName("Entity Shed");
		written.getPackingSheds()
		       .add(writtenShed);
		Server server = new Server();
		server.setServerNumber(2);
		server.setLastStation(8);
		writtenShed.getServers()
		           .add(server);
		DashboardConfig defaults = new DashboardConfig();
		// The default colour and the monitor slide's colour differ, so the reads below can tell
		// which config they got.
		defaults.setPackedColour("#00ff00");
		writtenShed.setDefaultConfig(defaults);
		Monitor writtenMonitor = new Monitor();
		writtenMonitor.setMonitorNumber(3);
		DashboardConfig slide = new DashboardConfig();
		slide.setOrder(1);
		// The slide points back to its monitor as well as being placed in the monitor's slideshow.
		slide.setMonitor(writtenMonitor);
		slide.setPackedColour("#0000ff");
		writtenMonitor.setSlideshow(List.of(slide));
		writtenShed.getMonitors()
		           .getMonitors()
		           .add(writtenMonitor);
		MaterialCategory writtenCategory = new MaterialCategory();
		writtenCategory.setName("Trays");
		// The category is linked both ways, to the farm and in the farm's category list, and the
		// material likewise to its category.
		writtenCategory.setFarm(written);
		Material material = new Material();
		material.setName("Tray 1");
		material.setCategory(writtenCategory);
		writtenCategory.getMaterials()
		               .add(material);
		written.getMaterialCategories()
		       .add(writtenCategory);
		PackInstruction writtenInstruction = new PackInstruction();
		writtenInstruction.setName("PI 4");
		writtenInstruction.setFileNumber(4);
		// The pack instruction's image refers to the material in the same graph; the read compares
		// the two ids.
		writtenInstruction.setImage1(material);
		written.getPackInstructions()
		       .add(writtenInstruction);
		Block writtenBlock = new Block();
		writtenBlock.setBlockNumber("B2");
		written.getBlocks()
		       .add(writtenBlock);
		Cultivar cultivar = new Cultivar();
		cultivar.setName("Navel");
		written.addCultivar(cultivar);
		Watering watering = new Watering();
		watering.setName("Drip");
		watering.setFarmId(written.getId());
		written.getWaterings()
		       .add(watering);
		// Only the farm is persisted; the reads below find the shed, server, monitor, materials
		// and the rest, so they are stored along with it.
		Program.db(s -> s.persist(written));

		Farm<?> farm = read(s -> s.find(Farm.class, written.getId()));
		assertEquals("Entity Farm", farm.getName());
		PackingShed<?> shed = farm.getPackingShed(writtenShed.getId());
		assertEquals("Entity Shed", shed.getName());
		// getServer, getMonitor and getPackInstruction are called with the numbers set above (2, 3
		// and 4), not with ids.
		assertEquals(8, shed.getServer(2)
		                    .getLastStation());
		assertEquals("#00ff00", shed.getDefaultConfig()
		                            .getPackedColour());
		assertEquals("#0000ff", shed.getMonitor(3)
		                            .getSlideshow()
		                            .first()
		                            .getPackedColour());
		assertEquals("Tray 1", farm.getMaterialCategory("Trays")
		                           .getMaterials()
		                           .get(0)
		                           .getName());
		PackInstruction<?, ?> instruction = farm.getPackInstruction(4);
		assertEquals("PI 4", instruction.getName());
		assertEquals(material.getId(), instruction.getImage1()
		                                          .getId());
		assertEquals("B2", farm.getBlock(writtenBlock.getId())
		                       .getBlockNumber());
		assertEquals(List.of("Navel"), farm.getCultivars()
		                                   .stream()
		                                   .map(Cultivar::getName)
		                                   .toList());
		assertEquals(List.of("Drip"), farm.getWaterings()
		                                  .stream()
		                                  .map(Watering::getName)
		                                  .toList());
	}

	@Test
	void sessionWithLinesTotalsAndTimesheetReadsBack()
	{
		PackingSession<?> written = new PackingSession<>();
		written.setName("Entity session");
		written.setPlanningDate(OffsetDateTime.now()
		                                      .minusDays(1));
		PackingSessionBonusStructureDTO bonus = new PackingSessionBonusStructureDTO();
		bonus.setTargetReachEKW(42.5);
		bonus.setTrackProgressByHour(true);
		written.setBonusStructure(bonus);
		// One random instruction id keys every totals map below, so each read looks up the same
		// key.
		UUID instructionId = UUID.randomUUID();
		ScaleTotalsType scale = new ScaleTotalsType();
		scale.setWeighedEkwCount(12);
		scale.setTotalWeighedWeight(150.0);
		written.getScaleResults()
		       .put(instructionId, scale);
		BarcodeTotalsType barcode = new BarcodeTotalsType();
		barcode.setScannedEkwCount(9);
		written.getBarcodeResults()
		       .put(instructionId, barcode);
		SessionLine line = new SessionLine().setName("Line A");
		Station station = new Station();
		station.setStationNumber(9);
		station.setIntake(true);
		// The same scale totals object is put in the session, the station's intake results and the
		// timesheet; each copy is read back on its own.
		station.getIntakeScaleResults()
		       .put(instructionId, scale);
		line.getStationsMap()
		    .put(9, station);
		written.getLines()
		       .add(line);
		PackingStaffTimesheet sheet = new PackingStaffTimesheet();
		// The timesheet holds the session's id rather than being a child of the session, so it is
		// saved separately by merge.
		sheet.setPackingSessionId(written.getId());
		sheet.setPackingStaff(Seed.staff);
		sheet.setStationNumber(9);
		sheet.getScaleResults()
		     .put(instructionId, scale);
		// The merge is chained after the persist, so the session exists by the time the timesheet
		// is written.
		Program.db(s -> s.persist(written)
		                 .chain(() -> s.merge(sheet)));

		PackingSession<?> session = read(s -> s.find(PackingSession.class, written.getId()));
		assertEquals("Entity session", session.getName());
		assertEquals(42.5, session.getBonusStructure()
		                          .getTargetReachEKW());
		assertEquals(true, session.getBonusStructure()
		                          .getTrackProgressByHour());
		assertEquals(12, session.getScaleResults()
		                        .get(instructionId)
		                        .getWeighedEkwCount());
		assertEquals(9, session.getBarcodeResults()
		                       .get(instructionId)
		                       .getScannedEkwCount());
		Station<?> readStation = session.getLines()
		                                .get(0)
		                                .getStationsMap()
		                                .get(9);
		assertTrue(readStation.isIntake());
		assertEquals(150.0, readStation.getIntakeScaleResults()
		                               .get(instructionId)
		                               .getTotalWeighedWeight());
		PackingStaffTimesheet readSheet = read(s -> s.find(PackingStaffTimesheet.class, sheet.getId()));
		assertEquals(written.getId(), readSheet.getPackingSessionId());
		// The staff name on the timesheet comes from the seeded staff member it was linked to.
		assertEquals("Thandi Mokoena", readSheet.getPackingStaffName());
		assertEquals(150.0, readSheet.getScaleResults()
		                             .get(instructionId)
		                             .getTotalWeighedWeight());
	}

	@Test
	void tablesExist()
	{
		// A native query on information_schema lists the table names in the public schema, the
		// same way for any entity mapping.
		List<String> tables = read(s -> s.createNativeQuery("select table_name from information_schema.tables where table_schema = 'public'",
		                                                     String.class)
		                                  .getResultList());
		for (String table : List.of("farm", "cultivar", "watering", "packing_shed", "server", "monitor", "dashboard_config", "station",
		                            "material_category", "material", "material_image", "block", "block_group", "pack_instruction",
		                            "packing_session", "session_line", "packing_staff", "packing_staff_timesheet"))
		{
			// The failure message lists every table found, which shows at once what was created
			// instead.
			assertTrue(tables.contains(table), table + " missing from " + tables);
		}
	}
}
