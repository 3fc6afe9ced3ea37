/*
 * Reads and writes farms through the reactive session. getFarm returns a null item for a null id
 * without calling find. updateCache and updateFarm both delegate to write, so here they behave the
 * same, and both ignore farmId.
 */
package za.co.uweassist.server.services;

import io.smallrye.mutiny.Uni;
import org.hibernate.reactive.mutiny.Mutiny;
import za.co.uweassist.client.farms.Farm;

import java.util.UUID;

/**
 * Farms are read with their whole graph (the entities fetch their children eagerly) and written with their children
 * (the entities cascade).
 */
public class FarmService implements IFarmService<FarmService>
{
	@Override
	@SuppressWarnings({"rawtypes", "unchecked"})
	public Uni<Farm<?>> getFarm(Mutiny.Session session, UUID farmId, Object system, UUID... identityToken)
	{
		if (farmId == null)
		{
			return Uni.createFrom()
			          .nullItem();
		}
		return session.find(Farm.class, farmId)
		              .map(farm -> (Farm<?>) farm);
	}

	@Override
	public Uni<Farm<?>> updateCache(Mutiny.Session session, UUID farmId, Farm<?> farm, Object system, UUID... identityToken)
	{
		return write(session, farm);
	}

	@Override
	public Uni<Farm<?>> updateFarm(Mutiny.Session session, UUID farmId, Farm<?> farm, Object system, UUID... identityToken)
	{
		return write(session, farm);
	}

	static Uni<Farm<?>> write(Mutiny.Session session, Farm<?> farm)
	{
		if (farm == null)
		{
			return Uni.createFrom()
			          .nullItem();
		}
		// Merge then flush; callers get the managed copy that merge returns, not the farm object
		// passed in.
		return session.merge(farm)
		              .call(session::flush)
		              .map(merged -> (Farm<?>) merged);
	}
}
