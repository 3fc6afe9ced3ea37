/*
 * Creates, updates and deletes a farm's cultivars in a Hibernate Reactive session, returning
 * Mutiny Unis that fail with JAX-RS exceptions on bad input. Each method ties the cultivar to the
 * farm by id: create stamps the farm id, while update and delete go through ofFarm, which treats a
 * cultivar of another farm as absent. Writes are flushed before the Uni completes, so database
 * errors arrive in the returned Uni. farmName, system and identityToken are not read.
 */
package za.co.uweassist.server.services;

import io.smallrye.mutiny.Uni;
import jakarta.ws.rs.BadRequestException;
import jakarta.ws.rs.NotFoundException;
import org.hibernate.reactive.mutiny.Mutiny;
import za.co.uweassist.client.farms.Cultivar;
import za.co.uweassist.client.farms.Farm;

import java.util.UUID;

public class CultivarService implements ICultivarService<CultivarService>
{
	@Override
	public Uni<Cultivar> create(Mutiny.Session session, String farmName, Farm<?> farm, Cultivar cultivar, Object system, UUID... identityToken)
	{
		// Fails before touching the session; a name of only whitespace counts as blank.
		if (cultivar == null || cultivar.getName() == null || cultivar.getName()
		                                                              .isBlank())
		{
			return Uni.createFrom()
			          .failure(new BadRequestException("Name is required"));
		}
		// A fresh id means the find below returns null and the merge inserts a new row.
		if (cultivar.getId() == null)
		{
			cultivar.setId(UUID.randomUUID());
		}
		// farm must be non-null; its id is set before the lookup so the merge stores the cultivar
		// under this farm.
		cultivar.setFarmId(farm.getId());
		return session.find(Cultivar.class, cultivar.getId())
		              .chain(existing -> {
			              // An id held by another farm is refused rather than moved. An id held by
			              // this same farm is merged over, so create can also overwrite the farm's
			              // own cultivar.
			              if (existing != null && !farm.getId()
			                                           .equals(existing.getFarmId()))
			              {
				              return Uni.createFrom()
				                        .failure(new BadRequestException("Cultivar id is in use"));
			              }
			              return session.merge(cultivar)
			                            .call(session::flush);
		              });
	}

	@Override
	public Uni<Cultivar> update(Mutiny.Session session, String farmName, Farm<?> farm, Cultivar cultivar, Object system, UUID... identityToken)
	{
		// Unlike create, update does not check the name.
		if (cultivar == null || cultivar.getId() == null)
		{
			return Uni.createFrom()
			          .failure(new BadRequestException("Cultivar id is required"));
		}
		// Unknown ids and ids belonging to another farm both fail with NotFound.
		return ofFarm(session, farm, cultivar.getId()).chain(existing -> {
			if (existing == null)
			{
				return Uni.createFrom()
				          .failure(new NotFoundException("Cultivar not found"));
			}
			// Reset from the farm, so a farm id in the request body cannot move the cultivar to
			// another farm.
			cultivar.setFarmId(farm.getId());
			return session.merge(cultivar)
			              .call(session::flush);
		});
	}

	@Override
	public Uni<Boolean> delete(Mutiny.Session session, String farmName, Farm<?> farm, UUID cultivarId, Object system, UUID... identityToken)
	{
		// An unknown id or another farm's id yields false instead of a failure.
		return ofFarm(session, farm, cultivarId).chain(existing -> {
			if (existing == null)
			{
				return Uni.createFrom()
				          .item(false);
			}
			// out of the farm's list first, so the farm's cascade does not keep it
			farm.getCultivars()
			    .removeIf(c -> c != null && cultivarId.equals(c.getId()));
			// Removed and flushed before true is returned, so a delete error fails the Uni rather
			// than returning true.
			return session.remove(existing)
			              .call(session::flush)
			              .replaceWith(true);
		});
	}

	/**
	 * The farm's cultivar with the id, null when there is none
	 */
	private static Uni<Cultivar> ofFarm(Mutiny.Session session, Farm<?> farm, UUID id)
	{
		// A cultivar found under another farm maps to null, the same as a missing one.
		return session.find(Cultivar.class, id)
		              .map(c -> c != null && farm.getId()
		                                         .equals(c.getFarmId()) ? c : null);
	}
}
