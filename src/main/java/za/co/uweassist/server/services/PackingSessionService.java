package za.co.uweassist.server.services;

import io.smallrye.mutiny.Uni;
import org.hibernate.reactive.mutiny.Mutiny;
import za.co.uweassist.client.session.PackingSession;

import java.util.UUID;

/**
 * Reads packing sessions with their lines and stations, and keeps each one read in the session cache
 * ({@link za.co.uweassist.server.PackingSessionService}).
 */
public class PackingSessionService implements IPackingSessionService<PackingSessionService>
{
	@Override
	public Uni<PackingSession<?>> getSession(Mutiny.Session session, UUID packingSessionId)
	{
		if (packingSessionId == null)
		{
			return Uni.createFrom()
			          .nullItem();
		}
		return session.find(PackingSession.class, packingSessionId)
		              .map(found -> {
			              PackingSession<?> ps = found;
			              za.co.uweassist.server.PackingSessionService.cacheSession(packingSessionId, ps);
			              return ps;
		              });
	}
}
