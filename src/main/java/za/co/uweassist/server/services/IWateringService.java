/*
 * Contract for listing, adding, renaming and removing a farm's watering systems, each named by a
 * string. The write methods also take the farm name and the caller's system and identity token.
 */
package za.co.uweassist.server.services;

import io.smallrye.mutiny.Uni;
import org.hibernate.reactive.mutiny.Mutiny;
import za.co.uweassist.client.farms.Farm;

import java.util.List;
import java.util.UUID;

/**
 * The farm's watering systems by name. Each call gives the farm's names afterwards, sorted.
 */
public interface IWateringService<J extends IWateringService<J>>
{
	Uni<List<String>> list(Mutiny.Session session, Farm<?> farm, Object system, UUID... identityToken);

	Uni<List<String>> add(Mutiny.Session session, String farmName, Farm<?> farm, String name, Object system, UUID... identityToken);

	/**
	 * Changes oldName to newName and returns the farm's resulting names.
	 */
	Uni<List<String>> rename(Mutiny.Session session, String farmName, Farm<?> farm, String oldName, String newName,
	                         Object system, UUID... identityToken);

	Uni<List<String>> remove(Mutiny.Session session, String farmName, Farm<?> farm, String name, Object system, UUID... identityToken);
}
