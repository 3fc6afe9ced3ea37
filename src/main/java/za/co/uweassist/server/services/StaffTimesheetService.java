/*
 * Reads a packing session's timesheets in ascending start time through a reactive Hibernate query.
 */
package za.co.uweassist.server.services;

import io.smallrye.mutiny.Uni;
import org.hibernate.reactive.mutiny.Mutiny;
import za.co.uweassist.client.staff.PackingStaffTimesheet;

import java.util.List;
import java.util.UUID;

public class StaffTimesheetService implements IStaffTimesheetService<StaffTimesheetService>
{
	@Override
	public Uni<List<PackingStaffTimesheet>> toTimesheets(Mutiny.Session session, UUID packingSessionId)
	{
		// No null check is made on the id before it is bound.
		return session.createSelectionQuery("from PackingStaffTimesheet t where t.packingSessionId = :sessionId order by t.startDateTime",
		                                    PackingStaffTimesheet.class)
		              .setParameter("sessionId", packingSessionId)
		              .getResultList();
	}
}
