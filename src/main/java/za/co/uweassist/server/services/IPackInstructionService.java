/*
 * Contract for adding a pack instruction to a farm and updating one. Both take a name apart from
 * the instruction object and return the stored instruction in a Uni.
 */
package za.co.uweassist.server.services;

import io.smallrye.mutiny.Uni;
import org.hibernate.reactive.mutiny.Mutiny;
import za.co.uweassist.client.farms.Farm;
import za.co.uweassist.client.packinstruction.PackInstruction;

import java.util.UUID;

public interface IPackInstructionService<J extends IPackInstructionService<J>>
{
	Uni<PackInstruction> createPackInstruction(Mutiny.Session session, String farmName, Farm<?> farm, String name,
	                                           PackInstruction packInstruction, Object system, UUID... identityToken);

	Uni<PackInstruction> updatePackInstruction(Mutiny.Session session, String farmName, Farm<?> farm, String name,
	                                           PackInstruction packInstruction, Object system, UUID... identityToken);
}
