/*
 * Saves a packing shed through a reactive Hibernate session. It applies an optional new name to
 * the given shed, merges and flushes the shed, and returns the merged instance.
 */
package za.co.uweassist.server.services;

import io.smallrye.mutiny.Uni;
import org.hibernate.reactive.mutiny.Mutiny;
import za.co.uweassist.client.packshed.PackingShed;

import java.util.UUID;

public class PackingShedService implements IPackingShedService<PackingShedService>
{
	/**
	 * Writes the shed (renamed when a name is given) with its servers, monitors and dashboard configurations
	 */
	@Override
	public Uni<PackingShed<?>> updatePackshed(Mutiny.Session session, UUID farmId, String packingShedName, PackingShed<?> packingShed,
	                                          Object system, UUID... identityToken)
	{
		if (packingShed == null)
		{
			return Uni.createFrom()
			          .nullItem();
		}
		// A null or blank name leaves the shed's current name as it is.
		if (packingShedName != null && !packingShedName.isBlank())
		{
			packingShed.setName(packingShedName);
		}
		// The flush runs before the item is emitted, so callers get the shed only after it has
		// been written.
		return session.merge(packingShed)
		              .call(session::flush)
		              .map(shed -> (PackingShed<?>) shed);
	}
}
