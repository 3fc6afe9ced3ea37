/*
 * Turns a shed's sessions into metadata entries, refreshes the session cache from them, and
 * reassigns which sessions name the shed. All three read the shed's sessions through one query,
 * newest planning date first. Updates change the loaded managed sessions and rely on the final
 * flush to write them.
 */
package za.co.uweassist.server.services;

import io.smallrye.mutiny.Uni;
import org.hibernate.reactive.mutiny.Mutiny;
import za.co.uweassist.client.packshed.PackingShed;
import za.co.uweassist.client.session.PackingSession;
import za.co.uweassist.server.TypeMappings;
import za.co.uweassist.web.dto.session.PackingSessionMetaDataDTO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * A packing shed lists the packing sessions that name it as their shed; each entry is made from its session.
 */
public class SessionMetaDataService implements ISessionMetaDataService
{
	@Override
	public Uni<List<PackingSessionMetaDataDTO>> getPackingShedSessionMetaData(Mutiny.Session session, PackingShed<?> packingShed)
	{
		// A null shed is passed on as a null id, which yields an empty list.
		return getPackingShedSessionMetaData(session, packingShed == null ? null : packingShed.getId());
	}

	@Override
	public Uni<List<PackingSessionMetaDataDTO>> getPackingShedSessionMetaData(Mutiny.Session session, UUID packingShedId)
	{
		// Entries keep the query's order, newest planning date first.
		return sessions(session, packingShedId).map(sessions -> {
			List<PackingSessionMetaDataDTO> out = new ArrayList<>();
			sessions.forEach(ps -> out.add(TypeMappings.INSTANCE.toMetaData(ps)));
			return out;
		});
	}

	/**
	 * Reads the shed's sessions again, renewing the cached copies
	 */
	@Override
	public Uni<Void> refreshSessionsMetaData(Mutiny.Session session, PackingShed<?> packingShed)
	{
		// Each session read replaces the cached copy under its id.
		return sessions(session, packingShed == null ? null : packingShed.getId()).invoke(
				sessions -> sessions.forEach(ps -> za.co.uweassist.server.PackingSessionService.cacheSession(ps.getId(), ps)))
		                                                                           .replaceWithVoid();
	}

	/**
	 * The shed keeps the sessions the list names: sessions of the shed left out of the list no longer name it, and listed
	 * sessions name it
	 */
	@Override
	@SuppressWarnings({"rawtypes", "unchecked"})
	public Uni<Void> updateSessionsMetaData(Mutiny.Session session, PackingShed<?> packingShed, List<PackingSessionMetaDataDTO> metaData)
	{
		// The shed must be non-null, since its id is read before anything else.
		UUID shedId = packingShed.getId();
		Set<UUID> listed = new HashSet<>();
		if (metaData != null)
		{
			// Null entries and entries without a session id are ignored.
			metaData.stream()
			        .filter(m -> m != null && m.getPackingSessionId() != null)
			        .forEach(m -> listed.add(m.getPackingSessionId()));
		}
		return sessions(session, shedId).chain(current -> {
			                                // Sessions of the shed missing from the list lose
			                                // their shed id; the change is written at the flush.
			                                current.stream()
			                                       .filter(ps -> !listed.contains(ps.getId()))
			                                       .forEach(ps -> ps.setPackshedId(null));
			                                Set<UUID> known = new HashSet<>();
			                                current.forEach(ps -> known.add(ps.getId()));
			                                // Example: the shed has sessions {A, B} and the list
			                                // names {B, C}. A is cleared, B is left alone, and
			                                // only C is loaded and given the shed id.
			                                listed.removeAll(known);
			                                // When every listed session already names the shed, no
			                                // second query is run.
			                                if (listed.isEmpty())
			                                {
				                                return Uni.createFrom()
				                                          .item(List.<PackingSession>of());
			                                }
			                                return session.createSelectionQuery("from PackingSession p where p.id in :ids", PackingSession.class)
			                                              .setParameter("ids", listed)
			                                              .getResultList();
		                                })
		                                .invoke(added -> added.stream()
		                                                      .filter(Objects::nonNull)
		                                                      .forEach(ps -> ps.setPackshedId(shedId)))
		                                .chain(v -> session.flush());
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	private static Uni<List<PackingSession<?>>> sessions(Mutiny.Session session, UUID packingShedId)
	{
		// A null shed id returns an empty list without querying.
		if (packingShedId == null)
		{
			return Uni.createFrom()
			          .item(new ArrayList<>());
		}
		return session.createSelectionQuery("from PackingSession p where p.packshedId = :shedId order by p.planningDate desc",
		                                    PackingSession.class)
		              .setParameter("shedId", packingShedId)
		              .getResultList()
		              .map(list -> (List<PackingSession<?>>) (List) list);
	}
}
