package za.co.uweassist.client.packinstruction;

import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.ManyToOne;
import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;
import za.co.uweassist.client.graders.GraderFile;
import za.co.uweassist.client.materials.Material;
import za.co.uweassist.client.packshed.PackingShed;
import za.co.uweassist.client.session.PackingSession;

import java.time.OffsetDateTime;
import java.util.UUID;

/**
 * How a product is packed, uploaded to the graders as a numbered file with up to three material images (of type M)
 */
@Entity
@Getter
@Setter
@SuppressWarnings("unchecked")
public class PackInstruction<J extends PackInstruction<J, M>, M extends Material<?>> extends GraderFile
{
	// getId (Lombok) is declared on this class, where callers look it up reflectively
	@Id
	private UUID id = UUID.randomUUID();
	private String name;
	private String description;
	private Integer fileNumber;
	private Double unitWeight;
	private Integer unitsPerBox;
	private Integer unitsPerPallet;
	private Boolean deleted = false;
	private OffsetDateTime deletedDate;

	@Getter(AccessLevel.NONE)
	@Setter(AccessLevel.NONE)
	@ManyToOne(targetEntity = Material.class, fetch = FetchType.EAGER)
	private Material<?> image1;
	@Getter(AccessLevel.NONE)
	@Setter(AccessLevel.NONE)
	@ManyToOne(targetEntity = Material.class, fetch = FetchType.EAGER)
	private Material<?> image2;
	@Getter(AccessLevel.NONE)
	@Setter(AccessLevel.NONE)
	@ManyToOne(targetEntity = Material.class, fetch = FetchType.EAGER)
	private Material<?> image3;

	public M getImage1()
	{
		return (M) image1;
	}

	public void setImage1(M image)
	{
		image1 = image;
	}

	public M getImage2()
	{
		return (M) image2;
	}

	public void setImage2(M image)
	{
		image2 = image;
	}

	public M getImage3()
	{
		return (M) image3;
	}

	public void setImage3(M image)
	{
		image3 = image;
	}

	/**
	 * Computes, stores and returns the checksum of what the graders hold for this instruction, its images included
	 */
	public int generateChecksum()
	{
		int checksum = checksumOf(fileNumber, name, description, unitWeight, unitsPerBox, unitsPerPallet, imageKey(image1), imageKey(image2), imageKey(image3));
		setChecksum(checksum);
		return checksum;
	}

	/**
	 * Fills the missing grader information of this instruction and of its images: the graders of the session (or shed)
	 * not holding their current checksums
	 */
	public void getMissingGraderInformation(PackingShed<?> packingShed, PackingSession<?> packingSession)
	{
		findMissingGraders(generateChecksum(), packingShed, packingSession);
		for (Material<?> material : new Material<?>[]{image1, image2, image3})
		{
			if (material != null && material.getImages() != null)
			{
				material.getImages()
				        .findMissingGraders(material.getImages()
				                                    .getChecksum(), packingShed, packingSession);
			}
		}
	}

	private static String imageKey(Material<?> material)
	{
		if (material == null || material.getImages() == null)
		{
			return "";
		}
		return material.getImages()
		               .getImageNumber() + ":" + material.getImages()
		                                                 .getChecksum();
	}
}
