package za.co.uweassist.server.services;

import io.smallrye.mutiny.Uni;
import org.hibernate.reactive.mutiny.Mutiny;
import za.co.uweassist.client.staff.PackingStaffTimesheet;

import java.util.List;
import java.util.UUID;

public interface IStaffTimesheetService<J extends IStaffTimesheetService<J>>
{
	/**
	 * The timesheets of a packing session, ordered by start time.
	 */
	Uni<List<PackingStaffTimesheet>> toTimesheets(Mutiny.Session session, UUID packingSessionId);
}
