/*
 * Lombok bean for one entry of a shed's session list. Beyond what PackingSessionDTO holds, it
 * carries the season, report name, plan and start dates, whether the session is finalized, and its
 * set-up steps. Its dates are OffsetDateTime, whereas SessionReportDTO uses LocalDateTime.
 */
package za.co.uweassist.web.dto.session;

import java.time.OffsetDateTime;
import java.util.List;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

/** What a packing shed's session list holds about one packing session. */
@Getter
@Setter
public class PackingSessionMetaDataDTO
{
	private UUID packingSessionId;
	private String packingSessionName;
	private String reportName;
	private Integer packingSessionSeason;
	private OffsetDateTime packingSessionPlanningDate;
	private OffsetDateTime packingSessionStartDate;
	private String status;
	private boolean finalized;
	private PackingSessionCompletedStepsDTO steps;
	private ResultsImpl results;
	private List<PackingSessionLineDTO> lines;
}
