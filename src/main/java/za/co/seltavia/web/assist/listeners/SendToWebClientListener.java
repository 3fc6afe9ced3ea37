package za.co.seltavia.web.assist.listeners;

import com.google.common.base.Strings;
import com.guicedee.client.IGuiceContext;
import com.guicedee.guicedservlets.websockets.options.IGuicedWebSocket;
import com.guicedee.services.jsonrepresentation.IJsonRepresentation;
import com.guicedee.vertx.VertxEventDefinition;
import com.guicedee.vertx.VertxEventOptions;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.angular.client.DynamicData;

import io.smallrye.mutiny.Uni;
import io.vertx.core.eventbus.Message;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import lombok.Generated;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import za.co.uweassist.config.IUWESystem;
import za.co.uweassist.constants.actions.UWEServerMessage;

public class SendToWebClientListener implements IUWESystem
{
	@Generated
	private static final Logger log = LogManager.getLogger(SendToWebClientListener.class);

	// Debounce/coalesce configuration
	private static final long DEBOUNCE_DELAY_MS = 500L;      // trailing debounce window
	private static final long MAX_WAIT_MS = 1500L;           // safety: ensure send at least this often

	// Avoid sending the same payload repeatedly in quick succession
	private static final long DEDUPE_TIME_WINDOW_MS = 1000L;  // 1 second de-dup window
	private static final int DEDUPE_MAX_ENTRIES = 50;        // keep last N hashes in memory
	private static final Deque<HashEntry> LAST_HASHES = new ArrayDeque<>(DEDUPE_MAX_ENTRIES);
	private static final Map<String, Long> LAST_SEEN_MAP = new HashMap<>();
	private static final Object DEDUPE_LOCK = new Object();

	private static final ScheduledExecutorService SCHEDULER =
			Executors.newScheduledThreadPool(2, r -> {
				Thread t = new Thread(r, "SendToWebClientListener-Debounce");
				t.setDaemon(true);
				return t;
			});

	private static final class PendingSend
	{
		volatile String latestPayload;
		volatile long firstEnqueueAt;
		volatile ScheduledFuture<?> debounceFuture;
		volatile ScheduledFuture<?> maxFuture;
		final String socketTarget; // group name or socket id target

		PendingSend(String socketTarget)
		{
			this.socketTarget = socketTarget;
		}
	}

	private static final class HashEntry
	{
		final String hash;
		final long timeMillis;

		HashEntry(String hash, long timeMillis)
		{
			this.hash = hash;
			this.timeMillis = timeMillis;
		}
	}

	private static final Map<String, PendingSend> PENDING = new ConcurrentHashMap<>();

	@VertxEventDefinition(value = "DataToWebClient",
			options = @VertxEventOptions(workerPoolSize = 1, worker = true, workerPool = "data-to-web-client"))
	public Uni<Void> handleDataToWebClient(Message<UWEServerMessage> message)
	{
		return consume(message.body()).onItem()
		                              .invoke(() -> message.reply("success"))
		                              .onFailure()
		                              .invoke(err -> message.fail(500, "DataToWebClient - " + err.getMessage()));
	}

	public Uni<Void> consume(UWEServerMessage serverMessage)
	{
		return Uni.createFrom().voidItem().invoke(() -> {
			DynamicData dynamicData = new DynamicData();
			Object obj = serverMessage.getData().get("data");
			dynamicData.addData(obj);
			if (obj == null)
			{
				log.warn("obj is null in DataToWebClientListener for " + serverMessage.toString());
			}
			String baseSocket = serverMessage.isSendToGroup() ? serverMessage.getGroupName() : serverMessage.getSocketId();
			if (baseSocket == null && serverMessage.isSendToGroup())
			{
			}

			// Listener namespacing
			String listenerName = null;
			if (serverMessage.getData().containsKey("listener-name"))
			{
				listenerName = Objects.toString(serverMessage.getData().get("listener-name"), null);
			}
			String socketTarget = baseSocket;
			if (listenerName != null)
			{
				if (!serverMessage.isSendToGroup() && !Strings.isNullOrEmpty(serverMessage.getSocketId()))
				{
					socketTarget = serverMessage.getSocketId() + "." + listenerName;
				}
				else
				{
					socketTarget = listenerName;
				}
			}

			if (socketTarget == null && serverMessage.getSocketId() != null)
			{
				socketTarget = serverMessage.getSocketId();
			}

			if (socketTarget != null)
			{
				// Coalesce/debounce higher-frequency events to this socket target, keyed per listener
				if (listenerName != null)
				{
					new AjaxResponse().addDataResponse(listenerName, (IJsonRepresentation) dynamicData);
					String payload = writeValueAsString(obj);
					IGuicedWebSocket guicedWebSocket = IGuiceContext.get(IGuicedWebSocket.class);
					enqueueDebounced(socketTarget, listenerName, payload);
				}
				else
				{
					String payload = writeValueAsString(obj);
					IGuicedWebSocket guicedWebSocket = IGuiceContext.get(IGuicedWebSocket.class);
					enqueueDebounced(socketTarget, null, payload);
				}
			}
			else
			{
				log.fatal("Socket name is null - " + writeValueAsString(serverMessage));
			}
		});
	}

	private static void enqueueDebounced(String socketTarget, String listenerName, String payload)
	{
		final String key = socketTarget + "|" + (listenerName == null ? "_" : listenerName);
		final String payloadToSend = payload;

		PENDING.compute(key, (k, existing) -> {
			long now = System.currentTimeMillis();
			if (existing == null)
			{
				PendingSend ps = new PendingSend(socketTarget);
				ps.latestPayload = payloadToSend;
				ps.firstEnqueueAt = now;
				// Safety cap: ensure a send occurs at least every MAX_WAIT_MS
				ps.maxFuture = SCHEDULER.schedule(() -> safeSendAndClear(k), MAX_WAIT_MS, TimeUnit.MILLISECONDS);
				// Initial debounce schedule
				ps.debounceFuture = SCHEDULER.schedule(() -> safeSendAndClear(k), DEBOUNCE_DELAY_MS, TimeUnit.MILLISECONDS);
				return ps;
			}
			else
			{
				// Update payload and reset trailing debounce window
				existing.latestPayload = payloadToSend;
				ScheduledFuture<?> df = existing.debounceFuture;
				if (df != null && !df.isDone())
				{
					df.cancel(false);
				}
				existing.debounceFuture = SCHEDULER.schedule(() -> safeSendAndClear(k), DEBOUNCE_DELAY_MS, TimeUnit.MILLISECONDS);
				return existing;
			}
		});
	}

	private static String sha256Hex(String s)
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			byte[] digest = md.digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest)
			{
				sb.append(Character.forDigit((b >> 4) & 0xF, 16));
				sb.append(Character.forDigit((b & 0xF), 16));
			}
			return sb.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			// Fallback: simple string hash code
			return Integer.toHexString(s.hashCode());
		}
	}

	private static void safeSendAndClear(String key)
	{
		PendingSend ps = PENDING.remove(key);
		if (ps == null)
		{
			return; // already processed
		}
		try
		{
			// Cancel any outstanding futures just in case we fired from the wrong one
			try
			{
				if (ps.debounceFuture != null && !ps.debounceFuture.isDone())
				{
					ps.debounceFuture.cancel(false);
				}
			}
			catch (Throwable ignore)
			{
			}
			try
			{
				if (ps.maxFuture != null && !ps.maxFuture.isDone())
				{
					ps.maxFuture.cancel(false);
				}
			}
			catch (Throwable ignore)
			{
			}

			if (ps.latestPayload == null)
			{
				return;
			}

			// Anti-duplicate check based on time window and hash
			String payloadHash = sha256Hex(key + "\u0000" + ps.latestPayload);
			long now = System.currentTimeMillis();
			boolean isDuplicate;
			synchronized (DEDUPE_LOCK)
			{
				// Purge old entries (older than window) from head of the deque
				while (!LAST_HASHES.isEmpty())
				{
					HashEntry head = LAST_HASHES.peekFirst();
					if (head == null || (now - head.timeMillis) <= DEDUPE_TIME_WINDOW_MS)
					{
						break;
					}
					LAST_HASHES.removeFirst();
					// Only remove from map if mapping hasn't been updated
					Long mapped = LAST_SEEN_MAP.get(head.hash);
					if (mapped != null && mapped.equals(head.timeMillis))
					{
						LAST_SEEN_MAP.remove(head.hash);
					}
				}

				Long lastSeen = LAST_SEEN_MAP.get(payloadHash);
				isDuplicate = (lastSeen != null) && ((now - lastSeen) <= DEDUPE_TIME_WINDOW_MS);
				if (!isDuplicate)
				{
					// Record this hash
					LAST_SEEN_MAP.put(payloadHash, now);
					LAST_HASHES.addLast(new HashEntry(payloadHash, now));
					// Enforce max size
					while (LAST_HASHES.size() > DEDUPE_MAX_ENTRIES)
					{
						HashEntry old = LAST_HASHES.removeFirst();
						Long mapped = LAST_SEEN_MAP.get(old.hash);
						if (mapped != null && mapped.equals(old.timeMillis))
						{
							LAST_SEEN_MAP.remove(old.hash);
						}
					}
				}
			}

			if (!isDuplicate)
			{
				IGuicedWebSocket guicedWebSocket = IGuiceContext.get(IGuicedWebSocket.class);
				guicedWebSocket.broadcastMessage(ps.socketTarget, ps.latestPayload);
			}
			else
			{
				log.debug("Skipping duplicate DataToWebClient payload for target {} (hash={}) within {}ms window", ps.socketTarget, payloadHash, DEDUPE_TIME_WINDOW_MS);
			}
		}
		catch (Throwable t)
		{
			log.error("Error broadcasting debounced message for key {}: {}", key, t.getMessage(), t);
		}
	}
}
