package za.co.uweassist.server.services;

import io.smallrye.mutiny.Uni;
import org.hibernate.reactive.mutiny.Mutiny;
import za.co.uweassist.client.farms.Farm;

import java.util.UUID;

/**
 * Loads and stores farms with their packing sheds, blocks, instructions, materials, cultivars and waterings.
 * The system and identity token name the caller's grader system; a null system means an unauthenticated read.
 */
public interface IFarmService<J extends IFarmService<J>>
{
	Uni<Farm<?>> getFarm(Mutiny.Session session, UUID farmId, Object system, UUID... identityToken);

	/**
	 * Writes the farm's changed children (cultivars, waterings, instructions, materials) and keeps the loaded farm current.
	 */
	Uni<Farm<?>> updateCache(Mutiny.Session session, UUID farmId, Farm<?> farm, Object system, UUID... identityToken);

	/**
	 * Writes the farm changed in memory.
	 */
	Uni<Farm<?>> updateFarm(Mutiny.Session session, UUID farmId, Farm<?> farm, Object system, UUID... identityToken);
}
