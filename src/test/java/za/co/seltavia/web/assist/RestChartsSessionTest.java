/*
 * Tests the session chart, table, info and report REST endpoints against two packing sessions that
 * are written to the database once per run. reportSession and stationTotalsSession each build a
 * session in memory and persist it with one staff timesheet. Each then caches it in a static
 * field, so later calls, including calls from other test classes, get the same object back. Each
 * test calls the endpoints over HTTP through Program and checks the JSON against the values seeded
 * here. Tests that switch the system settings off with Seed.configure(false) switch them back on
 * in a finally block, because every test in the run shares that configuration.
 */
package za.co.seltavia.web.assist;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import za.co.uweassist.client.graders.Station;
import za.co.uweassist.client.packinstruction.BlockGroup;
import za.co.uweassist.client.session.PackingSession;
import za.co.uweassist.client.session.SessionLine;
import za.co.uweassist.client.session.totals.BarcodeTotalsType;
import za.co.uweassist.client.session.totals.ScaleTotalsType;
import za.co.uweassist.client.staff.PackingStaffTimesheet;
import za.co.uweassist.web.dto.session.PackingSessionBonusStructureDTO;

import java.time.OffsetDateTime;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Chart rows, session tables, session info and the session report (J9-J13), on a session of the seed shed with a packing
 * station 5 (staff 7 packed PI 1: 10 EKW on the scales, 6 scanned) and an intake station 6 (300 kg of block A1).
 */
@SuppressWarnings({"rawtypes", "unchecked"})
class RestChartsSessionTest
{
	// Cached report session: null until reportSession first runs, then read by sid() and by the
	// tests.
	static PackingSession report;

	// Seeding at class start lets sid() read report in any test without calling reportSession
	// itself.
	@BeforeAll
	static void seed() throws Exception
	{
		reportSession();
	}

	/** A session of the seed shed, started three hours ago */
	private static PackingSession startedSession(String name)
	{
		PackingSession ps = new PackingSession();
		ps.setName(name);
		ps.setFarmId(Seed.farm.getId());
		ps.setPackshedId(Seed.shed.getId());
		// The start time is read back in j12, which compares it in epoch milliseconds with the
		// startEpochMs the endpoint returns.
		ps.setStartDate(OffsetDateTime.now()
		                              .minusHours(3));
		return ps;
	}

	/** The session the report, chart and season tests read (written once per run) */
	static synchronized PackingSession reportSession() throws Exception
	{
		// Seed.ensure runs before the cache check, so the shared seed rows (farm, shed, block,
		// instruction, staff) are in place whether or not the session is already cached.
		Seed.ensure();
		// This check, together with synchronized, means the session is persisted at most once even
		// when several callers race.
		if (report != null)
		{
			return report;
		}
		PackingSession ps = startedSession("T1 Report Session");
		PackingSessionBonusStructureDTO bonus = new PackingSessionBonusStructureDTO();
		bonus.setTargetReachEKW(12.0);
		bonus.setTopXNumber(5);
		ps.setBonusStructure(bonus);
		SessionLine line = new SessionLine();
		line.setName("Line T1");
		Station packing = new Station();
		packing.setStationNumber(5);
		packing.setStationName("Station 5");
		// Station 5 carries only its waste weight. Its packed results go on the session and the
		// timesheet below, not on the station, and j11 depends on that.
		packing.setTotalWasteWeight(20);
		Station intake = new Station();
		intake.setStationNumber(6);
		intake.setStationName("Station 6");
		// Station 6 is the intake station. Its 300 kg under Seed.block's id is what j9 sums and
		// what j11 and j13 report.
		intake.setIntake(true);
		BlockGroup group = new BlockGroup();
		group.setBlock1(Seed.block);
		intake.setBlockGroup(group);
		ScaleTotalsType intakeTotals = new ScaleTotalsType();
		intakeTotals.setTotalWeighedWeight(300.0);
		intake.getIntakeScaleResults()
		      .put(Seed.block.getId(), intakeTotals);
		// The line's map keys stations by their station number.
		line.getStationsMap()
		    .put(5, packing);
		line.getStationsMap()
		    .put(6, intake);
		ps.getLines()
		  .add(line);
		// The same scale and barcode totals objects go on the session under PI 1 and again on the
		// timesheet. j10 expects packed 8 and bonus 2 for scale, and packed 5 with bonus 1 for
		// barcode.
		ScaleTotalsType scale = new ScaleTotalsType();
		scale.setUnitCount(40);
		scale.setTarget(8);
		scale.setWeighedEkwCount(10);
		scale.setBonusEkw(2);
		scale.setTotalWeighedWeight(200.0);
		BarcodeTotalsType barcode = new BarcodeTotalsType();
		barcode.setUnitCount(30);
		barcode.setScannedEkwCount(6);
		barcode.setBonusEkw(1);
		barcode.setTotalScannedWeight(150.0);
		ps.getScaleResults()
		  .put(Seed.instruction.getId(), scale);
		ps.getBarcodeResults()
		  .put(Seed.instruction.getId(), barcode);
		// The timesheet ties staff member 7 to station 5 for the hour from three to two hours ago.
		// j13 finds this staff member's name under Station 5 in the report.
		PackingStaffTimesheet sheet = new PackingStaffTimesheet();
		sheet.setPackingSessionId(ps.getId());
		sheet.setPackingStaff(Seed.staff);
		sheet.setStaffMemberNumber(7);
		sheet.setStationNumber(5);
		sheet.setStartDateTime(OffsetDateTime.now()
		                                     .minusHours(3));
		sheet.setEndDateTime(OffsetDateTime.now()
		                                   .minusHours(2));
		sheet.getScaleResults()
		     .put(Seed.instruction.getId(), scale);
		sheet.getBarcodeResults()
		     .put(Seed.instruction.getId(), barcode);
		// chain runs the timesheet persist only after the session persist, inside the same
		// database call.
		Program.db(s -> s.persist(ps)
		                 .chain(() -> s.persist(sheet)));
		// The field is set only after the persist returns, so a failed write leaves it null and
		// the next call tries again.
		report = ps;
		return ps;
	}

	// Second cached session, built lazily by stationTotalsSession and read in j11.
	static PackingSession stationTotals;

	/**
	 * A session of packing stations 1 and 2 with only their own scale totals (100 and 200 kg for PI 1 and for one more
	 * instruction each) and an intake station 3 whose timesheet, started at a quarter past, carries its 120 kg (written
	 * once per run)
	 */
	static synchronized PackingSession stationTotalsSession() throws Exception
	{
		Seed.ensure();
		if (stationTotals != null)
		{
			return stationTotals;
		}
		PackingSession ps = startedSession("T2 Station Totals");
		SessionLine line = new SessionLine();
		line.setName("Line T2");
		// Stations 1 and 2 are packing stations and station 3 is the intake station.
		for (int number = 1; number <= 3; number++)
		{
			Station station = new Station();
			station.setStationNumber(number);
			station.setStationName("Station " + number);
			station.setIntake(number == 3);
			// Intake station 3 gets an empty key array and so no station totals. Stations 1 and 2
			// each get PI 1 plus a random id that matches no instruction, which j11 expects to see
			// named by its UUID.
			for (UUID key : number == 3 ? new UUID[0] : new UUID[]{Seed.instruction.getId(), UUID.randomUUID()})
			{
				ScaleTotalsType totals = new ScaleTotalsType();
				// The weight is 100 times the station number: station 1 holds 100 kg under each
				// key and station 2 holds 200 kg under each of its two keys, 400 kg in all.
				totals.setTotalWeighedWeight(100.0 * number);
				station.getScaleResults()
				       .put(key, totals);
			}
			line.getStationsMap()
			    .put(number, station);
		}
		ps.getLines()
		  .add(line);
		PackingStaffTimesheet sheet = new PackingStaffTimesheet();
		sheet.setPackingSessionId(ps.getId());
		// This timesheet sets no staff, only a member number, and carries the intake station's 120
		// kg keyed by the block id.
		sheet.setStaffMemberNumber(8);
		sheet.setStationNumber(3);
		// withMinute(20) puts the start at minute 20 of the hour two hours back.
		sheet.setStartDateTime(OffsetDateTime.now()
		                                     .minusHours(2)
		                                     .withMinute(20));
		ScaleTotalsType intake = new ScaleTotalsType();
		intake.setTotalWeighedWeight(120.0);
		sheet.getScaleResults()
		     .put(Seed.block.getId(), intake);
		Program.db(s -> s.persist(ps)
		                 .chain(() -> s.persist(sheet)));
		stationTotals = ps;
		return ps;
	}

	// Needs report to be set, which the @BeforeAll seed takes care of.
	private static String sid()
	{
		return report.getId()
		             .toString();
	}

	@Test
	void j9IntakeRowsSumTheIntakeStations() throws Exception
	{
		JsonNode rows = Program.ok("GET", "/rest/intake-rows?sessionId=" + sid());
		assertEquals(1, rows.size(), rows.toString());
		// Station names come back as the station number padded to three digits, so 6 gives "006".
		assertEquals("006", rows.get(0).get("name").asText());
		assertEquals(300.0, rows.get(0).get("packed").asDouble());
		// the station range filters by the station number
		assertEquals(0, Program.ok("GET", "/rest/intake-rows?sessionId=" + sid() + "&startStation=1&endStation=5").size());
	}

	@Test
	void j10PackoutRowsPerStationAndType() throws Exception
	{
		// The first scale row is station 5. Its packed 8 and bonus 2 match the target and bonus
		// set on the scale totals.
		JsonNode scale = Program.ok("GET", "/rest/packout-rows?sessionId=" + sid()).get(0);
		assertEquals("005", scale.get("name").asText(), scale.toString());
		assertEquals(8.0, scale.get("packed").asDouble());
		assertEquals(2.0, scale.get("bonus").asDouble());
		assertEquals(1.0, scale.get("waste").asDouble());
		// type=bar switches the rows to the barcode totals.
		JsonNode barcode = Program.ok("GET", "/rest/packout-rows?sessionId=" + sid() + "&type=bar").get(0);
		assertEquals(5.0, barcode.get("packed").asDouble(), barcode.toString());
		assertEquals(1.0, barcode.get("bonus").asDouble());
	}

	@Test
	void j11SessionRowsPerInstructionAndPerStation() throws Exception
	{
		// the tables are built without timesheets; packing station 5 has results only on its timesheet
		JsonNode rows = Program.ok("GET", "/rest/session-rows?sessionId=" + sid());
		// Only intake station 6 yields a row, named after Seed.block, because station 5 holds no
		// station-level results.
		assertEquals(1, rows.size(), rows.toString());
		JsonNode row = rows.get(0);
		assertEquals("Intake", row.get("type").asText());
		assertEquals("Line T1", row.get("lineName").asText());
		assertEquals(6, row.get("stationNumber").asInt());
		assertEquals("Block A", row.get("packInstructionName").asText());
		assertEquals(300.0, row.get("weight").asDouble());
		assertEquals(0, Program.ok("GET", "/rest/session-rows?sessionId=" + sid() + "&type=scale").size());
		JsonNode station = Program.ok("GET", "/rest/session-rows-station?sessionId=" + sid()).get(0);
		assertTrue(station.get("packInstructionName").isNull(), station.toString());
		// The station table leaves out the instruction, so the row id ends with the station name
		// followed by an empty last part.
		assertTrue(station.get("rowId").asText().endsWith("|Station 6|"), station.toString());
		// stations that no timesheet gives results show their own totals
		String totalsId = stationTotalsSession().getId().toString();
		rows = Program.ok("GET", "/rest/session-rows?sessionId=" + totalsId + "&type=SCALE");
		// Four rows: two packing stations times their two instruction keys. Intake station 3 has
		// none.
		assertEquals(4, rows.size(), rows.toString());
		// an instruction the session does not hold is named by its id
		int named = 0;
		for (JsonNode scaleRow : rows)
		{
			String name = scaleRow.get("packInstructionName").asText();
			named += name.equals("PI 1") ? 1 : 0;
			assertTrue(name.equals("PI 1") || name.matches("[0-9a-f-]{36}"), rows.toString());
		}
		// PI 1 appears once per packing station, so twice in all.
		assertEquals(2, named, rows.toString());
		JsonNode stations = Program.ok("GET", "/rest/session-rows-station?sessionId=" + totalsId + "&type=SCALE");
		// One row per packing station; station 3 has no scale totals.
		assertEquals(2, stations.size(), stations.toString());
		// The second row is station 2, whose two 200 kg totals sum to 400.
		assertEquals(400.0, stations.get(1).get("weight").asDouble(), stations.toString());
	}

	@Test
	void j12SessionInfoOfASessionAndOfTheSystemSession() throws Exception
	{
		JsonNode info = Program.ok("GET", "/rest/session-info?sessionId=" + sid());
		assertEquals("T1 Report Session", info.get("name").asText(), info.toString());
		// The top-level status is readable text, while the nested session object keeps the raw
		// status name.
		assertEquals("Started", info.get("status").asText());
		assertEquals("PackingSessionStarted", info.get("session").get("status").asText());
		assertEquals(report.getStartDate().toInstant().toEpochMilli(), info.get("startEpochMs").asLong());
		// current-session-info points at the system session that Seed configures.
		assertEquals(Seed.session.getId().toString(), Program.ok("GET", "/rest/current-session-info").get("id").asText());
	}

	@Test
	void j12SessionInfoIsEmptyForBadUnknownOrUnsetSessions() throws Exception
	{
		// A non-UUID id still answers 200, echoing the id with an empty name instead of failing.
		JsonNode bad = Program.ok("GET", "/rest/session-info?sessionId=nope");
		assertEquals("nope", bad.get("id").asText(), bad.toString());
		assertEquals("", bad.get("name").asText(), bad.toString());
		String unknownId = java.util.UUID.randomUUID().toString();
		JsonNode unknown = Program.ok("GET", "/rest/session-info?sessionId=" + unknownId);
		assertEquals(unknownId, unknown.get("id").asText(), unknown.toString());
		assertEquals("", unknown.get("name").asText());
		// With settings off there is no current session, so id and status come back as empty
		// strings.
		Seed.configure(false);
		try
		{
			JsonNode none = Program.ok("GET", "/rest/current-session-info");
			assertEquals("", none.get("id").asText(), none.toString());
			assertEquals("", none.get("status").asText());
		}
		finally
		{
			Seed.configure(true);
		}
	}

	@Test
	void j13SessionReportGroupsScaleBarcodeAndIntake() throws Exception
	{
		// This local report hides the static field, but sid() still reads the field.
		JsonNode report = Program.ok("GET", "/rest/sessionReport?sessionId=" + sid());
		assertEquals("T1 Report Session", report.get("sessionName").asText());
		// Index 0 of scaleOrBarcode is the SCALE group and index 2 is the intake group, whose
		// weight is station 6's 300 kg.
		JsonNode scale = report.get("scaleOrBarcode").get(0);
		assertEquals("SCALE", scale.get("id").asText());
		JsonNode pi = scale.get("perInstructionReports").get(0);
		assertEquals("PI 1", pi.get("name").asText());
		// The ekwCount of 10 is the weighedEkwCount set on the scale totals.
		assertEquals(10.0, pi.get("report").get("ekwCount").asDouble());
		JsonNode station = pi.get("lineReports").get(0).get("stationResults").get(0);
		assertEquals("Station 5", station.get("stationName").asText());
		// The staff name comes from Seed.staff, reached through the timesheet of staff member 7.
		assertEquals("Thandi Mokoena", station.get("sessionStaffResults").get(0).get("staffName").asText());
		assertEquals(300.0, report.get("scaleOrBarcode").get(2).get("sessionReport").get("weight").asDouble());
	}

	@Test
	void j13SessionReportWithoutSessionOrWithMalformedId() throws Exception
	{
		// A well-formed unknown id gives 204 with no content.
		assertEquals(204, Program.http("GET", "/rest/sessionReport?sessionId=" + java.util.UUID.randomUUID(), null).status());
		// a malformed id fails the call
		assertEquals(500, Program.http("GET", "/rest/sessionReport?sessionId=nope", null).status());
	}

	@Test
	void chartsAndTablesAreEmptyWithoutSystemFarmOrForBadIds() throws Exception
	{
		// J9 J10 J11: a malformed or unknown session id gives no rows
		for (String path : new String[]{"/rest/intake-rows", "/rest/packout-rows", "/rest/session-rows", "/rest/session-rows-station"})
		{
			assertEquals(0, Program.ok("GET", path + "?sessionId=nope").size(), path);
			// Each path is tried with both a malformed id and a well-formed unknown id.
			assertEquals(0, Program.ok("GET", path + "?sessionId=" + java.util.UUID.randomUUID()).size(), path);
		}
		// With settings off, even the known report session gives no rows and no report.
		Seed.configure(false);
		try
		{
			assertEquals(0, Program.ok("GET", "/rest/packout-rows?sessionId=" + sid()).size());
			assertEquals(0, Program.ok("GET", "/rest/session-rows?sessionId=" + sid()).size());
			assertEquals(204, Program.http("GET", "/rest/sessionReport?sessionId=" + sid(), null).status());
		}
		finally
		{
			Seed.configure(true);
		}
	}
}
