package za.co.uweassist.web.dto.reports;

import java.time.LocalDateTime;

import lombok.Getter;
import lombok.Setter;

/** The totals of one time bucket. */
@Getter
@Setter
public class TimeReportDTO
{
	private LocalDateTime date;
	private ReportDTO timeResult;
}
