package za.co.uweassist.web.dto;

import java.time.LocalDateTime;

import lombok.Getter;
import lombok.Setter;

/** One station's weighed totals in a session, as the station details tables show them. */
@Getter
@Setter
public class StationDetailsDTO
{
	private String lineName;
	private String stationName;
	private Integer stationNumber;
	private Integer staffCountAtStation;
	private Double totalWeighedCount;
	private Double weighedBoxes;
	private Double weighedPallets;
	private Double totalWeighedWeight;
	private Double weighedEkwCount;
	private Double weighedEkwEquivalent;
	private Double totalWasteCount;
	private Double totalWasteWeight;
	private Double wastePercentageScale;
	private LocalDateTime timeOfLastWeighedTransaction;
}
