package za.co.uweassist.web.dto;

import lombok.Getter;
import lombok.Setter;

/** A grader machine at a station. */
@Getter
@Setter
public class GraderDTO
{
	private Integer graderNumber;
	private Integer stationNumber;
}
