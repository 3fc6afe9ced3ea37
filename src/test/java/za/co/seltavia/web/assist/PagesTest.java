/*
 * Starts the program once and fetches each route's HTML over HTTP, first checking that the shared
 * shell markers appear in order, then cutting out the routed part between the outlet and the aside
 * and checking that route's own markers in order within it. page() holds the shell check and
 * assertInOrder the ordered search, so every test goes through both; a missing marker fails with
 * its text, and a non-200 answer fails with the body.
 */
package za.co.seltavia.web.assist;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.aggregator.ArgumentsAccessor;
import org.junit.jupiter.params.provider.CsvSource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each route opens from the program's HTTP server inside UweAssistBoot's shell, its components (and its parents') in order.
 */
class PagesTest
{
	/**
	 * Ends with the opening router-outlet tag, so the text just after it is where the routed page
	 * starts; it is used both as a shell marker and as the start bound of the slice in
	 * routeOpensInTheShell.
	 */
	private static final String OUTLET = "<main class=\"wa-page-size-small\"><router-outlet>";
	/**
	 * Starts with the closing router-outlet tag, so it marks where the routed page ends; it is the
	 * end bound of that slice.
	 */
	private static final String ASIDE = "</router-outlet></main><div slot=\"aside\" *ngIf=\"app.asideVisible\">";

	@BeforeAll
	static void start() throws Exception
	{
		// Program.start is synchronized and returns at once when a port is already set, so every
		// test class that calls it shares the one running program.
		Program.start();
	}

	/** The page's HTML; fails unless it opens in the shell */
	private static String page(String path) throws Exception
	{
		Program.Reply reply = Program.http("GET", path, null);
		// Uses the body as the failure message, so an error page shows in the report.
		assertEquals(200, reply.status(), reply.body());
		String html = reply.body();
		// Checks run in this order, so the header, outlet, aside and toast container must follow
		// one another as listed.
		assertInOrder(html, "<title>UWE Assist 2026</title>", "<wa-page websocket-groups=\"all-tasks", "id=\"sessionSelectorButton\"",
		              "id=\"screenTabSeasonRadio\"", OUTLET, ASIDE, "</wa-page><wa-toast></wa-toast>");
		return html;
	}

	/**
	 * Searches for each marker from just past the end of the previous match, so markers must
	 * appear in the given order without overlapping; for example "b" then "a" in the text "a b"
	 * fails, because "a" is searched for only after "b". A marker listed twice needs two
	 * occurrences.
	 */
	private static void assertInOrder(String html, String... markers)
	{
		int at = 0;
		for (String marker : markers)
		{
			int found = html.indexOf(marker, at);
			assertTrue(found >= 0, "missing (in order) " + marker);
			// Moving past the whole match stops the same text from counting for the next marker.
			at = found + marker.length();
		}
	}

	// J149: header (session selector with the sessions table, start / finalize dialogs, tasks, printer, graders, monitors),
	// menu, the routed page, the aside shown only with app.asideVisible, the toast container; unknown paths answer 404
	@Test
	void shellHoldsHeaderMenuOutletAsideAndToasts() throws Exception
	{
		// The routed part of /staff must open with a div right after the outlet, and the JSON
		// editor must appear only after the aside marker.
		assertInOrder(page("/staff"), "<img src=\"logo/logo-small.png\" width=\"45px\"><wa-button", "id=\"sessionSelectorDialog\"",
		              "id=\"packingSessionsTable\"", "id=\"sessionDetailsDialog\"", "Pack Shed", "id=\"finalizeDialog\"",
		              "id=\"progressDialog_headerMainWebTasksHeaderDialog\"", "id=\"server4Ring\"", "id=\"printBarcodesDialog\"",
		              "id=\"gradersManagementDialog\"", "id=\"server-4-dialog\"", "id=\"configureMonitorsManagementDialog\"",
		              "id=\"monitorSlideForm\"", "slot=\"main-header\"", "routerLink=\"/instructions/instructions\"",
		              "routerLink=\"/session/configure\"", OUTLET + "<div", ASIDE, "<json-editor [data]=\"app.farm!\"");
		// Uses Program.http rather than page(), because page() would fail on any status other than
		// 200.
		assertEquals(404, Program.http("GET", "/sessions", null).status());
	}

	/**
	 * The display name is the row's first two columns, its label and its path. With the '|'
	 * delimiter each row may hold any number of marker columns. Double quotes inside the text
	 * block are kept as written, because CsvSource quotes only with single quotes.
	 */
	@ParameterizedTest(name = "{0} {1}")
	@CsvSource(delimiter = '|', textBlock = """
			J150 | /                          | <div style="height:100%;width:100%;"></div>
			J151 | /session                   | <ng-container | <router-outlet><div></div></router-outlet></ng-container>
			J152 | /session/stations          | <ng-container | <router-outlet> | <form websocket-groups="PackingSessionDataFetch | Add Line | id="selectInstructionDialog" | id="monitorSlideForm" | SaveDefaultDashboardConfigEvent | SaveBonusConfigurationEvent | id="addLineDialog" | id="scalePackoutAllStationsAgChart" | id="stationDetailsDialog" | id="stationsDetailsTable"
			J153 | /session/lines             | <ng-container | <router-outlet> | id="addLineDialog" | AddSessionLineEvent | CancelTasksEvent | id="selectInstructionDialog" | SetLineAndSendPackingGroupEvent | DeleteSessionLineEvent
			J154 | /session/configure         | <ng-container | <router-outlet> | id="bonus-payPerInstructionUnit" | id="graph-topXNumber" | id="monitorSlideForm" | SaveDefaultDashboardConfigEvent | SaveBonusConfigurationEvent
			J155 | /session/timesheets        | <ng-container | <router-outlet> | <full-calendar id="sessionTimesheets" | LogOutAllEvent | id="multiStaffClockInDialog" | CreateTimesheetsForSelectionEvent | id="editTimeSheetDialog" | UpdateTimesheetFromDialogEvent
			J156 | /session/bonus             | <ng-container | <router-outlet> | id="scaleBonusTable" | id="barcodeBonusTable"
			J157 | /session/packout           | <ng-container | <router-outlet> | <ag-charts | id="scalePackoutTop5AgChart" | id="barcodePackoutBottom5AgChart" | id="scalePackoutTable" | id="barcodePackoutTable"
			J158 | /staff                     | websocket-groups="LoadStaffToWeb" | <ag-grid-angular | id="staffTable" | StaffActionsCellRenderer
			J159 | /instructions/instructions | <wa-tab-group [active]="app.selectedInstructionsTab" | <router-outlet> | id="editInstructionDialog" | id="packInstructionsUpdateForm" | id="selectMaterialImageDialog" | id="instructionsTable" | panel="materials"
			J160 | /instructions/table        | <wa-tab-group [active]="app.selectedInstructionsTab" | <router-outlet> | id="editInstructionDialog" | id="selectMaterialImageDialog" | id="instructionsTable" | panel="materials"
			J161 | /instructions/materials    | <wa-tab-group [active]="app.selectedInstructionsTab" | <router-outlet> | id="materialsTable" | MaterialActionsCellRenderer
			J162 | /instructions/blocks       | <wa-tab-group [active]="app.selectedInstructionsTab" | <router-outlet> | id="blockEditorDialog" | id="blocksTable"
			J163 | /instructions/cultivars    | <wa-tab-group [active]="app.selectedInstructionsTab" | <router-outlet> | id="cultivarEditorDialog" | id="cultivarsTable"
			J164 | /instructions/watering     | <wa-tab-group [active]="app.selectedInstructionsTab" | <router-outlet> | id="wateringTable" | id="wateringEditorDialog"
			J165 | /servers                   | Server {{server1?.serverNumber}} | Server {{server2?.serverNumber}} | Server {{server3?.serverNumber}} | Server {{server4?.serverNumber}}
			J166 | /graders                   | <wa-tree | <wa-tab-group | EnableGraderEvent | LogOutAllEvent | StartClearImagesEvent
			J167 | /farms                     | label="Farm Name" | label="Packing Shed Name" | CreateFarmClickEvent
			J168 | /season                    | <router-outlet> | id="season-current-combination-graph" | id="seasonCurrentGrid"
			J169 | /season/current            | <router-outlet> | id="season-current-combination-graph" | id="seasonCurrentGrid"
			J170 | /season/scorecards         | <router-outlet> | Total Pallets | Scanned EKW | id="packingSessionsTable"
			J171 | /monitor/3/2               | <wa-page websocket-groups="FarmDataFetch PackingSessionDataFetch | <wa-carousel | let slide of (app.selectedMonitorSlides | id="barcodeStationEkwGraph" | id="scaleStationEkwGraph"
			""")
	void routeOpensInTheShell(ArgumentsAccessor row) throws Exception
	{
		// Column 0 is only the label; column 1 is the path.
		String html = page(row.getString(1));
		// Takes the first occurrence of each bound; page() has already checked that both exist
		// with the outlet first, so the substring bounds are valid.
		String routed = html.substring(html.indexOf(OUTLET) + OUTLET.length(), html.indexOf(ASIDE));
		// Columns from index 2 onward are the markers, checked in order within the routed part
		// only, so a marker that appears only in the shell does not satisfy it.
		assertInOrder(routed, row.toList()
		                         .subList(2, row.size())
		                         .toArray(String[]::new));
	}
}
