package za.co.uweassist.web.dto.reports;

import java.util.List;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

/** The totals of one pack instruction, and per line. */
@Getter
@Setter
public class PackInstructionReportDTO
{
	private UUID id;
	private String name;
	private String fileNumber;
	private ReportDTO report;
	private List<SessionLineReportDTO> lineReports;
}
