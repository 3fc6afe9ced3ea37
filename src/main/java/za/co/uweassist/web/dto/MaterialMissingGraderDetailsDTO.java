package za.co.uweassist.web.dto;

import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

/** A station whose grader lacks a material image, or holds an outdated one. */
@Getter
@Setter
public class MaterialMissingGraderDetailsDTO
{
	private Integer stationNumber;
	private UUID graderId;
	private Integer graderNumber;
	private UUID lineId;
	private String lineName;
	private String status;
	private String note;
}
