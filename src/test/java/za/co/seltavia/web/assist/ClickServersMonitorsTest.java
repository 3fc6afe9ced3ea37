/*
 * Exercises the task, server, scanner, barcode, monitor and farm click events and checks the
 * message each publishes to its event-bus address. clickAndAwait bundles the mark, click and
 * awaitSent steps for the success cases. The failure and no-op cases instead take their own mark
 * and assert nothingSent after their clicks. Seed.ensure runs once first so the farm, shed and
 * monitor ids are there to compare against, and the last test checks the application's directory
 * rather than a bus message.
 */
package za.co.seltavia.web.assist;

import com.fasterxml.jackson.databind.JsonNode;
import com.jwebmp.core.base.angular.client.AppUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import za.co.seltavia.web.assist.events.CancelTasksEvent;
import za.co.seltavia.web.assist.events.ConnectAllServersEvent;
import za.co.seltavia.web.assist.events.DeleteScannerEvent;
import za.co.seltavia.web.assist.events.DetectMonitorsEvent;
import za.co.seltavia.web.assist.events.RegisterScannerEvent;
import za.co.seltavia.web.assist.events.RetryTasksEvent;
import za.co.seltavia.web.assist.events.SaveAllMonitorsEvent;
import za.co.seltavia.web.assist.events.SaveBarcodeConfigEvent;
import za.co.seltavia.web.assist.events.SaveServerEvent;
import za.co.seltavia.web.assist.events.StartAllMonitorsEvent;
import za.co.seltavia.web.assist.events.StartScannerEvent;
import za.co.seltavia.web.assist.events.StartServerClickEvent;
import za.co.seltavia.web.assist.events.StartSweepTasksEvent;
import za.co.seltavia.web.assist.events.StopAllMonitorsEvent;
import za.co.seltavia.web.assist.events.StopScannerEvent;
import za.co.seltavia.web.assist.events.StopServerClickEvent;
import za.co.seltavia.web.assist.events.farms.CreateFarmClickEvent;

import java.util.Map;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static za.co.seltavia.web.assist.ClickSupport.click;
import static za.co.seltavia.web.assist.ClickSupport.nothingSent;
import static za.co.seltavia.web.assist.ClickSupport.ok;

/**
 * Tasks, servers, scanners, barcode rules, monitors and farms (J129–J143).
 */
class ClickServersMonitorsTest
{
	/**
	 * Server JSON shared by the start, stop and save tests. Its id is a fresh random UUID on each
	 * run, so the checks find the sent id with SERVER.contains instead of comparing against a
	 * fixed string. Server number 2, stations 5 to 8, COM port 4 and a message delay of 75 are the
	 * values read back.
	 */
	private static final String SERVER = "{\"id\":\"" + UUID.randomUUID() + "\",\"properties\":{\"generalMessageDelay\":75},"
	                                     + "\"serverNumber\":2,\"enabled\":true,\"firstStation\":5,\"lastStation\":8,"
	                                     + "\"connection\":{\"comPort\":4,\"comPortStatus\":\"Offline\"}}";

	@BeforeAll
	static void seed() throws Exception
	{
		Seed.ensure();
	}

	/**
	 * Takes the mark before the click and passes the reply to ok, then returns the message sent to
	 * the address after that mark.
	 */
	private static JsonNode clickAndAwait(Class<?> event, String address, Map<String, String> attributes) throws Exception
	{
		int mark = Program.mark();
		ok(click(event, attributes));
		return Program.awaitSent(address, mark);
	}

	@Test
	void j129j130CancelAndRetryTasks() throws Exception
	{
		// Nothing these two clicks might publish is checked; only their replies are asserted to be
		// ok.
		ok(click(CancelTasksEvent.class, Map.of()));
		ok(click(RetryTasksEvent.class, Map.of()));
	}

	@Test
	void j131j132SweepAndConnectAllServers() throws Exception
	{
		// Both clicks run, each with its own mark, before the loop body starts; the loop then
		// applies the same farm and shed checks to both messages.
		for (JsonNode sent : new JsonNode[]{clickAndAwait(StartSweepTasksEvent.class, "RequestGSTStartTaskGroup", Map.of()),
				clickAndAwait(ConnectAllServersEvent.class, "StartServerComPorts", Map.of())})
		{
			assertEquals(Seed.farm.getId()
			                      .toString(), sent.path("farmId")
			                                       .asText(), sent.toString());
			// The shed id sits nested under data.localstorage.viewPackingShedId rather than in a
			// top-level field.
			assertEquals(Seed.shed.getId()
			                      .toString(), sent.at("/data/localstorage/viewPackingShedId")
			                                       .asText(), sent.toString());
		}
	}

	@Test
	void j133StartStopServer() throws Exception
	{
		// StartServer receives the server object itself at the top level, not wrapped under data.
		JsonNode started = clickAndAwait(StartServerClickEvent.class, "StartServer", Map.of("server", SERVER));
		assertEquals(2, started.path("serverNumber")
		                       .asInt(), started.toString());
		assertEquals(4, started.at("/connection/comPort")
		                       .asInt(), started.toString());
		assertTrue(SERVER.contains(started.path("id")
		                                  .asText()), started.toString());
		// Clicking start again with the same JSON sends the same id.
		assertEquals(started.path("id"), clickAndAwait(StartServerClickEvent.class, "StartServer", Map.of("server", SERVER)).path("id"));
		JsonNode stopped = clickAndAwait(StopServerClickEvent.class, "StopServer", Map.of("server", SERVER));
		assertEquals(2, stopped.path("serverNumber")
		                       .asInt(), stopped.toString());
		// Stop carries the posted comPortStatus "Offline" through unchanged.
		assertEquals("Offline", stopped.at("/connection/comPortStatus")
		                               .asText(), stopped.toString());
		// a server that does not parse fails the click
		int mark = Program.mark();
		assertTrue(click(StartServerClickEvent.class, Map.of("server", "{bad")).has("error"));
		nothingSent("StartServer", mark);
	}

	@Test
	void j134SaveServer() throws Exception
	{
		// CreateServer wraps the server under data.server, and every field of SERVER, including
		// the nested connection and properties, must come through.
		JsonNode sent = clickAndAwait(SaveServerEvent.class, "CreateServer", Map.of("server", SERVER));
		JsonNode server = sent.at("/data/server");
		assertEquals(5, server.path("firstStation")
		                      .asInt(), sent.toString());
		assertEquals(8, server.path("lastStation")
		                      .asInt(), sent.toString());
		assertEquals(4, server.at("/connection/comPort")
		                      .asInt(), sent.toString());
		assertEquals(75, server.at("/properties/generalMessageDelay")
		                       .asInt(), sent.toString());
		assertTrue(SERVER.contains(server.path("id")
		                                 .asText()), sent.toString());
	}

	@Test
	void j135RegisterScanner() throws Exception
	{
		// The comPort " 3" has a leading space and is still read as 3; flow holds a quote
		// character to test escaping.
		JsonNode sent = clickAndAwait(RegisterScannerEvent.class, "FarmUpdate", Map.of("comPort", " 3", "status", "Disconnected", "flow", "a\"b"));
		assertEquals("AddScannerAction", sent.path("farmAction")
		                                     .asText(), sent.toString());
		// The scanner is sent as a JSON string property rather than a nested object: comPort as a
		// number, flow with its quote escaped, and status left out.
		assertEquals("{\"comPort\":3,\"flow\":\"a\\\"b\"}", sent.at("/properties/scanner")
		                                                       .asText());
	}

	@Test
	void j135j136j137ScannerChecks() throws Exception
	{
		// blank port or status: nothing happens; a port that is no number fails register/start, is dropped by delete
		int mark = Program.mark();
		// A blank status makes register do nothing, and a stop without a status or a start with an
		// empty port likewise returns ok without sending.
		ok(click(RegisterScannerEvent.class, Map.of("comPort", "3", "status", " ")));
		ok(click(StopScannerEvent.class, Map.of("comPort", "3")));
		ok(click(StartScannerEvent.class, Map.of("comPort", "")));
		// "COM3" is not a number: delete returns ok and sends nothing, while register and start
		// below reply with an error.
		ok(click(DeleteScannerEvent.class, Map.of("comPort", "COM3")));
		assertTrue(click(RegisterScannerEvent.class, Map.of("comPort", "COM3", "status", "Disconnected")).has("error"));
		assertTrue(click(StartScannerEvent.class, Map.of("comPort", "COM3")).has("error"));
		// One mark covers all six clicks, so none of them may have reached any of these three
		// addresses.
		nothingSent("FarmUpdate", mark);
		nothingSent("StartScannerComPort", mark);
		nothingSent("StopScannerComPort", mark);
	}

	@Test
	void j136StartStopScanner() throws Exception
	{
		// The port " 3 " has spaces on both sides and is read as 3; it appears both as
		// data.comPort and inside data.scanner next to the flow.
		JsonNode started = clickAndAwait(StartScannerEvent.class, "StartScannerComPort", Map.of("comPort", " 3 ", "flow", "in"));
		assertEquals(3, started.at("/data/comPort")
		                       .asInt(), started.toString());
		assertEquals(3, started.at("/data/scanner/comPort")
		                       .asInt(), started.toString());
		assertEquals("in", started.at("/data/scanner/flow")
		                          .asText(), started.toString());
		// Stop is given a status attribute here; without one, as in the checks above, nothing is
		// sent.
		JsonNode stopped = clickAndAwait(StopScannerEvent.class, "StopScannerComPort", Map.of("comPort", "3", "status", "Connected"));
		assertEquals(3, stopped.at("/data/comPort")
		                       .asInt(), stopped.toString());
	}

	@Test
	void j137DeleteScanner() throws Exception
	{
		// Delete publishes a DeleteScannerAction FarmUpdate carrying the port twice, under
		// serverMessage.data and under properties.
		JsonNode sent = clickAndAwait(DeleteScannerEvent.class, "FarmUpdate", Map.of("comPort", "3"));
		assertEquals("DeleteScannerAction", sent.path("farmAction")
		                                        .asText(), sent.toString());
		assertEquals(3, sent.at("/serverMessage/data/comPort")
		                    .asInt(), sent.toString());
		assertEquals(3, sent.at("/properties/comPort")
		                    .asInt(), sent.toString());
	}

	@Test
	void j138SaveBarcodeRules() throws Exception
	{
		String config = "{\"rules\":[{\"field\":\"station\",\"length\":2}]}";
		JsonNode sent = clickAndAwait(SaveBarcodeConfigEvent.class, "FarmUpdate", Map.of("config", config));
		assertEquals("BarcodeSetupAction", sent.path("farmAction")
		                                       .asText(), sent.toString());
		// The config string passes through verbatim, both as serverMessage.data.config and as the
		// barcodeRulesConfig property.
		assertEquals(config, sent.at("/serverMessage/data/config")
		                         .asText());
		assertEquals(config, sent.at("/properties/barcodeRulesConfig")
		                         .asText());
		// a blank config is still published, without the rules property
		sent = clickAndAwait(SaveBarcodeConfigEvent.class, "FarmUpdate", Map.of("config", " "));
		// A blank config " " still publishes but leaves barcodeRulesConfig out of properties
		// entirely.
		assertTrue(sent.at("/properties/barcodeRulesConfig")
		               .isMissingNode(), sent.toString());
	}

	@Test
	void j139StartStopAllMonitors() throws Exception
	{
		// Start and stop go to two differently named listener addresses, and only the farm id is
		// checked on each.
		assertEquals(Seed.farm.getId()
		                      .toString(), clickAndAwait(StartAllMonitorsEvent.class, "StartAllMonitorsEventListener", Map.of()).path("farmId")
		                                                                                                                    .asText());
		assertEquals(Seed.farm.getId()
		                      .toString(), clickAndAwait(StopAllMonitorsEvent.class, "StopAllDashboardsListener", Map.of()).path("farmId")
		                                                                                                                .asText());
	}

	@Test
	void j140DetectMonitors() throws Exception
	{
		// Detection takes no attributes; the shed id appears inside serverMessage.
		JsonNode sent = clickAndAwait(DetectMonitorsEvent.class, "FarmUpdate", Map.of());
		assertEquals("ResetMonitorsFarmAction", sent.path("farmAction")
		                                            .asText(), sent.toString());
		assertEquals(Seed.shed.getId()
		                      .toString(), sent.at("/serverMessage/packshedId")
		                                       .asText(), sent.toString());
	}

	@Test
	void j141SaveAllMonitors() throws Exception
	{
		// The first monitor has the seeded monitor id and two slides, the second of which carries
		// only order and colour; the second monitor has no id and an empty slideshow.
		String monitors = "[{\"id\":\"" + Seed.monitor.getId() + "\",\"monitorNumber\":1,\"monitorName\":\"Wall\","
		                  + "\"slideshow\":[{\"order\":1,\"packedColour\":\"#ff0000\",\"type\":\"Scales\",\"dashboardName\":\"Packout\",\"showTitle\":true},"
		                  + "{\"order\":2,\"packedColour\":\"#00ff00\"}]},{\"monitorNumber\":2,\"slideshow\":[]}]";
		JsonNode sent = clickAndAwait(SaveAllMonitorsEvent.class, "FarmUpdate", Map.of("monitors", monitors));
		assertEquals("UpdateMonitorsAction", sent.path("farmAction")
		                                         .asText(), sent.toString());
		JsonNode monitor = sent.at("/serverMessage/data/monitors/0");
		assertEquals("Wall", monitor.path("monitorName")
		                            .asText(), sent.toString());
		assertEquals("#00ff00", monitor.at("/slideshow/1/packedColour")
		                               .asText(), sent.toString());
		JsonNode slide = monitor.at("/slideshow/0");
		assertEquals("Scales", slide.path("type")
		                            .asText(), sent.toString());
		assertEquals("Packout", slide.path("dashboardName")
		                             .asText(), sent.toString());
		assertTrue(slide.path("showTitle")
		              .asBoolean(), sent.toString());
		// Both monitors are sent, including the one without an id.
		assertEquals(2, sent.at("/serverMessage/data/monitors")
		                    .size(), sent.toString());
		// a monitor whose slideshow is null goes with no slides; monitors that do not parse fail the click
		sent = clickAndAwait(SaveAllMonitorsEvent.class, "FarmUpdate", Map.of("monitors", "[{\"monitorNumber\":1,\"slideshow\":null}]"));
		// In Jackson, isEmpty holds for an empty array and also for a null or missing node, so
		// this checks only that no slides are sent.
		assertTrue(sent.at("/serverMessage/data/monitors/0/slideshow")
		               .isEmpty(), sent.toString());
		int mark = Program.mark();
		assertTrue(click(SaveAllMonitorsEvent.class, Map.of("monitors", "[{")).has("error"));
		nothingSent("FarmUpdate", mark);
	}

	@Test
	void j142CreateFarm() throws Exception
	{
		// The names are posted with surrounding spaces and sent trimmed.
		JsonNode sent = clickAndAwait(CreateFarmClickEvent.class, "CreateFarm", Map.of("farmName", " New Farm ", "packingShedName", " Shed 9 "));
		assertEquals("New Farm", sent.at("/data/farmName")
		                             .asText(), sent.toString());
		assertEquals("Shed 9", sent.at("/data/packingShedName")
		                           .asText(), sent.toString());
		// a blank name: only a warning, nothing sent
		int mark = Program.mark();
		// A blank shed name, and on the next click a missing farm name, each return ok without
		// sending CreateFarm.
		ok(click(CreateFarmClickEvent.class, Map.of("farmName", "New Farm", "packingShedName", " ")));
		ok(click(CreateFarmClickEvent.class, Map.of("packingShedName", "Shed 9")));
		nothingSent("CreateFarm", mark);
	}

	@Test
	void j143RebuildAppFromTheFarmsManagementButton() throws Exception
	{
		// No bus message is checked; the click only has to succeed and the application's app path
		// has to be a directory afterwards.
		ok(click(RebuildAppClickEvent.class, Map.of()));
		assertTrue(AppUtils.getAppPath(UweAssistApplication.class)
		                   .isDirectory());
	}
}
