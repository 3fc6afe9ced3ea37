/*
 * Contract for writing a farm's packing shed, named by farm id and shed name, and returning the
 * stored shed in a Uni.
 */
package za.co.uweassist.server.services;

import io.smallrye.mutiny.Uni;
import org.hibernate.reactive.mutiny.Mutiny;
import za.co.uweassist.client.packshed.PackingShed;

import java.util.UUID;

public interface IPackingShedService<J extends IPackingShedService<J>>
{
	Uni<PackingShed<?>> updatePackshed(Mutiny.Session session, UUID farmId, String packingShedName, PackingShed<?> packingShed,
	                                   Object system, UUID... identityToken);
}
