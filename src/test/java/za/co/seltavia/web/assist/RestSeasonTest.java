/*
 * Stores the reports of two sessions built by RestChartsSessionTest in the seed shed's season
 * data, then reads the season report, its charts and its tables through REST. Setup fetches each
 * session report over HTTP, maps it to SessionReportDTO and saves it in one database session by
 * chaining the shed lookup, the season lookup and saveSessionReport. Every test therefore sees
 * both reports. Sessions are picked through the sessionIds query parameter, and the expected
 * numbers are the station, line, instruction and block values of the report session. Tests that
 * turn the settings off restore them in finally.
 */
package za.co.seltavia.web.assist;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import za.co.uweassist.client.packshed.PackingShed;
import za.co.uweassist.server.services.ISeasonDataService;
import za.co.uweassist.web.dto.reports.SessionReportDTO;

import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Season report and the current season's charts and tables (J14-J17), on the season data of the seed shed holding the
 * report of the charts' session.
 */
class RestSeasonTest
{
	/**
	 * Id of the report session; the chart and table checks expect its values.
	 */
	private static String sid;
	/**
	 * Id of the session with station totals, used only for the check on intake over time.
	 */
	private static String totalsId;

	@BeforeAll
	static void seed() throws Exception
	{
		// Both sessions come from the charts test's helpers, so this class relies on that test's
		// data.
		sid = RestChartsSessionTest.reportSession()
		                           .getId()
		                           .toString();
		totalsId = RestChartsSessionTest.stationTotalsSession()
		                                .getId()
		                                .toString();
		ISeasonDataService seasons = Program.get(ISeasonDataService.class);
		for (String id : new String[]{sid, totalsId})
		{
			// The report is taken from the endpoint as served, so the season data holds the same
			// report that the session endpoint builds.
			SessionReportDTO report = Program.JSON.readValue(Program.http("GET", "/rest/sessionReport?sessionId=" + id, null)
			                                                        .body(), SessionReportDTO.class);
			// find, getSeasonData and saveSessionReport run chained on the same database session
			// s, each step working on the previous step's result.
			Program.db(s -> s.find(PackingShed.class, Seed.shed.getId())
			                 .chain(shed -> seasons.getSeasonData(s, shed)
			                                       .chain(season -> seasons.saveSessionReport(s, shed, season, report))));
		}
	}

	/**
	 * Counts the entries of sessionReports; callers use it only on replies that carry that field.
	 */
	private static int reports(JsonNode season)
	{
		return season.get("sessionReports")
		             .size();
	}

	@Test
	void j14SeasonReportOfTheShedsSessions() throws Exception
	{
		JsonNode season = Program.ok("GET", "/rest/seasonReport");
		boolean found = false;
		for (JsonNode report : season.get("sessionReports"))
		{
			// The |= keeps found true once any report matches, so the loop scans every report
			// without breaking early.
			found |= sid.equals(report.get("id").asText());
		}
		assertEquals(true, found, season.toString());
		// The known id still matches while the junk piece and the random UUID add nothing, so a
		// semicolon separates ids here as well as a comma.
		JsonNode selected = Program.ok("GET", "/rest/seasonReportSelected?sessionIds=" + sid + ";junk," + UUID.randomUUID());
		assertEquals(1, reports(selected), selected.toString());
		assertEquals("T1 Report Session", selected.get("sessionReports").get(0).get("sessionName").asText());
	}

	@Test
	void j14SeasonReportEmptyForUnknownIdsOrWithoutFarm() throws Exception
	{
		assertEquals(0, Program.ok("GET", "/rest/seasonReportSelected?sessionIds=junk").path("sessionReports").size());
		assertEquals(0, Program.ok("GET", "/rest/seasonReportSelected?sessionIds=" + UUID.randomUUID()).path("sessionReports").size());
		Seed.configure(false);
		try
		{
			// Without the settings the season report comes back with no session reports rather
			// than as an error.
			assertEquals(0, Program.ok("GET", "/rest/seasonReport").path("sessionReports").size());
		}
		finally
		{
			Seed.configure(true);
		}
	}

	@Test
	void j15SeasonChartsOfTheSelectedSessions() throws Exception
	{
		String ids = "?sessionIds=" + sid;
		// Series are read by position: index 4 must be intakeTotal, and the checks on indexes 2,
		// 3, 5 and 6 break if the series order changes.
		JsonNode series = Program.ok("GET", "/rest/season/current/intake-vs-barcode" + ids).get("series");
		assertEquals("intakeTotal", series.get(4).get("id").asText());
		assertEquals(300.0, series.get(4).get("data").get(0).get("value").asDouble(), series.toString());
		assertEquals(200.0, series.get(5).get("data").get(0).get("value").asDouble());
		assertEquals(150.0, series.get(6).get("data").get(0).get("value").asDouble());
		assertEquals(20.0, series.get(3).get("data").get(0).get("value").asDouble());
		assertEquals(200.0, series.get(2).get("data").get(0).get("value").asDouble());
		// intake over time from the intake station's timesheet
		JsonNode intake = Program.ok("GET", "/rest/season/current/intake-vs-barcode?sessionIds=" + totalsId).get("series").get(0);
		assertEquals(120.0, intake.get("data").get(0).get("value").asDouble(), intake.toString());
		// The first point's time must be an instant ending in :15Z, so it is written in UTC.
		assertTrue(intake.get("data").get(0).get("time").asText().endsWith(":15Z"), intake.toString());
		JsonNode pie = Program.ok("GET", "/rest/season/current/instructions-pie" + ids);
		assertEquals("PI 1", pie.get("scale").get(0).get("instruction").asText(), pie.toString());
		assertEquals(10.0, pie.get("scale").get(0).get("value").asDouble());
		assertEquals(6.0, pie.get("barcode").get(0).get("value").asDouble());
		JsonNode blocks = Program.ok("GET", "/rest/season/current/intake-blocks-pie" + ids).get("blocks");
		assertEquals("Block A", blocks.get(0).get("block").asText(), blocks.toString());
		assertEquals(300.0, blocks.get(0).get("value").asDouble());
		// The same selection gives no blocks when mode=Bar is asked for.
		assertEquals(0, Program.ok("GET", "/rest/season/current/intake-blocks-pie" + ids + "&mode=Bar").get("blocks").size());
		JsonNode top = Program.ok("GET", "/rest/season/current/stations-avg-ekw" + ids).get("top").get(0);
		assertEquals("Station 5", top.get("stationName").asText(), top.toString());
		assertEquals(6.0, top.get("avgEkwPerHour").asDouble());
		// The heatmap cell carries the station's name in its stationId field.
		JsonNode cell = Program.ok("GET", "/rest/season/current/stations-heatmap" + ids).get("data").get(0);
		assertEquals("Station 5", cell.get("stationId").asText(), cell.toString());
		assertEquals(6.0, cell.get("value").asDouble());
	}

	@Test
	void j16SeasonPackoutAndIntakeWasteTables() throws Exception
	{
		String ids = "?sessionIds=" + sid;
		// Each table is checked on its first row only.
		JsonNode scale = Program.ok("GET", "/rest/season/current/packout/scale" + ids).get("rows").get(0);
		assertEquals("Scale", scale.get("type").asText(), scale.toString());
		assertEquals("Station 5", scale.get("stationName").asText());
		assertEquals(5, scale.get("stationNumber").asInt());
		assertEquals("Line T1", scale.get("lineName").asText());
		assertEquals("PI 1", scale.get("packInstructionName").asText());
		assertEquals(1, scale.get("staffCountAtStation").asInt());
		assertEquals(200.0, scale.get("weight").asDouble());
		assertEquals(50.0, scale.get("weightVsBarcode").asDouble(), scale.toString());
		JsonNode barcode = Program.ok("GET", "/rest/season/current/packout/barcode" + ids).get("rows").get(0);
		assertEquals("Barcode", barcode.get("type").asText(), barcode.toString());
		assertEquals(150.0, barcode.get("weight").asDouble());
		assertEquals(-4.0, barcode.get("ekwCountVsScale").asDouble(), barcode.toString());
		JsonNode waste = Program.ok("GET", "/rest/season/current/intake-waste" + ids).get("rows").get(0);
		// Intake-waste rows are keyed by the session's id.
		assertEquals(sid, waste.get("rowId").asText(), waste.toString());
		assertEquals(300.0, waste.get("intakeKg").asDouble());
		assertEquals(150.0, waste.get("packedKg").asDouble());
		assertEquals(20.0, waste.get("wasteKg").asDouble());
	}

	@Test
	void seasonChartsAndTablesEmptyForBadIdsOrWithoutFarm() throws Exception
	{
		// J15 J16: malformed, blank and unknown ids are dropped
		assertEquals(0, Program.ok("GET", "/rest/season/current/packout/scale?sessionIds=junk,%20,").get("rows").size());
		assertEquals(0, Program.ok("GET", "/rest/season/current/intake-waste?sessionIds=" + UUID.randomUUID()).get("rows").size());
		// With no sessionIds at all, the scale list is empty rather than covering the whole
		// season.
		assertEquals(0, Program.ok("GET", "/rest/season/current/instructions-pie").get("scale").size());
		Seed.configure(false);
		try
		{
			assertEquals(0, Program.ok("GET", "/rest/season/current/packout/barcode?sessionIds=" + sid).get("rows").size());
			assertEquals(0, Program.ok("GET", "/rest/season/current/stations-avg-ekw?sessionIds=" + sid).get("top").size());
		}
		finally
		{
			Seed.configure(true);
		}
	}

	@Test
	void j17ReportBuilderGivesAnEmptyPageWithItsColumns() throws Exception
	{
		// Page and pageSize are echoed back even though page 3 holds no rows.
		JsonNode page = Program.ok("GET", "/rest/season/current/report-builder?sessionIds=" + sid + "&page=3&pageSize=10");
		assertEquals(3, page.get("page").asInt(), page.toString());
		assertEquals(10, page.get("pageSize").asInt());
		assertEquals(0, page.get("total").asInt());
		assertEquals(0, page.get("rows").size());
		// The five column definitions come back with the empty page, and the last one is numeric.
		assertEquals(5, page.get("columns").size());
		assertEquals("number", page.get("columns").get(4).get("type").asText());
	}
}
