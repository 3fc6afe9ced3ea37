package za.co.uweassist.server.services;

import io.smallrye.mutiny.Uni;
import org.hibernate.reactive.mutiny.Mutiny;
import za.co.uweassist.client.packshed.PackingShed;
import za.co.uweassist.web.dto.session.PackingSessionMetaDataDTO;

import java.util.List;
import java.util.UUID;

/**
 * The summary of each packing session a packing shed lists.
 */
public interface ISessionMetaDataService
{
	Uni<List<PackingSessionMetaDataDTO>> getPackingShedSessionMetaData(Mutiny.Session session, PackingShed<?> packingShed);

	Uni<List<PackingSessionMetaDataDTO>> getPackingShedSessionMetaData(Mutiny.Session session, UUID packingShedId);

	/**
	 * Rebuilds the shed's list from its packing sessions.
	 */
	Uni<Void> refreshSessionsMetaData(Mutiny.Session session, PackingShed<?> packingShed);

	Uni<Void> updateSessionsMetaData(Mutiny.Session session, PackingShed<?> packingShed, List<PackingSessionMetaDataDTO> metaData);
}
