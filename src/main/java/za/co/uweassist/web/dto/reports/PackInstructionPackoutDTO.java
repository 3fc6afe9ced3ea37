package za.co.uweassist.web.dto.reports;

import lombok.Getter;
import lombok.Setter;

/** One pack instruction's packout at a station, as the packout tables show it. */
@Getter
@Setter
public class PackInstructionPackoutDTO
{
	private String packInstructionName;
	private String lineName;
	private Integer stationNumber;
	private Double count;
	private Double boxes;
	private Double pallets;
	private Double ekwCount;
	private Double weight;
	private Double ekwEquivalent;
	private Double wasteKg;
	private Double wastePercentageVsScale;
	private Double targetEkw;
}
