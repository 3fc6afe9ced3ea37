/*
 * Reads a farm's packing staff through a reactive Hibernate query, ordered by staff id; a null
 * farm gives an empty list.
 */
package za.co.uweassist.server.services;

import io.smallrye.mutiny.Uni;
import org.hibernate.reactive.mutiny.Mutiny;
import za.co.uweassist.client.farms.Farm;
import za.co.uweassist.client.staff.PackingStaff;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

public class StaffService implements IStaffService<StaffService>
{
	@Override
	@SuppressWarnings({"rawtypes", "unchecked"})
	public Uni<Collection<PackingStaff<?>>> getAllStaff(Mutiny.Session session, Farm<?> farm, Object system, UUID... identityToken)
	{
		if (farm == null)
		{
			return Uni.createFrom()
			          .item(new ArrayList<>());
		}
		// The raw cast copies the query result into a list typed for the interface.
		return session.createSelectionQuery("from PackingStaff s where s.farmId = :farmId order by s.staffId", PackingStaff.class)
		              .setParameter("farmId", farm.getId())
		              .getResultList()
		              .map(list -> new ArrayList<PackingStaff<?>>((Collection) list));
	}
}
