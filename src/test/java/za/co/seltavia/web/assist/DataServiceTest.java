/*
 * Calls the websocket data services and component requests as a browser page does. call builds the
 * page's message, putting the viewed farm, shed and session ids from Seed in localStorage, and ask
 * sends it on a fresh socket that is closed after its one reply. Each test then checks either that
 * reply's dataReturns or the message Program records as sent to a bus address after a mark. Tests
 * that clear the system settings with Seed.configure(false) restore them in a finally block,
 * because other tests compare against the seeded ids. b64 builds valid Base64 payloads for the
 * upload tests; the invalid ones are written out by hand.
 */
package za.co.seltavia.web.assist;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The websocket data services and the components' data requests (J54-J78), as the browser calls them.
 */
class DataServiceTest
{
	@BeforeAll
	static void seed() throws Exception
	{
		Seed.ensure();
	}

	/** A call as the page sends it: the viewed farm, shed and session in localStorage, plus the given fields */
	private static Map<String, Object> call(String kind, String name, Object... fields)
	{
		// Extra fields are read as name-value pairs, so an odd count throws
		// ArrayIndexOutOfBoundsException on the last name. For example, call("dataService",
		// "FarmDataFetch", "data", map) yields the keys dataService, localStorage and data, and a
		// later pair with the same name overwrites an earlier key.
		Map<String, Object> call = new HashMap<>();
		call.put(kind, name);
		call.put("localStorage", Map.of("viewFarmId", Seed.farm.getId()
		                                                       .toString(), "viewPackingShedId", Seed.shed.getId()
		                                                                                                  .toString(),
		                                "viewPackingSessionId", Seed.session.getId()
		                                                                    .toString()));
		for (int i = 0; i < fields.length; i += 2)
		{
			call.put((String) fields[i], fields[i + 1]);
		}
		return call;
	}

	private static JsonNode ask(Map<String, Object> call) throws Exception
	{
		// A new socket for each call means a reply to an earlier call cannot be read by mistake;
		// try-with-resources closes it once the reply is back.
		try (Program.Socket socket = new Program.Socket())
		{
			return socket.call(call);
		}
	}

	private static String b64(String text)
	{
		// getBytes uses the platform charset, which is harmless here because the test texts are
		// plain ASCII.
		return Base64.getEncoder()
		             .encodeToString(text.getBytes());
	}

	@Test
	void appServiceGivesTheSystemIdsOrNullWhenUnset_J54() throws Exception
	{
		// The first record of the appService data holds the system ids and the aside flag.
		JsonNode app = ask(call("dataService", "appService")).at("/dataReturns/appService/data/0");
		assertEquals(Seed.shed.getId()
		                      .toString(), app.path("systemPackingShedId")
		                                      .asText(), app.toString());
		assertEquals(Seed.session.getId()
		                         .toString(), app.path("systemPackingSessionId")
		                                         .asText(), app.toString());
		assertTrue(app.path("showAside")
		              .asBoolean(), app.toString());
		// Clears the system settings; the finally block restores them even when an assertion
		// fails.
		Seed.configure(false);
		try
		{
			app = ask(call("dataService", "appService")).at("/dataReturns/appService/data/0");
			assertTrue(app.path("systemFarmId")
			              .isNull(), app.toString());
		}
		finally
		{
			Seed.configure(true);
		}
	}

	// J55 J56 J57 J58 J59 J60 J61 J62 J68 J70 J72 J73: the request goes to the bus with the viewed ids, the socket and the page's data
	@ParameterizedTest
	@CsvSource({"FarmDataFetch, FarmDataFetch", "PackingSessionDataFetch, PackingSessionDataFetch",
			"session-drillable-results, session-drillable-results", "season-session-reports, season-session-reports",
			"sessionMetadataDataService, SessionCurrentMetaDataListener", "SessionsListWebUpdates, SessionsListToWebListener",
			"LoadStaffToWeb, LoadStaffToWeb", "StaffDataFetch, StaffDataFetch", "MonitorsListWebUpdates, MonitorsListDataFetch",
			"StaffTimeSheetsResourcesListDataFetch, StaffTimeSheetsResourcesListDataFetch",
			"scaleBonusStaffService, SendScaleBonusStaffResultsToWebListener",
			"BonusWhatIfResultsService, SendScaleBonusWhatIfStaffResultsToWebListener"})
	void dataRequestGoesToTheServer_J55_to_J62_J68_J70_J72_J73(String service, String address) throws Exception
	{
		// Each CSV row pairs a data service name with the bus address it is forwarded to; some
		// differ, such as sessionMetadataDataService going to SessionCurrentMetaDataListener.
		int mark = Program.mark();
		JsonNode reply = ask(call("dataService", service, "data", Map.of("tab", "x"), "url", Map.of("pathname", "/staff"),
		                          "sessionStorage", Map.of("scaleOrBarcode", "Barcode")));
		// The direct reply holds no data returns; the answer comes later as a push, so only the
		// forwarded message is checked.
		assertTrue(reply.path("dataReturns")
		                .isEmpty(), reply.toString());
		JsonNode sent = Program.awaitSent(address, mark);
		assertEquals(Seed.farm.getId()
		                      .toString(), sent.path("farmId")
		                                       .asText(), sent.toString());
		assertEquals(Seed.shed.getId()
		                      .toString(), sent.path("packshedId")
		                                       .asText());
		assertEquals(Seed.session.getId()
		                         .toString(), sent.path("packingSessionId")
		                                          .asText());
		assertFalse(sent.path("socketId")
		                .asText()
		                .isBlank(), sent.toString());
		// The page's data, url, sessionStorage and localStorage fields are nested under data, with
		// the two storage keys lower-cased as "sessionstorage" and "localstorage".
		assertEquals("x", sent.at("/data/tab")
		                      .asText(), sent.toString());
		assertEquals("/staff", sent.at("/data/url/pathname")
		                           .asText());
		assertEquals("Barcode", sent.at("/data/sessionstorage/scaleOrBarcode")
		                            .asText());
		assertEquals(Seed.farm.getId()
		                      .toString(), sent.at("/data/localstorage/viewFarmId")
		                                       .asText());
	}

	@Test
	void viewSessionIdParameterOverridesTheViewedSessionAndBadIdsFail_J55() throws Exception
	{
		UUID other = UUID.randomUUID();
		int mark = Program.mark();
		// The viewSessionId parameter replaces the session id taken from localStorage.
		ask(call("dataService", "FarmDataFetch", "parameters", Map.of("viewSessionId", other.toString())));
		assertEquals(other.toString(), Program.awaitSent("FarmDataFetch", mark)
		                                      .path("packingSessionId")
		                                      .asText());
		// Built with Map.of and without the helper: "farm-1" is not a UUID, and the call answers
		// with an error instead of forwarding.
		JsonNode reply = ask(Map.of("dataService", "FarmDataFetch", "localStorage", Map.of("viewFarmId", "farm-1")));
		assertTrue(reply.has("error"), reply.toString());
	}

	@Test
	void packInstructionFetchAndCreate_J63() throws Exception
	{
		int mark = Program.mark();
		// The history list is forwarded as JSON text under data.state, which is why it is compared
		// with the string form "[\"instructions\"]".
		ask(call("dataService", "packInstructionCreateService", "parameters", Map.of("packInstructionId", "5"), "history",
		         List.of("instructions")));
		JsonNode fetch = Program.awaitSent("PackInstructionToWeb", mark);
		assertEquals("5", fetch.at("/data/packInstructionId")
		                       .asText(), fetch.toString());
		assertEquals("[\"instructions\"]", fetch.at("/data/state")
		                                        .asText());
		mark = Program.mark();
		// With send set to true, the request goes to CreatePackInstruction rather than the fetch
		// address.
		ask(call("dataService", "packInstructionCreateService", "send", true, "data", Map.of("name", "PI 2")));
		JsonNode create = Program.awaitSent("CreatePackInstruction", mark);
		assertEquals("PI 2", create.at("/data/name")
		                           .asText(), create.toString());
	}

	@Test
	void sessionLineCreateGivesANewLineAndSendsTheForm_J64() throws Exception
	{
		// Without attributes the service returns a new line; UUID.fromString throws, and so fails
		// the test, if its id is not a UUID.
		JsonNode line = ask(call("dataService", "sessionLineCreateService")).at("/dataReturns/sessionLineCreateService/data/0");
		UUID.fromString(line.path("id")
		                    .asText());
		// With a packingSessionLineId attribute the service returns an empty data list instead of
		// a new line.
		JsonNode none = ask(call("dataService", "sessionLineCreateService", "attributes", Map.of("packingSessionLineId", "1")));
		assertTrue(none.at("/dataReturns/sessionLineCreateService/data")
		               .isEmpty(), none.toString());
		int mark = Program.mark();
		ask(call("dataService", "sessionLineCreateService", "send", true, "data", Map.of("name", "Line 2")));
		assertEquals("Line 2", Program.awaitSent("CreateLineListener", mark)
		                              .at("/data/name")
		                              .asText());
		// A plain string as data, instead of a map, gives an error reply.
		JsonNode bad = ask(call("dataService", "sessionLineCreateService", "send", true, "data", "Line 3"));
		assertTrue(bad.has("error"), bad.toString());
	}

	@Test
	void materialImagesBecomeOneCreateMessageEach_J65() throws Exception
	{
		int mark = Program.mark();
		// Arrays.asList is used because List.of rejects the null element. Three outputs with a
		// null in the middle give two CreateMaterial messages: the first takes files[0]'s name
		// "box.jpg", and the second, which has no file entry, gets a generated name ending in
		// ".jpg".
		ask(call("dataService", "materialsUploadService", "send", true, "data",
		         Map.of("base64Outputs", Arrays.asList(b64("one"), null, b64("two")), "files", List.of(Map.of("name", "box.jpg")),
		                "selectedMaterials", List.of(Map.of("name", "Carton")))));
		Program.awaitSent("CreateMaterial", mark);
		// awaitSent waits for a CreateMaterial message, then sentTo lists every one recorded since
		// the mark.
		List<JsonNode> sent = Program.sentTo("CreateMaterial", mark);
		assertEquals(2, sent.size(), sent.toString());
		assertEquals("box.jpg", sent.get(0)
		                            .at("/data/fileName")
		                            .asText());
		assertEquals(b64("one"), sent.get(0)
		                             .at("/data/data")
		                             .asText());
		assertEquals("Carton", sent.get(0)
		                           .at("/data/material/name")
		                           .asText());
		assertEquals(Seed.farm.getId()
		                      .toString(), sent.get(0)
		                                       .path("farmId")
		                                       .asText());
		assertTrue(sent.get(1)
		               .at("/data/fileName")
		               .asText()
		               .endsWith(".jpg"), sent.toString());
		// no data: nothing; bad base64 after a good one: the good one is sent, then the call fails
		mark = Program.mark();
		ask(call("dataService", "materialsUploadService", "send", true));
		JsonNode bad = ask(call("dataService", "materialsUploadService", "send", true, "data",
		                        Map.of("base64Outputs", List.of(b64("three"), "data:image/jpeg;base64,AAAA"))));
		assertTrue(bad.has("error"), bad.toString());
		// This mark covers both calls, so a count of one shows the call without data sent nothing
		// and the failing call sent only "three".
		assertEquals(1, Program.sentTo("CreateMaterial", mark)
		                       .size());
	}

	@Test
	void staffImportSendsTheUploadAndRefusesBadFiles_J66() throws Exception
	{
		int mark = Program.mark();
		ask(call("dataService", "staffUploadService", "send", true, "data", Map.of("base64Output", b64("xlsx"), "fileName", "staff.xlsx")));
		JsonNode sent = Program.awaitSent("ImportStaff", mark);
		assertEquals("staff.xlsx", sent.at("/data/fileName")
		                               .asText(), sent.toString());
		assertEquals(b64("xlsx"), sent.at("/data/base64Output")
		                              .asText());
		mark = Program.mark();
		// Missing data, and "%%", which holds no Base64 characters, both give an error reply, and
		// neither reaches ImportStaff.
		assertTrue(ask(call("dataService", "staffUploadService", "send", true)).has("error"));
		assertTrue(ask(call("dataService", "staffUploadService", "send", true, "data", Map.of("base64Output", "%%"))).has("error"));
		assertTrue(Program.sentTo("ImportStaff", mark)
		                  .isEmpty());
	}

	@Test
	void monitorSlideIsSentAsADashboardConfigChange_J67() throws Exception
	{
		int mark = Program.mark();
		// The slide data is wrapped in a farm action: farmAction is "DashboardConfigAction" and
		// the original message sits under serverMessage.
		ask(call("dataService", "monitorSlideService", "send", true, "data", Map.of("order", 1)));
		JsonNode sent = Program.awaitSent("FarmUpdate", mark);
		assertEquals("DashboardConfigAction", sent.path("farmAction")
		                                          .asText(), sent.toString());
		assertEquals(Seed.farm.getId()
		                      .toString(), sent.at("/serverMessage/farmId")
		                                       .asText());
		assertEquals(1, sent.at("/serverMessage/data/order")
		                    .asInt());
	}

	@Test
	void timesheetCalendarAsksForEventsResourcesAndOptions_J70() throws Exception
	{
		int mark = Program.mark();
		// A component request names a page class instead of a data service; the reply holds the
		// calendar's three initial keys while three fetches go out, each with its own listener
		// name.
		JsonNode reply = ask(call("component", "za.co.seltavia.web.assist.pages.components.timesheets.SessionTimeSheets"));
		JsonNode calendar = reply.at("/dataReturns/sessionTimesheets");
		assertTrue(calendar.has("initialEvents") && calendar.has("initialResources") && calendar.has("onLoadOptions"), reply.toString());
		JsonNode events = Program.awaitSent("StaffTimeSheetsListDataFetch", mark);
		assertEquals("sessionTimesheets", events.at("/data/listener-name")
		                                        .asText());
		// Without a sessionStorage entry, scaleOrBarcode is sent as "Scale"; the second call below
		// shows the page's value replacing it.
		assertEquals("Scale", events.at("/data/scaleOrBarcode")
		                            .asText());
		assertEquals("sessionTimesheetsResources", Program.awaitSent("StaffTimeSheetsResourcesListDataFetch", mark)
		                                                  .at("/data/listener-name")
		                                                  .asText());
		assertEquals("sessionTimesheetsOptions", Program.awaitSent("StaffTimeSheetOptionsToWeb", mark)
		                                                .at("/data/listener-name")
		                                                .asText());
		mark = Program.mark();
		ask(call("component", "za.co.seltavia.web.assist.pages.components.timesheets.SessionTimeSheets", "sessionStorage",
		         Map.of("scaleOrBarcode", "Barcode")));
		assertEquals("Barcode", Program.awaitSent("StaffTimeSheetsListDataFetch", mark)
		                               .at("/data/scaleOrBarcode")
		                               .asText());
	}

	@Test
	void oneTimesheetIsFetchedByIdAndABadSessionIdIsIgnored_J71() throws Exception
	{
		UUID session = UUID.randomUUID();
		int mark = Program.mark();
		// The timesheetId attribute is forwarded as timeSheetId, and a valid packingSessionId
		// attribute replaces the viewed session.
		ask(call("dataService", "staffTimesheetById", "attributes", Map.of("timesheetId", "42", "packingSessionId", session.toString())));
		JsonNode sent = Program.awaitSent("StaffTimeSheetToWeb", mark);
		assertEquals("42", sent.at("/data/timeSheetId")
		                       .asText(), sent.toString());
		assertEquals("staff-timesheet-by-id", sent.at("/data/listener-name")
		                                          .asText());
		assertEquals(session.toString(), sent.path("packingSessionId")
		                                     .asText());
		mark = Program.mark();
		// "nope" is not a UUID, so the request still goes out, carrying the viewed session id
		// instead of failing.
		ask(call("dataService", "staffTimesheetById", "attributes", Map.of("timesheetId", "42", "packingSessionId", "nope")));
		assertEquals(Seed.session.getId()
		                         .toString(), Program.awaitSent("StaffTimeSheetToWeb", mark)
		                                             .path("packingSessionId")
		                                             .asText());
	}

	// J74: a monitor's EKW graph asks the server for its options under its own id
	@ParameterizedTest
	@CsvSource({"ScaleStationEkwGraph, SendScaleEkwGraphOptionsToWebListener, scaleStationEkwGraph",
			"BarcodeStationEkwGraph, SendBarcodeEkwGraphOptionsToWebListener, barcodeStationEkwGraph",
			"ScaleStationPerHourEkwGraph, SendScaleStationPerHourEkwGraphOptionsToWebListener, scaleStationPerHourEkwGraph",
			"BarcodeStationPerHourEkwGraph, SendBarcodeStationPerHourEkwGraphOptionsToWebListener, barcodeStationPerHourEkwGraph"})
	void ekwGraphAsksForItsOptions_J74(String graph, String address, String id) throws Exception
	{
		// The CSV columns are the chart's class name under pages.charts, the bus address it asks,
		// and the listener id its reply and request carry.
		int mark = Program.mark();
		JsonNode reply = ask(call("component", "za.co.seltavia.web.assist.pages.charts." + graph, "url", Map.of("pathname", "/monitor/1/1")));
		assertTrue(reply.at("/dataReturns/" + id)
		                .has("initialOptions"), reply.toString());
		JsonNode sent = Program.awaitSent(address, mark);
		assertEquals(id, sent.at("/data/listener-name")
		                     .asText(), sent.toString());
		assertEquals(Seed.session.getId()
		                         .toString(), sent.path("packingSessionId")
		                                          .asText());
	}

	@Test
	void seasonCurrentChartShowsTheSessionsStations_J75() throws Exception
	{
		String chart = "za.co.seltavia.web.assist.pages.tables.season.SeasonScaleCurrentCombinationGraph";
		// With no monitor in the URL the chart has four rows and the colour "#00ff00", and its
		// options are present.
		JsonNode reply = ask(call("component", chart)).at("/dataReturns/season-current-combination-graph");
		assertEquals(4, reply.at("/initialData/rows")
		                     .size(), reply.toString());
		assertEquals("#00ff00", reply.at("/initialData/packedColour")
		                             .asText());
		assertFalse(reply.path("initialOptions")
		                 .isNull(), reply.toString());
		// a monitor's slide gives its colours; bad URL segments give the shed's default config
		reply = ask(call("component", chart, "url", Map.of("pathname", "/monitor/1/1"))).at("/dataReturns/season-current-combination-graph");
		// The URL /monitor/1/1 selects a monitor slide, and the colour changes to that slide's
		// "#0000ff".
		assertEquals("#0000ff", reply.at("/initialData/packedColour")
		                             .asText(), reply.toString());
		// Non-numeric segments in /monitor/a/b fall back to the same colour as no monitor at all.
		reply = ask(call("component", chart, "url", Map.of("pathname", "/monitor/a/b"))).at("/dataReturns/season-current-combination-graph");
		assertEquals("#00ff00", reply.at("/initialData/packedColour")
		                             .asText(), reply.toString());
		// no farm configured or viewed: an empty chart
		Seed.configure(false);
		try
		{
			// Map.of sends no localStorage, and the settings are cleared, so there is no farm from
			// either source and the rows are empty.
			reply = ask(Map.of("component", chart)).at("/dataReturns/season-current-combination-graph");
			assertTrue(reply.at("/initialData/rows")
			                .isEmpty(), reply.toString());
		}
		finally
		{
			Seed.configure(true);
		}
	}

	// J76 J77 J78: answer without data and without error
	@ParameterizedTest
	@CsvSource({"packingSessionIdUpdate", "toasts-update", "rest-data-service", "sessionTimesheetsEdit"})
	void noOpServicesAnswerEmpty_J76_J77_J78(String service) throws Exception
	{
		// Each of these services answers with an empty data list and no error key.
		JsonNode reply = ask(call("dataService", service));
		assertFalse(reply.has("error"), reply.toString());
		assertTrue(reply.at("/dataReturns/" + service + "/data")
		                .isEmpty(), reply.toString());
	}
}
