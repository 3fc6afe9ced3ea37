/*
 * Drives the program's push path from outside: the tests put UWEServerMessage requests on the
 * Vert.x event bus at "DataToWebClient" and "all-tasks", then read what arrives on open test
 * sockets or what Program records as sent. push builds the message body as a map with an optional
 * "listener-name" and a "data" entry, and request waits up to ten seconds for the listener's
 * reply. Sockets join a group with a "joinGroup" message before a group push. socketId learns a
 * socket's id by making a data request and reading the id from the recorded outgoing message. All
 * tests share the listener's one-second repeat window, so the last test sleeps past it.
 */
package za.co.seltavia.web.assist;

import com.fasterxml.jackson.databind.JsonNode;
import com.guicedee.activitymaster.cerialmaster.client.ManagerSnapshot;
import com.guicedee.vertx.VertxEventPublisher;
import io.vertx.core.Vertx;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import za.co.uweassist.constants.actions.UWEServerMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Data the server pushes to the browsers through DataToWebClient (J144), the task progress relay (J145) and the
 * task snapshot request that starts it (J69).
 */
class DataServicePushTest
{
	@BeforeAll
	static void seed() throws Exception
	{
		// Runs once before the tests of this class; the snapshot test compares against Seed.farm,
		// so the seed must exist first.
		Seed.ensure();
	}

	/** Puts a message on the bus as the grader server does and waits for the listener's answer */
	private static Object request(String address, UWEServerMessage message) throws Exception
	{
		// Blocks the test thread for the listener's reply; no listener or no answer shows up as a
		// TimeoutException after ten seconds rather than a hang.
		return new VertxEventPublisher<UWEServerMessage>(Program.get(Vertx.class), address).request(message)
		                                                                                   .toCompletionStage()
		                                                                                   .toCompletableFuture()
		                                                                                   .get(10, TimeUnit.SECONDS);
	}

	private static UWEServerMessage push(String listener, Object data)
	{
		Map<String, Object> body = new HashMap<>();
		// A null listener leaves the "listener-name" key out entirely, which the first test uses
		// to check that such data reaches the socket as it is, not wrapped under dataReturns.
		if (listener != null)
		{
			body.put("listener-name", listener);
		}
		// "data" is put even when null, because HashMap accepts null values; the second test
		// relies on this to push a null payload and see it arrive as a JSON null.
		body.put("data", data);
		return new UWEServerMessage().setData(body);
	}

	/** The socket id the program gave this socket, as its data requests carry it */
	private static String socketId(Program.Socket socket) throws Exception
	{
		// The mark is taken before the call so awaitSent only matches messages sent after it, not
		// earlier FarmDataFetch messages from other tests.
		int mark = Program.mark();
		socket.call(Map.of("dataService", "FarmDataFetch"));
		return Program.awaitSent("FarmDataFetch", mark)
		              .path("socketId")
		              .asText();
	}

	@Test
	void pushReachesTheGroupOrTheSocketNamedForItsListener_J144() throws Exception
	{
		// A random listener name keeps this group apart from other tests' groups and from the
		// repeat window of earlier pushes.
		String listener = "push-" + UUID.randomUUID();
		try (Program.Socket member = new Program.Socket(); Program.Socket other = new Program.Socket())
		{
			// Only member joins the group; other stays out, so only member should receive the
			// group push.
			member.send(Map.of("joinGroup", listener));
			// The group name is set to "ignored" beside sendToGroup, yet the data is read under
			// the listener name, which shows the listener name picks the group.
			assertEquals("success", request("DataToWebClient", push(listener, Map.of("n", 1)).setSendToGroup(true)
			                                                                                  .setGroupName("ignored")));
			assertEquals(1, member.next()
			                      .at("/dataReturns/" + listener + "/n")
			                      .asInt());
			// to one socket: the listener names it, only that socket gets it
			String id = socketId(other);
			// A socket push with a listener name wraps the data under dataReturns.farmProvider,
			// just as a group push does.
			request("DataToWebClient", push("farmProvider", Map.of("n", 2)).setSocketId(id));
			assertEquals(2, other.next()
			                     .at("/dataReturns/farmProvider/n")
			                     .asInt());
			// to one socket without a listener: sent as it is
			request("DataToWebClient", push(null, Map.of("n", 3)).setSocketId(id));
			assertEquals(3, other.next()
			                     .path("n")
			                     .asInt());
		}
	}

	@Test
	void pushWithoutTargetIsDroppedNullIsSentAndRepeatsWithinASecondAreDropped_J144() throws Exception
	{
		// Two fresh listener names, so the identical payload pushed for each one is not treated as
		// a repeat of the other.
		String first = "push-" + UUID.randomUUID();
		String second = "push-" + UUID.randomUUID();
		try (Program.Socket socket = new Program.Socket())
		{
			socket.send(Map.of("joinGroup", first));
			socket.send(Map.of("joinGroup", second));
			String marker = UUID.randomUUID()
			                    .toString();
			// no socket and no group: nothing is sent, the listener still answers
			assertEquals("success", request("DataToWebClient", push(null, Map.of("lost", marker))));
			request("DataToWebClient", push(first, null).setSendToGroup(true));
			JsonNode nothing = socket.next();
			// Null data still arrives as the listener's key holding a JSON null, not as a missing
			// key.
			assertTrue(nothing.path("dataReturns")
			                  .has(first) && nothing.at("/dataReturns/" + first)
			                                        .isNull(), nothing.toString());
			// the same payload for another listener arrives too; a repeat for one listener within a second is dropped
			request("DataToWebClient", push(first, Map.of("same", marker)).setSendToGroup(true));
			assertEquals(marker, socket.next()
			                           .at("/dataReturns/" + first + "/same")
			                           .asText());
			// The payload is identical to the one just sent for first, and it still arrives, so
			// repeats are tracked per listener.
			request("DataToWebClient", push(second, Map.of("same", marker)).setSendToGroup(true));
			assertEquals(marker, socket.next()
			                           .at("/dataReturns/" + second + "/same")
			                           .asText());
			// An exact repeat for second inside the window; the 700 ms sleep keeps the next push
			// within the one-second window too.
			request("DataToWebClient", push(second, Map.of("same", marker)).setSendToGroup(true));
			Thread.sleep(700);
			request("DataToWebClient", push(second, Map.of("other", marker)).setSendToGroup(true));
			// If the repeat had been sent it would be read here instead, holding "same"; finding
			// "other" proves the repeat was dropped.
			JsonNode next = socket.next();
			assertEquals(marker, next.at("/dataReturns/" + second + "/other")
			                         .asText(), next.toString());
		}
	}

	@Test
	void taskSnapshotRequestReachesTheAllTasksGroup_J69_J145() throws Exception
	{
		try (Program.Socket socket = new Program.Socket())
		{
			socket.send(Map.of("joinGroup", "all-tasks"));
			// The mark limits awaitSent to the request this call sends to the "all-tasks" address.
			int mark = Program.mark();
			socket.call(Map.of("dataService", "all-tasks"));
			JsonNode asked = Program.awaitSent("all-tasks", mark);
			// The outgoing request names the "all-tasks" group and carries the viewed farm id from
			// the seed.
			assertEquals("all-tasks", asked.path("groupName")
			                               .asText(), asked.toString());
			assertEquals(Seed.farm.getId()
			                      .toString(), asked.path("farmId")
			                                       .asText());
			// data.data holds the snapshot as a JSON string, not as an object, so it is parsed a
			// second time before reading its aggregate.
			assertEquals("Idle", Program.JSON.readTree(asked.at("/data/data")
			                                                 .asText())
			                                 .at("/aggregate/groupName")
			                                 .asText());
			// The group then gets a pushed snapshot under dataReturns.all-tasks, whose aggregate
			// is at 100 percent overall.
			JsonNode pushed = socket.next();
			assertEquals(100, pushed.at("/dataReturns/all-tasks/aggregate/percentCompleteOverall")
			                        .asInt(), pushed.toString());
		}
	}

	@Test
	void taskProgressIsRelayedToTheGroupOrTheLocalSnapshotWhenUnreadable_J145() throws Exception
	{
		// The group name "Packing" tells this snapshot apart from the local snapshot, whose
		// aggregate reads "Idle".
		ManagerSnapshot snapshot = new ManagerSnapshot();
		snapshot.getAggregate()
		        .setGroupName("Packing");
		int mark = Program.mark();
		UWEServerMessage message = new UWEServerMessage().setSocketId("s1");
		// The snapshot travels as a JSON string in data.data, which is the form the all-tasks
		// listener reads.
		message.getData()
		       .put("data", Program.JSON.writeValueAsString(snapshot));
		assertEquals("success", request("all-tasks", message));
		// The listener relays to DataToWebClient with the snapshot now an object, listener-name
		// and groupName both "all-tasks", sendToGroup set, and the original socket id kept in
		// data.
		JsonNode relayed = Program.awaitSent("DataToWebClient", mark);
		assertEquals("Packing", relayed.at("/data/data/aggregate/groupName")
		                               .asText(), relayed.toString());
		assertEquals("all-tasks", relayed.at("/data/listener-name")
		                                 .asText());
		assertEquals("all-tasks", relayed.path("groupName")
		                                 .asText());
		assertTrue(relayed.path("sendToGroup")
		                  .asBoolean());
		assertEquals("s1", relayed.at("/data/socketId")
		                          .asText());
		mark = Program.mark();
		message = new UWEServerMessage();
		// Text that is not JSON cannot be read as a snapshot, so the relay carries the local
		// snapshot instead, seen as "Idle".
		message.getData()
		       .put("data", "not json");
		request("all-tasks", message);
		assertEquals("Idle", Program.awaitSent("DataToWebClient", mark)
		                            .at("/data/data/aggregate/groupName")
		                            .asText());
		// the idle snapshot is pushed to all-tasks: let the 1 s repeat window pass for the next test
		Thread.sleep(1100);
	}
}
