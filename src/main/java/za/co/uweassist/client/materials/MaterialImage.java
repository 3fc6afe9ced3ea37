package za.co.uweassist.client.materials;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import lombok.Getter;
import lombok.Setter;
import za.co.uweassist.client.graders.GraderFile;

import java.time.LocalDateTime;
import java.util.UUID;

/**
 * The image of a material as held by the graders: its (grader hex) data, number and checksum
 */
@Entity
@Getter
@Setter
public class MaterialImage<J extends MaterialImage<J>> extends GraderFile
{
	@Id
	private UUID id = UUID.randomUUID();
	private String fileName;
	private String fileType;
	private String extension;
	private Integer imageNumber;
	private Integer originalFileChecksum;
	private LocalDateTime checksumTimestamp;
	private Integer fileSize;
	private boolean deleted;
	private boolean selected;
	private byte[] data;

	/**
	 * The checksum the graders compute over the image data as sent to them
	 */
	public Integer processImageForChecksum(byte[] imageData)
	{
		return imageData == null ? null : checksumOf(imageData);
	}
}
