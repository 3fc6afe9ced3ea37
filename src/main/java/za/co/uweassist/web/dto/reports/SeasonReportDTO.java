package za.co.uweassist.web.dto.reports;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

/**
 * A season's session reports. Migrated season data keeps each report as its own resource item
 * (sessionReportResourceItems: session id to resource item id); legacy data holds them all in sessionReports.
 */
@Getter
@Setter
public class SeasonReportDTO
{
	private int year;
	private boolean migratedToResourceItems;
	private Map<UUID, UUID> sessionReportResourceItems;
	private List<SessionReportDTO> sessionReports = new ArrayList<>();
}
