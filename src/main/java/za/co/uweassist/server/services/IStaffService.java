/*
 * Contract for reading a farm's packing staff, returned as a collection in a Uni.
 */
package za.co.uweassist.server.services;

import io.smallrye.mutiny.Uni;
import org.hibernate.reactive.mutiny.Mutiny;
import za.co.uweassist.client.farms.Farm;
import za.co.uweassist.client.staff.PackingStaff;

import java.util.Collection;
import java.util.UUID;

public interface IStaffService<J extends IStaffService<J>>
{
	Uni<Collection<PackingStaff<?>>> getAllStaff(Mutiny.Session session, Farm<?> farm, Object system, UUID... identityToken);
}
