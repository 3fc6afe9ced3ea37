package za.co.uweassist.web.dto.reports;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/** A session's totals counted by scale or by barcode (id names which), and per pack instruction. */
@Getter
@Setter
public class ScaleOrBarcodeDTO
{
	private String id;
	private ReportDTO sessionReport;
	private List<PackInstructionReportDTO> perInstructionReports;
}
