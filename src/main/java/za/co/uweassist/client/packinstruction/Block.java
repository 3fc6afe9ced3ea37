package za.co.uweassist.client.packinstruction;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import lombok.Getter;
import lombok.Setter;
import za.co.uweassist.client.graders.GraderFile;
import za.co.uweassist.client.packshed.PackingShed;
import za.co.uweassist.client.session.PackingSession;

import java.util.UUID;

/**
 * An orchard block of the farm, uploaded to the graders as an intake file
 */
@Entity
@Getter
@Setter
public class Block extends GraderFile
{
	@Id
	private UUID id = UUID.randomUUID();
	private String name;
	private String blockNumber;
	private Integer fileNumber;
	private String wateringSystem;
	private boolean deleted;

	/**
	 * Computes, stores and returns the checksum of what the graders hold for this block
	 */
	public int generateChecksum()
	{
		int checksum = checksumOf(fileNumber, name, blockNumber, wateringSystem);
		setChecksum(checksum);
		return checksum;
	}

	/**
	 * Fills the missing grader information: the graders of the session (or shed) not holding this block's current checksum
	 */
	public void getMissingGraderInformation(PackingShed<?> packingShed, PackingSession<?> packingSession)
	{
		findMissingGraders(generateChecksum(), packingShed, packingSession);
	}
}
