// Stand-in for GuicedEE's websocket registry (not served here): the open sockets by id and the groups they joined.
package com.guicedee.guicedservlets.websockets.options;

import com.google.inject.Singleton;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

@Singleton
public class GuicedWebSocket implements IGuicedWebSocket
{
	private static final Logger log = LogManager.getLogger(GuicedWebSocket.class);

	private final Map<String, Consumer<String>> sockets = new ConcurrentHashMap<>();
	private final Map<String, Set<String>> groups = new ConcurrentHashMap<>();

	/**
	 * Registers an open socket; the sender writes one text message to it.
	 */
	public void addSocket(String socketId, Consumer<String> sender)
	{
		sockets.put(socketId, sender);
	}

	/**
	 * Forgets a closed socket and its group memberships.
	 */
	public void removeSocket(String socketId)
	{
		sockets.remove(socketId);
		groups.values()
		      .forEach(members -> members.remove(socketId));
	}

	public void joinGroup(String group, String socketId)
	{
		groups.computeIfAbsent(group, g -> ConcurrentHashMap.newKeySet())
		      .add(socketId);
	}

	@Override
	public void broadcastMessage(String groupOrSocketId, String message)
	{
		Set<String> targets = new LinkedHashSet<>(groups.getOrDefault(groupOrSocketId, Set.of()));
		if (sockets.containsKey(groupOrSocketId))
		{
			targets.add(groupOrSocketId);
		}
		for (String socketId : targets)
		{
			Consumer<String> sender = sockets.get(socketId);
			if (sender != null)
			{
				sender.accept(message);
			}
		}
		log.debug("Sent to {} socket(s) of {}", targets.size(), groupOrSocketId);
	}
}
