/*
 * Carries one orchard block between the pages and the grader server as a Lombok bean, holding
 * where and how it is planted, its cultivar by id and name, and the grader weight, tare and
 * lockout limits for its fruit. missingGraders sits beside a per-station list of graders lacking
 * the block or holding an outdated one.
 */
package za.co.uweassist.web.dto;

import java.util.List;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

/** An orchard block of a farm, with the grader limits that apply to its fruit. */
@Getter
@Setter
public class BlockDTO
{
	private UUID id;
	private String blockNumber;
	private String name;
	private Integer fileNumber;
	private Integer plantYear;
	private Integer year;
	private UUID cultivarId;
	private String cultivarName;
	private String variety;
	private String rootStock;
	private Double betweenRow;
	private Double inRow;
	private Integer totalStocks;
	private Double area;
	private String wateringSystem;
	private String shade;
	private Double berryWeight;
	private Double berrySizeLow;
	private Double berrySizeHigh;
	private Double lowLimit;
	private Double highLimit;
	private Double tareLowLimit;
	private Double tareHighLimit;
	private Double lockoutLowLimit;
	private Integer lockoutDelay;
	private Integer checksum;
	/**
	 * Set apart from missingGraderInformation; nothing in this class keeps the count and the list
	 * in step.
	 */
	private Integer missingGraders;
	private List<InstructionMissingGraderDetailsDTO> missingGraderInformation;
}
