/*
 * Contract for creating, updating and deleting one cultivar of a given farm, each result arriving
 * in a Uni. The self type J lets an implementation name itself.
 */
package za.co.uweassist.server.services;

import io.smallrye.mutiny.Uni;
import org.hibernate.reactive.mutiny.Mutiny;
import za.co.uweassist.client.farms.Cultivar;
import za.co.uweassist.client.farms.Farm;

import java.util.UUID;

public interface ICultivarService<J extends ICultivarService<J>>
{
	Uni<Cultivar> create(Mutiny.Session session, String farmName, Farm<?> farm, Cultivar cultivar, Object system, UUID... identityToken);

	Uni<Cultivar> update(Mutiny.Session session, String farmName, Farm<?> farm, Cultivar cultivar, Object system, UUID... identityToken);

	/**
	 * True when the cultivar was removed, false when it is unknown on the farm.
	 */
	Uni<Boolean> delete(Mutiny.Session session, String farmName, Farm<?> farm, UUID cultivarId, Object system, UUID... identityToken);
}
