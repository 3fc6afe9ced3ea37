// Stand-in for GuicedEE's websocket registry (not served here): the open sockets by id and the groups they joined.
package com.guicedee.guicedservlets.websockets.options;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.google.inject.Singleton;
import com.guicedee.services.jsonrepresentation.IJsonRepresentation;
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

	/**
	 * Sends to the members of a group, to one socket id, or to "socketId.listener" (that socket). A push for a group or
	 * listener is named the way a reply names its data, {"dataReturns": {"group or listener": message}}; one for a bare
	 * socket id goes as it is.
	 */
	@Override
	public void broadcastMessage(String groupOrSocketId, String message)
	{
		Set<String> targets = new LinkedHashSet<>(groups.getOrDefault(groupOrSocketId, Set.of()));
		String listener = groupOrSocketId;
		int dot = groupOrSocketId.indexOf('.');
		if (sockets.containsKey(groupOrSocketId))
		{
			targets.add(groupOrSocketId);
			listener = null;
		}
		else if (dot > 0 && sockets.containsKey(groupOrSocketId.substring(0, dot)))
		{
			targets.add(groupOrSocketId.substring(0, dot));
			listener = groupOrSocketId.substring(dot + 1);
		}
		String text = listener == null ? message : named(listener, message);
		for (String socketId : targets)
		{
			Consumer<String> sender = sockets.get(socketId);
			if (sender != null)
			{
				sender.accept(text);
			}
		}
		log.debug("Sent to {} socket(s) of {}", targets.size(), groupOrSocketId);
	}

	private static String named(String listener, String message)
	{
		ObjectMapper mapper = IJsonRepresentation.getObjectMapper();
		ObjectNode push = mapper.createObjectNode();
		JsonNode data;
		try
		{
			data = mapper.readTree(message);
		}
		catch (Exception e)
		{
			data = TextNode.valueOf(message);
		}
		push.putObject("dataReturns")
		    .set(listener, data);
		return push.toString();
	}
}
