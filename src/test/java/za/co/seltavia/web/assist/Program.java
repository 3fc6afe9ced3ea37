package za.co.seltavia.web.assist;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.guicedee.client.IGuiceContext;
import com.guicedee.guicedinjection.GuiceContext;
import com.guicedee.guicedinjection.interfaces.IGuicePostStartup;
import com.guicedee.services.jsonrepresentation.IJsonRepresentation;
import io.smallrye.mutiny.Uni;
import io.vertx.core.Future;
import io.vertx.core.eventbus.DeliveryContext;
import org.hibernate.reactive.mutiny.Mutiny;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The program as the tests see it: started once through BootWebAssist.main on a free port, with HTTP, websocket and
 * event-bus access, and the database through the program's own session factory.
 */
public final class Program
{
	public static final ObjectMapper JSON = IJsonRepresentation.getObjectMapper();
	/** Every message the program put on the event bus: address and body as JSON */
	public static final List<Sent> SENT = new CopyOnWriteArrayList<>();
	private static final HttpClient HTTP = HttpClient.newHttpClient();
	private static int port;

	public record Sent(String address, JsonNode body)
	{
	}

	public record Reply(int status, String body)
	{
		public JsonNode json() throws Exception
		{
			return JSON.readTree(body);
		}
	}

	private Program()
	{
	}

	public static synchronized void start() throws Exception
	{
		if (port != 0)
		{
			return;
		}
		try (ServerSocket socket = new ServerSocket(0))
		{
			port = socket.getLocalPort();
		}
		System.setProperty("webPort", String.valueOf(port));
		BootWebAssist.main(new String[0]);
	}

	/**
	 * Records the bus from the first post-startup hook on, so messages sent at start are seen too
	 */
	public static class BusRecorder implements IGuicePostStartup<BusRecorder>
	{
		@Override
		public List<Future<Boolean>> postLoad()
		{
			GuiceContext.instance()
			            .getVertx()
			            .eventBus()
			            .addOutboundInterceptor((DeliveryContext<Object> context) -> {
				            SENT.add(new Sent(context.message()
				                                     .address(), JSON.valueToTree(context.body())));
				            context.next();
			            });
			return List.of(Future.succeededFuture(true));
		}

		@Override
		public Integer sortOrder()
		{
			return Integer.MIN_VALUE;
		}
	}

	public static int port()
	{
		return port;
	}

	public static <T> T get(Class<T> type)
	{
		return IGuiceContext.get(type);
	}

	/** Runs work in a transaction of the program's session factory and waits for it */
	public static <T> T db(Function<Mutiny.Session, Uni<T>> work)
	{
		return get(Mutiny.SessionFactory.class).withTransaction(work)
		                                       .await()
		                                       .atMost(Duration.ofSeconds(30));
	}

	public static Reply http(String method, String path, Object body) throws Exception
	{
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
		                                         .timeout(Duration.ofSeconds(30));
		if (body == null)
		{
			request.method(method, HttpRequest.BodyPublishers.noBody());
		}
		else
		{
			request.header("Content-Type", "application/json")
			       .method(method, HttpRequest.BodyPublishers.ofString(body instanceof String text ? text : JSON.writeValueAsString(body)));
		}
		HttpResponse<String> response = HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
		return new Reply(response.statusCode(), response.body());
	}

	/** A request that must answer 200; its JSON */
	public static JsonNode ok(String method, String path, Object body) throws Exception
	{
		Reply reply = http(method, path, body);
		assertEquals(200, reply.status(), reply.body());
		return reply.json();
	}

	public static JsonNode ok(String method, String path) throws Exception
	{
		return ok(method, path, null);
	}

	/** Messages sent on the bus to an address since the mark */
	public static List<JsonNode> sentTo(String address, int mark)
	{
		return SENT.subList(mark, SENT.size())
		           .stream()
		           .filter(sent -> sent.address()
		                               .equals(address))
		           .map(Sent::body)
		           .toList();
	}

	/** Waits until a message reaches the address after the mark, and returns it */
	public static JsonNode awaitSent(String address, int mark) throws InterruptedException
	{
		for (int i = 0; i < 100; i++)
		{
			List<JsonNode> sent = sentTo(address, mark);
			if (!sent.isEmpty())
			{
				return sent.get(0);
			}
			Thread.sleep(50);
		}
		throw new AssertionError("Nothing sent to " + address);
	}

	public static int mark()
	{
		return SENT.size();
	}

	/** A browser's websocket: each message sent is one AjaxCall; replies and pushes arrive in order */
	public static final class Socket implements WebSocket.Listener, AutoCloseable
	{
		private final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
		private final StringBuilder partial = new StringBuilder();
		private final WebSocket webSocket;

		public Socket() throws Exception
		{
			webSocket = HTTP.newWebSocketBuilder()
			                .buildAsync(URI.create("ws://localhost:" + port + "/wssocket"), this)
			                .get(10, TimeUnit.SECONDS);
		}

		@Override
		public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last)
		{
			partial.append(data);
			if (last)
			{
				received.add(partial.toString());
				partial.setLength(0);
			}
			webSocket.request(1);
			return CompletableFuture.completedFuture(null);
		}

		public void send(Object message) throws Exception
		{
			webSocket.sendText(message instanceof String text ? text : JSON.writeValueAsString(message), true)
			         .get(10, TimeUnit.SECONDS);
		}

		/** The next message the program wrote on this socket */
		public JsonNode next() throws Exception
		{
			String text = received.poll(30, TimeUnit.SECONDS);
			if (text == null)
			{
				throw new AssertionError("No message on the websocket");
			}
			return JSON.readTree(text);
		}

		/** Sends the call and returns the program's reply */
		public JsonNode call(Object message) throws Exception
		{
			send(message);
			return next();
		}

		@Override
		public void close()
		{
			webSocket.sendClose(WebSocket.NORMAL_CLOSURE, "");
		}
	}
}
