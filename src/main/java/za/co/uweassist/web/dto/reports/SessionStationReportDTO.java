package za.co.uweassist.web.dto.reports;

import java.util.List;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

/** One station's totals on a line; intake stations weigh or scan the incoming fruit. */
@Getter
@Setter
public class SessionStationReportDTO
{
	private String stationName;
	private boolean intake;
	private ReportDTO stationResults;
	private List<StaffResult> sessionStaffResults;

	/** A staff member's results at the station, per timesheet entry. */
	@Getter
	@Setter
	public static class StaffResult
	{
		private Integer staffNumber;
		private String staffName;
		private List<TimesheetEntry> timesheetEntries;
	}

	@Getter
	@Setter
	public static class TimesheetEntry
	{
		private UUID id;
		private ReportDTO results;
	}
}
