/*
 * Lists, adds, renames and removes a farm's watering systems by name. The farm's watering list and
 * the session are changed together, and each change is flushed. Names are matched trimmed and
 * ignoring case, and every call returns the farm's names sorted without case.
 */
package za.co.uweassist.server.services;

import io.smallrye.mutiny.Uni;
import jakarta.ws.rs.BadRequestException;
import jakarta.ws.rs.NotFoundException;
import org.hibernate.reactive.mutiny.Mutiny;
import za.co.uweassist.client.farms.Farm;
import za.co.uweassist.client.farms.Watering;
import za.co.uweassist.client.packinstruction.Block;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Watering systems are the farm's waterings, named; blocks name the system that waters them.
 */
public class WateringService implements IWateringService<WateringService>
{
	@Override
	public Uni<List<String>> list(Mutiny.Session session, Farm<?> farm, Object system, UUID... identityToken)
	{
		return Uni.createFrom()
		          .item(names(farm));
	}

	@Override
	public Uni<List<String>> add(Mutiny.Session session, String farmName, Farm<?> farm, String name, Object system, UUID... identityToken)
	{
		// A null or blank name fails with a bad request before anything is changed.
		if (name == null || name.isBlank())
		{
			return Uni.createFrom()
			          .failure(new BadRequestException("Name is required"));
		}
		// A name that already exists, ignoring case and outer spaces, returns the current list
		// without writing anything.
		if (find(farm, name) != null)
		{
			return list(session, farm, system, identityToken);
		}
		// The name is stored trimmed and added to the farm's list so the returned names include
		// it.
		Watering watering = new Watering();
		watering.setFarmId(farm.getId());
		watering.setName(name.trim());
		farm.getWaterings()
		    .add(watering);
		return session.persist(watering)
		              .call(session::flush)
		              .map(v -> names(farm));
	}

	/**
	 * Renames the system and the blocks it waters
	 */
	@Override
	public Uni<List<String>> rename(Mutiny.Session session, String farmName, Farm<?> farm, String oldName, String newName, Object system,
	                                UUID... identityToken)
	{
		// A missing new name fails first. A null or unknown old name then fails with not found, so
		// oldName is non-null by the time blocks are compared.
		if (newName == null || newName.isBlank())
		{
			return Uni.createFrom()
			          .failure(new BadRequestException("New name is required"));
		}
		Watering watering = find(farm, oldName);
		if (watering == null)
		{
			return Uni.createFrom()
			          .failure(new NotFoundException("Watering system not found"));
		}
		watering.setName(newName.trim());
		for (Block block : farm.getBlocks())
		{
			// Blocks are matched the same way as systems, trimmed and ignoring case, so " north "
			// and "North" both move to the new name.
			if (block != null && block.getWateringSystem() != null && block.getWateringSystem()
			                                                               .trim()
			                                                               .equalsIgnoreCase(oldName.trim()))
			{
				block.setWateringSystem(newName.trim());
			}
		}
		// Only a flush is needed, as the watering and the blocks are changed in place.
		return session.flush()
		              .map(v -> names(farm));
	}

	@Override
	public Uni<List<String>> remove(Mutiny.Session session, String farmName, Farm<?> farm, String name, Object system, UUID... identityToken)
	{
		Watering watering = find(farm, name);
		if (watering == null)
		{
			return Uni.createFrom()
			          .failure(new NotFoundException("Watering system not found"));
		}
		// The system leaves both the farm's list and the database; blocks that name it keep the
		// old name.
		farm.getWaterings()
		    .remove(watering);
		return session.remove(watering)
		              .call(session::flush)
		              .map(v -> names(farm));
	}

	private static Watering find(Farm<?> farm, String name)
	{
		if (farm == null || name == null)
		{
			return null;
		}
		// The first match wins, when several names differ only in case or outer spaces.
		return farm.getWaterings()
		           .stream()
		           .filter(w -> w != null && w.getName() != null && w.getName()
		                                                              .trim()
		                                                              .equalsIgnoreCase(name.trim()))
		           .findFirst()
		           .orElse(null);
	}

	private static List<String> names(Farm<?> farm)
	{
		if (farm == null)
		{
			return new ArrayList<>();
		}
		// Example: names "b", "A", "b" and a blank one give ["A", "b"]. Distinct is exact, so "B"
		// and "b" would both appear.
		return new ArrayList<>(farm.getWaterings()
		                           .stream()
		                           .filter(w -> w != null && w.getName() != null && !w.getName()
		                                                                              .isBlank())
		                           .map(Watering::getName)
		                           .distinct()
		                           .sorted(String.CASE_INSENSITIVE_ORDER)
		                           .toList());
	}
}
