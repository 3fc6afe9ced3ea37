package za.co.uweassist.web.dto;

import lombok.Getter;
import lombok.Setter;

/** A station on a packing session line. */
@Getter
@Setter
public class PackingSessionStationDTO
{
	private Integer stationNumber;
	private Integer graderNumber;
	private String stationShortName;
	private String stationFullName;
}
