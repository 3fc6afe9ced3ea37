package za.co.uweassist.server;

import za.co.uweassist.client.session.PackingSession;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The packing sessions last loaded by the packing session service, by id, for code that runs outside a database session.
 */
public final class PackingSessionService
{
	private static final Map<UUID, PackingSession<?>> sessions = new ConcurrentHashMap<>();

	private PackingSessionService()
	{
	}

	public static Optional<PackingSession<?>> getCachedSession(UUID packingSessionId)
	{
		return packingSessionId == null ? Optional.empty() : Optional.ofNullable(sessions.get(packingSessionId));
	}

	/**
	 * Keeps the session under its id, replacing an earlier copy.
	 */
	public static void cacheSession(UUID packingSessionId, PackingSession<?> packingSession)
	{
		if (packingSessionId != null && packingSession != null)
		{
			sessions.put(packingSessionId, packingSession);
		}
	}
}
