/*
 * Lombok bean for a pack instruction; it shares the weight, tare and lockout limit fields with
 * BlockDTO and holds up to three MaterialDTO images as separate references, any of which is null
 * when not set.
 */
package za.co.uweassist.web.dto;

import java.util.List;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

/** A pack instruction: what the graders pack, its limits and up to three material images. */
@Getter
@Setter
public class PackInstructionDTO
{
	private UUID id;
	private String name;
	private String description;
	/**
	 * Kept as a String here, while BlockDTO holds its fileNumber as an Integer.
	 */
	private String fileNumber;
	private Double unitWeight;
	private Integer unitsPerBox;
	private Integer unitsPerPallet;
	private Double berryWeight;
	private Double lowLimit;
	private Double highLimit;
	private Double tareLowLimit;
	private Double lockoutLowLimit;
	private Integer lockoutDelay;
	private Integer boxCountWarning;
	private Integer boxCountReached;
	private Double tokenRating;
	private Double centsBonusPerStaffMember;
	private MaterialDTO image1;
	private MaterialDTO image2;
	private MaterialDTO image3;
	private Integer checksum;
	private Integer missingGraders;
	private List<InstructionMissingGraderDetailsDTO> missingGraderInformation;
}
