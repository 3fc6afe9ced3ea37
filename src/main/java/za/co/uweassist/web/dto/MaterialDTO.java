package za.co.uweassist.web.dto;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/** A material (packaging image) with its current image file. */
@Getter
@Setter
public class MaterialDTO
{
	private String id;
	private String name;
	private String materialCategoryId;
	private String imageId;
	private String extension;
	private Integer originalFileChecksum;
	private Integer checksum;
	/** The image number on the graders. */
	private Integer file;
	private Integer size;
	private Integer missingGraders;
	private List<MaterialMissingGraderDetailsDTO> missingGraderInformation;
	private boolean deleted;
}
