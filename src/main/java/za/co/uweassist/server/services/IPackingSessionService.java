package za.co.uweassist.server.services;

import io.smallrye.mutiny.Uni;
import org.hibernate.reactive.mutiny.Mutiny;
import za.co.uweassist.client.session.PackingSession;

import java.util.UUID;

public interface IPackingSessionService<J extends IPackingSessionService<J>>
{
	/**
	 * The packing session with its lines and stations, or a null item when there is none.
	 */
	Uni<PackingSession<?>> getSession(Mutiny.Session session, UUID packingSessionId);
}
