/*
 * Pairs a line's name with its stations' report entries, as PackInstructionReportDTO lists them.
 */
package za.co.uweassist.web.dto.reports;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/** One line's station totals. */
@Getter
@Setter
public class SessionLineReportDTO
{
	private String lineName;
	private List<SessionStationReportDTO> stationResults;
}
