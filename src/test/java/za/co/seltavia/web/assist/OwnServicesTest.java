/*
 * Exercises the program's bound services against a farm that this test seeds itself, and checks
 * each service's rules by what it stores and returns. A static seed builds one farm with two
 * packing sheds, one of them flagged as migrated to resource items, plus two pack instructions and
 * a block, and persists it once for all tests. The helpers run work in one of two ways. onFarm
 * reloads the farm through the farm service inside a Program.db call and chains the work on that
 * same session. read opens a fresh session from the program's session factory, so assertions see
 * what was stored rather than what the work held in memory. All tests share the seeded farm and
 * sheds, so each one builds its own sessions and checks only its own rows.
 */
package za.co.seltavia.web.assist;

import io.smallrye.mutiny.Uni;
import org.hibernate.reactive.mutiny.Mutiny;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import za.co.seltavia.web.server.ReportMappings;
import za.co.uweassist.client.farms.Cultivar;
import za.co.uweassist.client.farms.Farm;
import za.co.uweassist.client.graders.Station;
import za.co.uweassist.client.materials.Material;
import za.co.uweassist.client.materials.MaterialCategory;
import za.co.uweassist.client.materials.MaterialImage;
import za.co.uweassist.client.packinstruction.Block;
import za.co.uweassist.client.packinstruction.PackInstruction;
import za.co.uweassist.client.packshed.PackingShed;
import za.co.uweassist.client.session.PackingSession;
import za.co.uweassist.client.session.SessionLine;
import za.co.uweassist.client.session.totals.BarcodeTotalsType;
import za.co.uweassist.client.session.totals.ScaleTotalsType;
import za.co.uweassist.client.staff.PackingStaffTimesheet;
import za.co.uweassist.server.PackingSessionService;
import za.co.uweassist.server.TypeMappings;
import za.co.uweassist.server.services.ICultivarService;
import za.co.uweassist.server.services.IFarmService;
import za.co.uweassist.server.services.IMaterialsService;
import za.co.uweassist.server.services.IPackInstructionService;
import za.co.uweassist.server.services.IPackingSessionService;
import za.co.uweassist.server.services.IReportingRegenerationService;
import za.co.uweassist.server.services.ISeasonDataService;
import za.co.uweassist.server.services.ISessionMetaDataService;
import za.co.uweassist.server.services.IStaffTimesheetService;
import za.co.uweassist.server.services.IWateringService;
import za.co.uweassist.web.dto.reports.PackInstructionReportDTO;
import za.co.uweassist.web.dto.reports.ScaleOrBarcodeDTO;
import za.co.uweassist.web.dto.reports.SeasonReportDTO;
import za.co.uweassist.web.dto.reports.SessionReportDTO;
import za.co.uweassist.web.dto.reports.SessionStationReportDTO;
import za.co.uweassist.web.dto.session.PackingSessionMetaDataDTO;

import java.time.Duration;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.Year;
import java.util.List;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Function;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The rules of the services the program binds, on a farm of this test's own */
@SuppressWarnings({"rawtypes", "unchecked"})
class OwnServicesTest
{
	// Taken once when the class loads, so every session, timesheet and regeneration window below
	// is measured against the same instant.
	private static final OffsetDateTime NOW = OffsetDateTime.now();
	// Static because the @BeforeAll method is static; the tests read its id only after seed has
	// persisted it.
	private static Farm farm;
	private static PackingShed shed;
	// Its season data is flagged as migrated before it is persisted, so the season test can
	// compare it with the plain shed.
	private static PackingShed migratedShed;
	// Kept for its id, its file number 3 and its two units per box, which the report tests use as
	// the result key and as the box divisor.
	private static PackInstruction three;

	@BeforeAll
	static void seed() throws Exception
	{
		// Called first so that the staff member, cultivar and session held by Seed exist before
		// this class uses them.
		Seed.ensure();
		farm = new Farm();
		farm.setName("Own Farm");
		shed = new PackingShed();
		shed.setName("Own Shed");
		migratedShed = new PackingShed();
		migratedShed.setName("Migrated Shed");
		SeasonReportDTO migrated = new SeasonReportDTO();
		// The season test expects this flag to survive saving, and expects reports saved on this
		// shed to also be listed in its resource items.
		migrated.setMigratedToResourceItems(true);
		migratedShed.setSeasonData(migrated);
		farm.getPackingSheds()
		    .addAll(List.of(shed, migratedShed));
		three = new PackInstruction();
		three.setName("PI 3");
		// File numbers 3 and 5 let the create test expect a new instruction without a number to
		// get 6, one past the highest.
		three.setFileNumber(3);
		// Two units per box is the divisor behind the 15 boxes that the report test expects for 30
		// units.
		three.setUnitsPerBox(2);
		PackInstruction five = new PackInstruction();
		five.setName("PI 5");
		five.setFileNumber(5);
		farm.getPackInstructions()
		    .addAll(List.of(three, five));
		Block block = new Block();
		block.setBlockNumber("W1");
		// "Drip" is the farm's only watering system at the start, which is why adding "Drip" again
		// in the watering test leaves the list unchanged.
		block.setWateringSystem("Drip");
		farm.getBlocks()
		    .add(block);
		// Only the farm is passed to persist; the tests later find its sheds and instructions by
		// id, so they rely on these being stored along with it.
		Program.db(s -> s.persist(farm));
	}

	private static <T> T service(Class<?> type)
	{
		// The unchecked cast lets each caller choose the service's generic form; a wrong type
		// argument fails only later, where the result is used.
		return (T) Program.get(type);
	}

	/** Work on this test's farm, loaded in a transaction of the program's session factory */
	private static <T> T onFarm(BiFunction<Mutiny.Session, Farm<?>, Uni<T>> work)
	{
		// Uses the three-argument getFarm with a null last argument, the form that the farm test
		// checks returns the farm by id.
		IFarmService<?> farms = service(IFarmService.class);
		// The farm is loaded and the work runs in one Program.db call, so services that change the
		// farm's collections work on the entity this session manages.
		return Program.db(s -> farms.getFarm(s, farm.getId(), null)
		                            .chain(f -> work.apply(s, f)));
	}

	private static <T> T read(Function<Mutiny.Session, Uni<T>> work)
	{
		// withSession opens a session without a transaction; await blocks the test thread and
		// fails with a timeout if the work has not finished within 30 seconds.
		return Program.get(Mutiny.SessionFactory.class)
		              .withSession(work)
		              .await()
		              .atMost(Duration.ofSeconds(30));
	}

	private static Farm<?> storedFarm()
	{
		// Uses a new session rather than the one onFarm used, so it shows what was committed.
		return read(s -> s.find(Farm.class, farm.getId()));
	}

	// Any null date stays null; the metadata test expects no start date to mean planned and a
	// start without an end to mean started.
	private static PackingSession<?> session(String name, UUID shedId, OffsetDateTime planned, OffsetDateTime started, OffsetDateTime ended)
	{
		PackingSession<?> ps = new PackingSession<>();
		ps.setName(name);
		// Every session built here belongs to this test's farm; only the shed id varies, and a
		// null shed id leaves the session tied to no shed.
		ps.setFarmId(farm.getId());
		ps.setPackshedId(shedId);
		ps.setPlanningDate(planned);
		ps.setStartDate(started);
		ps.setEndDate(ended);
		return ps;
	}

	private static PackingStaffTimesheet timesheet(UUID sessionId, int station, OffsetDateTime start, OffsetDateTime end)
	{
		PackingStaffTimesheet sheet = new PackingStaffTimesheet();
		sheet.setPackingSessionId(sessionId);
		sheet.setPackingStaff(Seed.staff);
		// Every sheet is for staff member 7 of Seed's staff, the number that the regeneration and
		// copy tests look for.
		sheet.setStaffMemberNumber(7);
		sheet.setStationNumber(station);
		sheet.setStartDateTime(start);
		sheet.setEndDateTime(end);
		return sheet;
	}

	private static ScaleTotalsType scale(double units, double weight)
	{
		ScaleTotalsType totals = new ScaleTotalsType();
		totals.setUnitCount(units);
		// The unit count is also used as the weighed ekw count, so one number from the test sets
		// both.
		totals.setWeighedEkwCount(units);
		totals.setTotalWeighedWeight(weight);
		return totals;
	}

	private static BarcodeTotalsType barcode(double units)
	{
		BarcodeTotalsType totals = new BarcodeTotalsType();
		totals.setUnitCount(units);
		// As with scales, the unit count is also used as the scanned ekw count.
		totals.setScannedEkwCount(units);
		return totals;
	}

	private static ScaleOrBarcodeDTO group(SessionReportDTO report, String id)
	{
		// orElseThrow raises NoSuchElementException when the report has no group with that id,
		// which fails the test at the lookup.
		return report.getScaleOrBarcode()
		             .stream()
		             .filter(g -> id.equals(g.getId()))
		             .findFirst()
		             .orElseThrow();
	}

	/** The report of the session stored with the shed, as the database holds it */
	private static SessionReportDTO storedReport(UUID shedId, UUID sessionId)
	{
		// The shed is read in a fresh session; the method gives null when the shed's season data
		// holds no report with the session's id.
		PackingShed<?> stored = read(s -> s.find(PackingShed.class, shedId));
		return stored.getSeasonData()
		             .getSessionReports()
		             .stream()
		             .filter(r -> sessionId.equals(r.getId()))
		             .findFirst()
		             .orElse(null);
	}

	// Both getFarm overloads must return the same stored farm with its two sheds; an unknown id,
	// or a null id passed with a system name, must give null rather than an error.
	@Test
	void getFarmWithOrWithoutSystemAndToken()
	{
		IFarmService<?> farms = service(IFarmService.class);
		Farm<?> withSystem = Program.db(s -> farms.getFarm(s, farm.getId(), "GraderSystem", UUID.randomUUID()));
		Farm<?> withoutSystem = Program.db(s -> farms.getFarm(s, farm.getId(), null));
		assertEquals("Own Farm", withSystem.getName());
		assertEquals(2, withSystem.getPackingSheds()
		                          .size());
		assertEquals("Own Farm", withoutSystem.getName());
		assertNull(Program.db(s -> farms.getFarm(s, UUID.randomUUID(), null)));
		assertNull(Program.db(s -> farms.getFarm(s, null, "GraderSystem", UUID.randomUUID())));
	}

	@Test
	void packInstructionCreateNumbersAndUpdateRenames()
	{
		IPackInstructionService<?> instructions = service(IPackInstructionService.class);
		PackInstruction created = onFarm((s, f) -> instructions.createPackInstruction(s, f.getName(), f, "PI next", new PackInstruction(), null));
		// 6 is one past PI 5, the highest file number seeded.
		assertEquals(6, created.getFileNumber());
		PackInstruction numbered = new PackInstruction();
		numbered.setFileNumber(20);
		// A file number already set on the template is kept, as the stored PI 20 shows.
		onFarm((s, f) -> instructions.createPackInstruction(s, f.getName(), f, "PI 20", numbered, null));
		// Update receives the managed instruction with file number 3; the assertions expect its id
		// to stay the same and only its name to change.
		onFarm((s, f) -> instructions.updatePackInstruction(s, f.getName(), f, "PI 3 renamed", (PackInstruction) f.getPackInstruction(3), null));

		Farm<?> stored = storedFarm();
		assertEquals(created.getId(), stored.getPackInstruction(6)
		                                    .getId());
		assertEquals("PI next", stored.getPackInstruction(6)
		                              .getName());
		assertEquals("PI 20", stored.getPackInstruction(20)
		                            .getName());
		assertEquals(three.getId(), stored.getPackInstruction(3)
		                                  .getId());
		assertEquals("PI 3 renamed", stored.getPackInstruction(3)
		                                   .getName());
		// 21 is one past the highest number now in use, 20, and not a count of instructions.
		assertEquals(21, stored.getNextInstructionFileNumber());
	}

	@Test
	void materialCategoryMaterialAndImageAreCreatedOnTheFarm()
	{
		IMaterialsService<?> materials = service(IMaterialsService.class);
		// Three bytes, so the image's file size must be 3, and the hex form has six characters,
		// two per byte in order.
		byte[] data = {0x0A, (byte) 0xFF, 0x10};
		// Category, material and image are chained on one session, so each step receives the
		// entity the step before it created; the image call names category "Pallets" and number 9.
		MaterialImage<?> image = onFarm((s, f) -> materials.createMaterialCategory(s, f.getName(), f, "Pallets", new MaterialCategory(), null)
		                                                   .chain(category -> materials.createMaterial(s, f.getName(), f, category.getName(), category,
		                                                                                               "Material 9", new Material(), null))
		                                                   .chain(material -> materials.createMaterialImage(s, f.getName(), f, "Pallets",
		                                                                                                    material.getName(), material, 9,
		                                                                                                    new MaterialImage(), data, null)));
		assertEquals(3, image.getFileSize());
		assertEquals("0AFF10", materials.toGraderHex(data));

		Farm<?> stored = storedFarm();
		MaterialCategory category = stored.getMaterialCategory("Pallets");
		assertEquals("Material 9", category.getMaterials()
		                                   .get(0)
		                                   .getName());
		// Found by number 9, the only material number this test passes, given along with the
		// material to createMaterialImage.
		Material<?> byNumber = stored.getMaterialByNumber(9);
		assertEquals("Material 9", byNumber.getName());
		// getImages gives a single image here, and its id must be the created image's id.
		assertEquals(image.getId(), byNumber.getImages()
		                                    .getId());
	}

	@Test
	void toTimesheetsGivesTheSessionsSheetsByStart()
	{
		// Both sessions start five hours ago with no shed; only the timesheets of ps should come
		// back.
		PackingSession<?> ps = session("Sheets", null, null, NOW.minusHours(5), null);
		PackingSession<?> other = session("Other", null, null, NOW.minusHours(5), null);
		PackingStaffTimesheet later = timesheet(ps.getId(), 1, NOW.minusHours(1), null);
		PackingStaffTimesheet earlier = timesheet(ps.getId(), 2, NOW.minusHours(3), NOW.minusHours(2));
		// The later sheet is merged first, so the order asserted below comes from the service
		// sorting by start, not from insertion.
		Program.db(s -> s.persistAll(ps, other)
		                 .chain(() -> s.mergeAll(later, earlier, timesheet(other.getId(), 1, NOW.minusHours(4), null))));

		IStaffTimesheetService<?> sheets = service(IStaffTimesheetService.class);
		List<PackingStaffTimesheet> found = read(s -> sheets.toTimesheets(s, ps.getId()));
		// Earlier (three to two hours ago) comes before later (one hour ago, still open); the
		// other session's sheet, four hours ago, is left out even though it starts first.
		assertEquals(List.of(earlier.getId(), later.getId()), found.stream()
		                                                         .map(PackingStaffTimesheet::getId)
		                                                         .toList());
		// A session with no timesheets gives an empty list rather than null.
		assertTrue(read(s -> sheets.toTimesheets(s, UUID.randomUUID())).isEmpty());
	}

	@Test
	void sessionMetaDataStatusAndSteps()
	{
		// No shed with this id is stored; sessions are matched by the shed id they carry, and the
		// session on a different random shed must not appear.
		UUID shedId = UUID.randomUUID();
		PackingSession<?> planned = session("Planned", shedId, NOW.minusDays(1), null, null);
		// Only Planned gets a line, so isDoneLines is expected to be true for it and false for
		// Started.
		planned.getLines()
		       .add(new SessionLine().setName("Line 1"));
		PackingSession<?> started = session("Started", shedId, NOW.minusDays(2), NOW.minusDays(2), null);
		PackingSession<?> finalized = session("Finalized", shedId, NOW.minusDays(3), NOW.minusDays(3), NOW.minusDays(3)
		                                                                                                       .plusHours(8));
		// Persisted in a different order from the expected list, so the assertion checks the
		// service's own ordering.
		Program.db(s -> s.persistAll(finalized, planned, started, session("Elsewhere", UUID.randomUUID(), NOW, null, null)));

		ISessionMetaDataService metaData = Program.get(ISessionMetaDataService.class);
		List<PackingSessionMetaDataDTO> list = read(s -> metaData.getPackingShedSessionMetaData(s, shedId));
		assertEquals(List.of("Planned", "Started", "Finalized"), list.stream()
		                                                             .map(PackingSessionMetaDataDTO::getPackingSessionName)
		                                                             .toList());
		// Status follows the dates: no start gives PLANNED, a start without an end gives STARTED,
		// and both give FINALIZED, which is also the only entry with isFinalized true.
		assertEquals(List.of(TypeMappings.PLANNED, TypeMappings.STARTED, TypeMappings.FINALIZED), list.stream()
		                                                                                         .map(PackingSessionMetaDataDTO::getStatus)
		                                                                                         .toList());
		assertEquals(List.of(false, false, true), list.stream()
		                                             .map(PackingSessionMetaDataDTO::isFinalized)
		                                             .toList());
		assertTrue(list.get(0)
		               .getSteps()
		               .isDoneLines());
		assertFalse(list.get(1)
		                .getSteps()
		                .isDoneLines());
		// The packshed step is expected done for a session that has a shed id set.
		assertTrue(list.get(0)
		               .getSteps()
		               .isDonePackshed());
		assertEquals(Year.now()
		                 .getValue(), list.get(0)
		                                  .getPackingSessionSeason());
		// A null shed id gives an empty list, not the sessions that have no shed.
		assertTrue(read(s -> metaData.getPackingShedSessionMetaData(s, (UUID) null)).isEmpty());
	}

	@Test
	void sessionMetaDataUpdateKeepsTheListedSessionsAndRefreshCaches()
	{
		// This shed is never persisted; only its id ties the sessions to it.
		PackingShed<?> listShed = new PackingShed<>();
		PackingSession<?> kept = session("Kept", listShed.getId(), NOW.minusDays(1), null, null);
		PackingSession<?> dropped = session("Dropped", listShed.getId(), NOW.minusDays(2), null, null);
		// Added starts with no shed and is linked only through the metadata list sent below.
		PackingSession<?> added = session("Added", null, NOW.minusDays(3), null, null);
		Program.db(s -> s.persistAll(kept, dropped, added));

		ISessionMetaDataService metaData = Program.get(ISessionMetaDataService.class);
		List<PackingSessionMetaDataDTO> list = read(s -> metaData.getPackingShedSessionMetaData(s, listShed.getId()));
		// The list returned by the service is edited in place: one entry is removed and a bare
		// entry holding only a session id is added, and this is what updateSessionsMetaData
		// receives.
		list.removeIf(m -> m.getPackingSessionId()
		                    .equals(dropped.getId()));
		PackingSessionMetaDataDTO entry = new PackingSessionMetaDataDTO();
		entry.setPackingSessionId(added.getId());
		list.add(entry);
		Program.db(s -> metaData.updateSessionsMetaData(s, listShed, list));

		assertEquals(List.of("Kept", "Added"), read(s -> metaData.getPackingShedSessionMetaData(s, listShed.getId())).stream()
		                                                                                                                 .map(PackingSessionMetaDataDTO::getPackingSessionName)
		                                                                                                                 .toList());
		// A session left off the list stays in the database but is unlinked, with its packshed id
		// cleared.
		assertNull(read(s -> s.find(PackingSession.class, dropped.getId())).getPackshedId());

		// Updating the metadata does not cache the added session; refreshSessionsMetaData does, as
		// the next assertion checks.
		assertTrue(PackingSessionService.getCachedSession(added.getId())
		                                .isEmpty());
		Program.db(s -> metaData.refreshSessionsMetaData(s, listShed));
		assertEquals("Added", PackingSessionService.getCachedSession(added.getId())
		                                           .orElseThrow()
		                                           .getName());
	}

	@Test
	void sessionCacheHoldsTheSessionsRead()
	{
		IPackingSessionService<?> sessions = service(IPackingSessionService.class);
		UUID unknown = UUID.randomUUID();
		// An unknown id gives null and leaves nothing cached; a null key also gets an empty
		// Optional instead of an exception.
		assertNull(read(s -> sessions.getSession(s, unknown)));
		assertTrue(PackingSessionService.getCachedSession(unknown)
		                                .isEmpty());
		assertTrue(PackingSessionService.getCachedSession(null)
		                                .isEmpty());
		PackingSession<?> ps = session("Cached", null, NOW, null, null);
		Program.db(s -> s.persist(ps));
		PackingSession<?> found = read(s -> sessions.getSession(s, ps.getId()));
		// assertSame requires the cached value to be the very instance that getSession returned,
		// not an equal copy.
		assertSame(found, PackingSessionService.getCachedSession(ps.getId())
		                                       .orElseThrow());
	}

	@Test
	void seasonDataMigratedKeepsResourceItemsLegacyDoesNot()
	{
		ISeasonDataService seasons = Program.get(ISeasonDataService.class);
		SessionReportDTO legacyReport = new SessionReportDTO();
		legacyReport.setId(UUID.randomUUID());
		legacyReport.setSessionName("Legacy report");
		SessionReportDTO migratedReport = new SessionReportDTO();
		migratedReport.setId(UUID.randomUUID());
		migratedReport.setSessionName("Migrated report");
		// Clearing both sheds' caches makes getSeasonData start from the sheds as stored rather
		// than from season data left by another test.
		seasons.clearCache(shed.getId());
		seasons.clearCache(migratedShed.getId());
		onFarm((s, f) -> {
			PackingShed<?> legacyShed = f.getPackingShed(shed.getId());
			PackingShed<?> newShed = f.getPackingShed(migratedShed.getId());
			// Each save receives the season data returned for its own shed, and both saves run on
			// the onFarm session.
			return seasons.getSeasonData(s, legacyShed)
			              .chain(season -> seasons.saveSessionReport(s, legacyShed, season, legacyReport))
			              .chain(() -> seasons.getSeasonData(s, newShed))
			              .chain(season -> seasons.saveSessionReport(s, newShed, season, migratedReport));
		});

		SeasonReportDTO legacy = read(s -> s.find(PackingShed.class, shed.getId())).getSeasonData();
		// The legacy shed's season data is expected to stay unflagged, to carry the current year,
		// and to hold its report in the session report list with no resource items, where null
		// counts as none.
		assertFalse(legacy.isMigratedToResourceItems());
		assertEquals(Year.now()
		                 .getValue(), legacy.getYear());
		assertTrue(legacy.getSessionReportResourceItems() == null || legacy.getSessionReportResourceItems()
		                                                                   .isEmpty());
		assertEquals("Legacy report", storedReport(shed.getId(), legacyReport.getId()).getSessionName());
		SeasonReportDTO migrated = read(s -> s.find(PackingShed.class, migratedShed.getId())).getSeasonData();
		assertTrue(migrated.isMigratedToResourceItems());
		// The migrated shed's resource items map the report's id to a value equal to that id.
		assertEquals(migratedReport.getId(), migrated.getSessionReportResourceItems()
		                                             .get(migratedReport.getId()));
		// The random id matches no report and is skipped, so only one report comes back.
		assertEquals(List.of("Migrated report"), read(s -> seasons.getSessionReports(s, List.of(migratedReport.getId(), UUID.randomUUID()))).stream()
		                                                                                                                              .map(SessionReportDTO::getSessionName)
		                                                                                                                              .toList());

		onFarm((s, f) -> seasons.getSeasonData(s, f.getPackingShed(migratedShed.getId()))
		                        .chain(season -> seasons.removeSessionReport(s, f.getPackingShed(migratedShed.getId()), season, migratedReport.getId())));
		SeasonReportDTO removed = read(s -> s.find(PackingShed.class, migratedShed.getId())).getSeasonData();
		// Removing from the migrated shed must clear both the report list and the report's
		// resource item entry.
		assertTrue(removed.getSessionReports()
		                  .isEmpty());
		assertTrue(removed.getSessionReportResourceItems()
		                  .isEmpty());
	}

	/** A started session with one packing station, PI 3 totals and one timesheet of staff 7 two hours ago */
	private static PackingSession<?> packedSession(String name)
	{
		// Planned four hours ago and started three hours ago with no end; the sheet from two to
		// one hour ago falls inside a window ending now but outside one ending three hours ago.
		PackingSession<?> ps = session(name, shed.getId(), NOW.minusHours(4), NOW.minusHours(3), null);
		SessionLine line = new SessionLine().setName("Line 1");
		Station station = new Station();
		station.setStationNumber(1);
		line.getStationsMap()
		    .put(1, station);
		ps.getLines()
		  .add(line);
		// The session and its sheet carry the same PI 3 totals: 10 units weighing 100, and 4
		// barcode units.
		ps.getScaleResults()
		  .put(three.getId(), scale(10, 100.0));
		ps.getBarcodeResults()
		  .put(three.getId(), barcode(4));
		PackingStaffTimesheet sheet = timesheet(ps.getId(), 1, NOW.minusHours(2), NOW.minusHours(1));
		sheet.getScaleResults()
		     .put(three.getId(), scale(10, 100.0));
		sheet.getBarcodeResults()
		     .put(three.getId(), barcode(4));
		// The sheet is merged after the session in the same call, so it points at a stored
		// session.
		Program.db(s -> s.persist(ps)
		                 .chain(() -> s.merge(sheet)));
		return ps;
	}

	/** Runs the regeneration on the session read in the same transaction, after changing it in memory */
	private static void regenerate(UUID sessionId, java.util.function.Consumer<PackingSession<?>> change, OffsetDateTime start, OffsetDateTime end,
	                               String part)
	{
		IReportingRegenerationService<?> regeneration = service(IReportingRegenerationService.class);
		IPackingSessionService<?> sessions = service(IPackingSessionService.class);
		// The session comes from getSession on the onFarm session, so the change applied in memory
		// is on the entity the regeneration then reads.
		onFarm((s, f) -> sessions.getSession(s, sessionId)
		                         .chain(ps -> {
			                         change.accept(ps);
			                         PackingShed<?> sh = f.getPackingShed(shed.getId());
			                         // Any part other than the three names, such as "all", runs
			                         // the full regenerateForSession.
			                         return switch (part)
			                         {
				                         case "scales" -> regeneration.regenerateScalesForSession(s, f, sh, ps, start, end, null);
				                         case "barcodes" -> regeneration.regenerateBarcodesForSession(s, f, sh, ps, start, end, null);
				                         case "summary" -> regeneration.regenerateSummaryForSession(s, f, sh, ps, start, end, null);
				                         default -> regeneration.regenerateForSession(s, f, sh, ps, start, end, null);
			                         };
		                         }));
	}

	private static double units(SessionReportDTO report, String group)
	{
		// Reads the group's first per-instruction report; the regenerated sessions carry only PI 3
		// totals, so that report is PI 3's.
		return group(report, group).getPerInstructionReports()
		                           .get(0)
		                           .getReport()
		                           .getUnits();
	}

	@Test
	void regenerationRebuildsOnlyThePartAsked()
	{
		PackingSession<?> ps = packedSession("Regenerated");
		UUID id = ps.getId();
		// The window from four to three hours ago leaves out the sheet, so the scale group still
		// shows the session's 10 units but has no line reports.
		regenerate(id, p -> {}, NOW.minusHours(4), NOW.minusHours(3), "all");
		SessionReportDTO before = storedReport(shed.getId(), id);
		assertEquals(10, units(before, ReportMappings.SCALE));
		assertTrue(group(before, ReportMappings.SCALE).getPerInstructionReports()
		                                              .get(0)
		                                              .getLineReports()
		                                              .isEmpty(), "a timesheet outside the window counts");

		// Extending the window to now takes in the sheet, which gives a line report whose first
		// station lists staff member 7.
		regenerate(id, p -> {}, NOW.minusHours(4), NOW, "all");
		PackInstructionReportDTO withSheet = group(storedReport(shed.getId(), id), ReportMappings.SCALE).getPerInstructionReports()
		                                                                                          .get(0);
		SessionStationReportDTO station = withSheet.getLineReports()
		                                           .get(0)
		                                           .getStationResults()
		                                           .get(0);
		assertEquals(7, station.getSessionStaffResults()
		                       .get(0)
		                       .getStaffNumber());

		// Both totals change in memory, but only scales are regenerated, so scale units become 20
		// while barcode units stay at 4; the groups come out in the order scale, barcode, intake.
		regenerate(id, p -> {
			p.getScaleResults()
			 .put(three.getId(), scale(20, 200.0));
			p.getBarcodeResults()
			 .put(three.getId(), barcode(8));
		}, NOW.minusHours(4), NOW, "scales");
		SessionReportDTO scales = storedReport(shed.getId(), id);
		assertEquals(20, units(scales, ReportMappings.SCALE));
		assertEquals(4, units(scales, ReportMappings.BARCODE));
		assertEquals(List.of(ReportMappings.SCALE, ReportMappings.BARCODE, ReportMappings.INTAKE), scales.getScaleOrBarcode()
		                                                                                                 .stream()
		                                                                                                 .map(ScaleOrBarcodeDTO::getId)
		                                                                                                 .toList());

		// Regenerating barcodes alone then picks up the 8 barcode units.
		regenerate(id, p -> p.getBarcodeResults()
		                     .put(three.getId(), barcode(8)), NOW.minusHours(4), NOW, "barcodes");
		assertEquals(8, units(storedReport(shed.getId(), id), ReportMappings.BARCODE));

		// The summary regeneration takes the new name and 30 units for the session-level scale
		// report, while the per-instruction figure stays at 20 from the last scales run.
		regenerate(id, p -> {
			p.setName("Renamed");
			p.getScaleResults()
			 .put(three.getId(), scale(30, 300.0));
		}, NOW.minusHours(4), NOW, "summary");
		SessionReportDTO summary = storedReport(shed.getId(), id);
		assertEquals("Renamed", summary.getSessionName());
		assertEquals(30, group(summary, ReportMappings.SCALE).getSessionReport()
		                                                     .getUnits());
		assertEquals(20, units(summary, ReportMappings.SCALE));
	}

	@Test
	void createAndFinalizeCopiesTheSessionWithinItsDates()
	{
		PackingSession<?> source = packedSession("Source");
		// This extra sheet from three days ago falls outside the copy's dates, from five hours ago
		// to now, so only the packedSession sheet should be copied.
		Program.db(s -> s.merge(timesheet(source.getId(), 1, NOW.minusDays(3), NOW.minusDays(3)
		                                                                        .plusHours(1))));
		IReportingRegenerationService<?> regeneration = service(IReportingRegenerationService.class);
		IPackingSessionService<?> sessions = service(IPackingSessionService.class);
		PackingSession<?> created = onFarm((s, f) -> sessions.getSession(s, source.getId())
		                                                     .chain(ps -> regeneration.createAndFinalizeSession(s, f, f.getPackingShed(shed.getId()), ps,
		                                                                                                         "Copy", NOW.minusHours(5),
		                                                                                                         NOW.minusHours(5), NOW, null)));
		// The copy is a new session with its own id, not the source updated in place.
		assertNotEquals(source.getId(), created.getId());

		PackingSession<?> stored = read(s -> s.find(PackingSession.class, created.getId()));
		assertEquals("Copy", stored.getName());
		// Given an end date, the copy's status as computed by TypeMappings must be FINALIZED, and
		// it stays on the same shed with the source's 10 PI 3 scale units.
		assertEquals(TypeMappings.FINALIZED, TypeMappings.INSTANCE.status(stored));
		assertEquals(shed.getId(), stored.getPackshedId());
		assertEquals(10, stored.getScaleResults()
		                       .get(three.getId())
		                       .getUnitCount());
		// Lines and stations are copied as new rows: the copy still has station number 1, but with
		// a different station id.
		Station<?> station = stored.getLines()
		                           .get(0)
		                           .getStationsMap()
		                           .get(1);
		assertNotEquals(source.getLines()
		                      .get(0)
		                      .getStationsMap()
		                      .get(1)
		                      .getId(), station.getId());
		IStaffTimesheetService<?> sheets = service(IStaffTimesheetService.class);
		List<PackingStaffTimesheet> copied = read(s -> sheets.toTimesheets(s, created.getId()));
		assertEquals(1, copied.size(), "only the source's timesheet within the dates is copied");
		assertEquals(7, copied.get(0)
		                      .getStaffMemberNumber());
		// The copy's report is stored on the shed under its own id and name, and the copy is
		// expected in the session cache.
		assertEquals("Copy", storedReport(shed.getId(), created.getId()).getSessionName());
		assertTrue(PackingSessionService.getCachedSession(created.getId())
		                                .isPresent());
	}

	@Test
	void logReprocessingCompletes()
	{
		IReportingRegenerationService<?> regeneration = service(IReportingRegenerationService.class);
		LocalDate today = LocalDate.now();
		// Each reprocessing call is chained on the one before it, and the test needs only the
		// whole chain to finish with a null item and no failure.
		assertNull(onFarm((s, f) -> {
			PackingShed<?> sh = f.getPackingShed(shed.getId());
			return regeneration.reprocessCerialLogsForDay(s, today, f, sh, null)
			                   .chain(() -> regeneration.reprocessServerLogsForDay(s, today, f, sh, null))
			                   .chain(() -> regeneration.reprocessCerialLogsForSession(s, today, f, sh, Seed.session, null))
			                   .chain(() -> regeneration.reprocessServerLogsForSession(s, today, f, sh, Seed.session, null))
			                   .chain(() -> regeneration.reprocessAllLogsForSession(s, today, f, sh, Seed.session, null));
		}));
	}

	@Test
	void reportSplitsStationWasteByWeightAndComparesGroups()
	{
		// This instruction is never persisted and has no file number; the report is built in
		// memory from the objects passed in.
		PackInstruction other = new PackInstruction();
		other.setName("PI other");
		PackingSession<?> ps = session("Mapped", null, null, NOW.minusHours(2), null);
		SessionLine line = new SessionLine().setName("Line 1");
		Station station = new Station();
		station.setStationNumber(1);
		// The station's 10 kg of waste is shared between instructions; PI 3 is 30 of the sheet's
		// 40 units and 40 kg, so its share is 10 × 30 / 40 = 7.5.
		station.setTotalWasteWeight(10);
		line.getStationsMap()
		    .put(1, station);
		ps.getLines()
		  .add(line);
		PackingStaffTimesheet sheet = timesheet(ps.getId(), 1, NOW.minusHours(1), null);
		sheet.getScaleResults()
		     .put(three.getId(), scale(30, 30.0));
		sheet.getScaleResults()
		     .put(other.getId(), scale(10, 10.0));
		sheet.getBarcodeResults()
		     .put(three.getId(), barcode(16));

		// toSessionReportDTO takes no session; the sheet list and the instruction list are all it
		// has for totals, names, file numbers and units per box.
		SessionReportDTO report = ReportMappings.INSTANCE.toSessionReportDTO(ps, ps.getId(), List.of(sheet), shed, List.of(three, other));
		ScaleOrBarcodeDTO scaleGroup = group(report, ReportMappings.SCALE);
		// 30 PI 3 units plus 10 other units makes 40, and the session waste is the station's full
		// 10 kg.
		assertEquals(40, scaleGroup.getSessionReport()
		                           .getUnits());
		assertEquals(10, scaleGroup.getSessionReport()
		                           .getWasteKg(), 1e-9);
		PackInstructionReportDTO threeReport = scaleGroup.getPerInstructionReports()
		                                                 .stream()
		                                                 .filter(r -> three.getId()
		                                                                   .equals(r.getId()))
		                                                 .findFirst()
		                                                 .orElseThrow();
		assertEquals(7.5, threeReport.getReport()
		                             .getWasteKg(), 1e-9);
		// 30 units at 2 units per box gives 15 boxes.
		assertEquals(15, threeReport.getReport()
		                            .getBoxes(), 1e-9);
		// The file number comes back as text.
		assertEquals("3", threeReport.getFileNumber());
		// Scale units minus barcode units is 40 − 16 = 24; seen from the barcode group the
		// difference is 16 − 40 = −24.
		assertEquals(24, scaleGroup.getSessionReport()
		                           .getUnitsVsBarcode(), 1e-9);
		assertEquals(-24, group(report, ReportMappings.BARCODE).getSessionReport()
		                                                       .getUnitsVsScale(), 1e-9);
	}

	@Test
	void wateringSystemsAddRenameAndRemoveByName()
	{
		IWateringService<?> waterings = service(IWateringService.class);
		// "Drip" is already on the seeded block, so adding it returns the list unchanged.
		assertEquals(List.of("Drip"), onFarm((s, f) -> waterings.add(s, f.getName(), f, "Drip", null)));
		// Surrounding spaces and letter case are ignored, so " drip " adds nothing new.
		assertEquals(List.of("Drip"), onFarm((s, f) -> waterings.add(s, f.getName(), f, " drip ", null)));
		// Renaming by "drip" finds "Drip" and also rewrites the block's watering system, as the
		// stored farm shows.
		assertEquals(List.of("Sprinkler"), onFarm((s, f) -> waterings.rename(s, f.getName(), f, "drip", "Sprinkler", null)));
		Farm<?> stored = storedFarm();
		assertEquals("Sprinkler", stored.getBlocks()
		                                .get(0)
		                                .getWateringSystem());
		// list on the stored farm agrees with what rename returned.
		assertEquals(List.of("Sprinkler"), read(s -> waterings.list(s, stored, null)));
		// refusals (a JAX-RS BadRequest / NotFound, for the REST layer to answer)
		assertThrows(RuntimeException.class, () -> onFarm((s, f) -> waterings.add(s, f.getName(), f, " ", null)));
		// Removing a name that is not listed is refused, just as adding a blank name is.
		assertThrows(RuntimeException.class, () -> onFarm((s, f) -> waterings.remove(s, f.getName(), f, "Flood", null)));
		// Removing the last system returns an empty list and leaves the farm's waterings empty.
		assertTrue(onFarm((s, f) -> waterings.remove(s, f.getName(), f, "Sprinkler", null)).isEmpty());
		assertTrue(storedFarm().getWaterings()
		                       .isEmpty());
	}

	@Test
	void cultivarsAreCheckedAgainstTheFarm()
	{
		ICultivarService<?> cultivars = service(ICultivarService.class);
		Cultivar blank = new Cultivar();
		// A cultivar without a name is refused.
		assertThrows(RuntimeException.class, () -> onFarm((s, f) -> cultivars.create(s, f.getName(), f, blank, null)));
		Cultivar cultivar = new Cultivar();
		cultivar.setName("Midknight");
		Cultivar created = onFarm((s, f) -> cultivars.create(s, f.getName(), f, cultivar, null));
		// create sets the farm id from the farm it is given.
		assertEquals(farm.getId(), created.getFarmId());
		Cultivar renamed = new Cultivar();
		// Update finds the cultivar by id; only the name is sent.
		renamed.setId(created.getId());
		renamed.setName("Midknight Valencia");
		onFarm((s, f) -> cultivars.update(s, f.getName(), f, renamed, null));
		assertEquals("Midknight Valencia", storedFarm().getCultivars()
		                                               .get(0)
		                                               .getName());
		Cultivar foreign = new Cultivar();
		// Seed's cultivar id is one this farm does not hold, so both update and create with it
		// must be refused.
		foreign.setId(Seed.cultivar.getId());
		foreign.setName("Not ours");
		assertThrows(RuntimeException.class, () -> onFarm((s, f) -> cultivars.update(s, f.getName(), f, foreign, null)));
		assertThrows(RuntimeException.class, () -> onFarm((s, f) -> cultivars.create(s, f.getName(), f, foreign, null)));
		// Deleting a cultivar the farm does not hold returns false instead of throwing; deleting
		// its own returns true and leaves the farm with no cultivars.
		assertEquals(false, onFarm((s, f) -> cultivars.delete(s, f.getName(), f, Seed.cultivar.getId(), null)));
		assertEquals(true, onFarm((s, f) -> cultivars.delete(s, f.getName(), f, created.getId(), null)));
		assertTrue(storedFarm().getCultivars()
		                       .isEmpty());
	}
}
