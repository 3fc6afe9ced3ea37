/*
 * Checks the system ids and the program's bus messages. UweRestService, read through IUWESystem,
 * gives the farm, shed and session ids that Seed configures, and null when they are cleared or
 * blank. A FarmIdentifiableAction and a plain UWEServerMessage, published through named
 * publishers, must reach a consumer as equal but separate objects. receive registers a temporary
 * consumer, waits for its registration before running the publish, and completes only on a body
 * whose JSON form contains the test's random packing session id, so other traffic on the same
 * addresses is ignored.
 */
package za.co.seltavia.web.assist;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.google.inject.name.Names;
import com.guicedee.client.IGuiceContext;
import com.guicedee.vertx.VertxEventPublisher;
import io.vertx.core.Vertx;
import io.vertx.core.eventbus.MessageConsumer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import za.co.seltavia.web.assist.rest.UweRestService;
import za.co.uweassist.config.IUWESystem;
import za.co.uweassist.constants.actions.FarmAction;
import za.co.uweassist.constants.actions.FarmIdentifiableAction;
import za.co.uweassist.constants.actions.UWEServerMessage;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The system settings and the messages the program puts on its event bus */
class OwnConfigMessagesTest
{
	@BeforeAll
	static void seed() throws Exception
	{
		Seed.ensure();
	}

	@Test
	void systemIdsAreTheSettingsAndNullWhenUnset()
	{
		IUWESystem system = Program.get(UweRestService.class);
		assertEquals(Seed.farm.getId(), system.getSystemFarmId());
		assertEquals(Seed.shed.getId(), system.getSystemPackingShedId());
		assertEquals(Seed.session.getId(), system.getSystemPackingSessionId());
		Seed.configure(false);
		try
		{
			assertNull(system.getSystemFarmId());
			assertNull(system.getSystemPackingShedId());
			assertNull(system.getSystemPackingSessionId());
			// A value of only whitespace is also read as null; it is written straight to the
			// system property named by IUWESystem.SYSTEM_FARM_ID, and the finally block restores
			// the settings.
			System.setProperty(IUWESystem.SYSTEM_FARM_ID, " ");
			assertNull(system.getSystemFarmId());
		}
		finally
		{
			Seed.configure(true);
		}
	}

	@Test
	void farmActionAndServerMessageSurviveTheBus() throws Exception
	{
		// The publisher is taken from Guice by its generic type and the name "FarmUpdate", which
		// is also the bus address receive listens on.
		VertxEventPublisher<FarmIdentifiableAction<?>> farmUpdate = IGuiceContext.get(
				Key.get(new TypeLiteral<VertxEventPublisher<FarmIdentifiableAction<?>>>() {}, Names.named("FarmUpdate")));
		// A random packing session id tags this message so receive can pick it out from other
		// messages on the same address.
		UUID packingSessionId = UUID.randomUUID();
		UWEServerMessage message = new UWEServerMessage().setFarmId(Seed.farm.getId())
		                                                 .setPackshedId(Seed.shed.getId())
		                                                 .setPackingSessionId(packingSessionId)
		                                                 .setSocketId("socket-1")
		                                                 .setGroupName("FarmDataFetch")
		                                                 .setSendToGroup(true)
		                                                 .addData("block", Map.of("blockNumber", "B7"));
		FarmIdentifiableAction<?> action = new FarmIdentifiableAction<>(message).setFarmAction(FarmAction.AddBlock);
		// The property value is JSON text, and it is checked back as exactly the same string.
		action.addProperty("scanner", "{\"comPort\":3}");

		Object received = receive("FarmUpdate", packingSessionId, () -> farmUpdate.publish(action));
		FarmIdentifiableAction<?> copy = assertInstanceOf(FarmIdentifiableAction.class, received);
		// A different instance arriving shows the body was carried as a copy across the bus, so
		// the field checks below test what survived the trip.
		assertNotSame(action, copy);
		assertEquals(FarmAction.AddBlock, copy.getFarmAction());
		assertEquals("{\"comPort\":3}", copy.getProperties()
		                                    .get("scanner"));
		UWEServerMessage travelled = copy.getServerMessage();
		assertEquals(Seed.farm.getId(), travelled.getFarmId());
		assertEquals(Seed.shed.getId(), travelled.getPackshedId());
		assertEquals(packingSessionId, travelled.getPackingSessionId());
		assertEquals("socket-1", travelled.getSocketId());
		assertEquals("FarmDataFetch", travelled.getGroupName());
		assertTrue(travelled.isSendToGroup());
		assertEquals(Map.of("blockNumber", "B7"), travelled.getData()
		                                                   .get("block"));

		VertxEventPublisher<UWEServerMessage> farmDataFetch = IGuiceContext.get(
				Key.get(new TypeLiteral<VertxEventPublisher<UWEServerMessage>>() {}, Names.named("FarmDataFetch")));
		Object plain = receive("FarmDataFetch", packingSessionId, () -> farmDataFetch.publish(message));
		UWEServerMessage plainCopy = assertInstanceOf(UWEServerMessage.class, plain);
		assertNotSame(message, plainCopy);
		// UWEServerMessage.equals holding between the sent and received messages shows every field
		// it compares survived the bus.
		assertEquals(message, plainCopy);
	}

	/** The body a consumer of the address gets when the action runs (the one naming this packing session) */
	private static Object receive(String address, UUID packingSessionId, Runnable action) throws Exception
	{
		CompletableFuture<Object> body = new CompletableFuture<>();
		MessageConsumer<Object> consumer = Program.get(Vertx.class)
		                                          .eventBus()
		                                          .consumer(address, m -> {
			                                          // The body is turned into a JSON tree and then into
			                                          // text, so the id match works for both message types
			                                          // without casting.
			                                          if (String.valueOf(Program.JSON.valueToTree(m.body()))
			                                                    .contains(packingSessionId.toString()))
			                                          {
				                                          body.complete(m.body());
			                                          }
		                                          });
		try
		{
			// Without waiting for registration to finish, the publish could go out before the
			// consumer listens, and body.get would time out.
			consumer.completion()
			        .toCompletionStage()
			        .toCompletableFuture()
			        .get(10, TimeUnit.SECONDS);
			action.run();
			return body.get(10, TimeUnit.SECONDS);
		}
		finally
		{
			// Unregisters on success, failure or timeout, so the consumer stops taking messages
			// meant for later tests.
			consumer.unregister();
		}
	}
}
