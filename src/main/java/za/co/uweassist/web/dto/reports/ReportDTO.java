package za.co.uweassist.web.dto.reports;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * The packout totals of one scope (a session, an instruction, a station, a timesheet or a time bucket):
 * counts, weights and EKW (equivalent kilogram weight) figures, the same figures against barcode, intake
 * and scale, the waste, and the totals per 15-minute bucket.
 */
@Getter
@Setter
public class ReportDTO
{
	private Double count;
	private Double units;
	private Double boxes;
	private Double pallets;
	private Double weight;
	private Double ekwCount;
	private Double ekwEquivalent;
	private Double averageEkw;
	private Double targetEkw;
	private Double packedBonusEkw;
	private Double packedUnderTargetEkw;
	private Double locks;
	private Double wasteCount;
	private Double wasteKg;
	private Double wasteAsEkw;
	private Double wastePercentageVsScale;
	private Double unitsVsBarcode;
	private Double unitsVsIntake;
	private Double unitsVsScale;
	private Double boxesVsBarcode;
	private Double boxesVsIntake;
	private Double boxesVsScale;
	private Double palletsVsBarcode;
	private Double palletsVsIntake;
	private Double palletsVsScale;
	private Double weightVsBarcode;
	private Double weightVsIntake;
	private Double weightVsScale;
	private Double ekwCountVsBarcode;
	private Double ekwCountVsIntake;
	private Double ekwCountVsScale;
	private Double ekwEquivalentVsBarcode;
	private Double ekwEquivalentVsIntake;
	private Double ekwEquivalentVsScale;
	/** The time of the last transaction counted. */
	private LocalDateTime last;
	private List<TimeReportDTO> timed;
}
