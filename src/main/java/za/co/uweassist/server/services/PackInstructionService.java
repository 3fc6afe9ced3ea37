/*
 * Adds and updates a farm's pack instructions through the reactive session, flushing each write.
 * Create fills in a missing id, name and file number before adding the instruction to the farm's
 * list. Update renames only when it gets a non-blank name, then merges.
 */
package za.co.uweassist.server.services;

import io.smallrye.mutiny.Uni;
import org.hibernate.reactive.mutiny.Mutiny;
import za.co.uweassist.client.farms.Farm;
import za.co.uweassist.client.packinstruction.PackInstruction;

import java.util.UUID;

public class PackInstructionService implements IPackInstructionService<PackInstructionService>
{
	/**
	 * Adds the instruction to the farm, with the farm's next file number when it has none
	 */
	@Override
	@SuppressWarnings({"rawtypes", "unchecked"})
	public Uni<PackInstruction> createPackInstruction(Mutiny.Session session, String farmName, Farm<?> farm, String name,
	                                                  PackInstruction packInstruction, Object system, UUID... identityToken)
	{
		// The id is made before persist, so the instruction has its key when it joins the farm's
		// list.
		if (packInstruction.getId() == null)
		{
			packInstruction.setId(UUID.randomUUID());
		}
		if (packInstruction.getName() == null)
		{
			packInstruction.setName(name);
		}
		if (packInstruction.getFileNumber() == null)
		{
			// Taken from the farm only when missing; a file number the caller set is kept.
			packInstruction.setFileNumber(farm.getNextInstructionFileNumber());
		}
		((java.util.List) farm.getPackInstructions()).add(packInstruction);
		// Persist then flush; the Uni returns the same object that was passed in.
		return session.persist(packInstruction)
		              .call(session::flush)
		              .replaceWith(packInstruction);
	}

	@Override
	@SuppressWarnings("rawtypes")
	public Uni<PackInstruction> updatePackInstruction(Mutiny.Session session, String farmName, Farm<?> farm, String name,
	                                                  PackInstruction packInstruction, Object system, UUID... identityToken)
	{
		// A null or blank name leaves the instruction's current name unchanged.
		if (name != null && !name.isBlank())
		{
			packInstruction.setName(name);
		}
		// Returns merge's managed copy, not the object passed in.
		return session.merge(packInstruction)
		              .call(session::flush);
	}
}
