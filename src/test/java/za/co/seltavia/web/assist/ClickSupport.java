package za.co.seltavia.web.assist;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Clicks as the browser sends them on the websocket, viewing the seeded farm, shed and session.
 */
final class ClickSupport
{
	private ClickSupport()
	{
	}

	/** The localStorage of a browser viewing the seeded farm, shed and session */
	static Map<String, String> viewing()
	{
		Map<String, String> storage = new LinkedHashMap<>();
		storage.put("viewFarmId", Seed.farm.getId().toString());
		storage.put("viewPackingShedId", Seed.shed.getId().toString());
		storage.put("viewPackingSessionId", Seed.session.getId().toString());
		return storage;
	}

	/** A click message of the event with these attributes (plus the DefaultClick id bindings) */
	static Map<String, Object> message(Class<?> event, Map<String, String> attributes)
	{
		Map<String, String> attrs = new LinkedHashMap<>(attributes);
		attrs.put("farmid", Seed.farm.getId().toString());
		attrs.put("shedid", Seed.shed.getId().toString());
		attrs.put("sessionid", Seed.session.getId().toString());
		Map<String, Object> message = new LinkedHashMap<>();
		message.put("className", event.getName());
		message.put("attributes", attrs);
		message.put("localStorage", viewing());
		return message;
	}

	/** Sends the message on a new websocket and returns the reply */
	static JsonNode send(Map<String, Object> message) throws Exception
	{
		try (Program.Socket socket = new Program.Socket())
		{
			return socket.call(message);
		}
	}

	static JsonNode click(Class<?> event, Map<String, String> attributes) throws Exception
	{
		return send(message(event, attributes));
	}

	/** Asserts the click succeeded and returns the reply */
	static JsonNode ok(JsonNode reply)
	{
		assertFalse(reply.has("error"), reply.toString());
		return reply;
	}

	static void failed(JsonNode reply)
	{
		assertTrue(reply.has("error"), reply.toString());
	}

	static void nothingSent(String address, int mark) throws InterruptedException
	{
		Thread.sleep(200);
		assertTrue(Program.sentTo(address, mark).isEmpty(), () -> address + ": " + Program.sentTo(address, mark));
	}
}
