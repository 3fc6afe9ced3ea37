package za.co.seltavia.web.assist.rest;

import com.google.inject.Inject;

import io.smallrye.mutiny.Uni;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.constraints.NotNull;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.MediaType;

import java.time.OffsetDateTime;
import java.util.UUID;

import lombok.Generated;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.reactive.mutiny.Mutiny;

import za.co.uweassist.config.IUWESystem;
import za.co.uweassist.server.services.ISessionMetaDataService;
import za.co.uweassist.web.dto.session.PackingSessionCompletedStepsDTO;
import za.co.uweassist.web.dto.session.PackingSessionMetaDataDTO;

/**
 * Exposes REST endpoints to fetch compact session information.
 *
 * <p>
 * Endpoints: GET /rest/session-info?sessionId=UUID and GET /rest/current-session-info
 *
 * <p>
 * Response JSON shape:
 * {
 *   id: string,
 *   name: string,
 *   startDateIso: string,
 *   startEpochMs: number,
 *   status: string,
 *   sessionStatus: string,
 *   session: {
 *     status: string,
 *     reportName: string,
 *     packingSessionName: string,
 *     steps: {
 *       doneLines: boolean,
 *       doneGroups: boolean,
 *       donePackshed: boolean
 *     },
 *     results: {
 *       weighedEkwCount: number,
 *       scannedEkwCount: number,
 *       target: number,
 *       weightPercentageScale: number,
 *       weightPercentageBarcode: number,
 *       totalWeighedWeight: number,
 *       totalScannedWeight: number,
 *       totalWasteWeight: number
 *     }
 *   }
 * }
 *
 * Only session metadata of the system's current packing shed is looked up.
 */
@Path("rest")
@Produces(MediaType.APPLICATION_JSON)
@Tag(name = "Session Info", description = "Packing session metadata and status")
public class SessionInfoRestService implements IUWESystem {

        private static final Logger log = LogManager.getLogger(SessionInfoRestService.class);

	@Inject
	private Mutiny.SessionFactory sessionFactory;

	@Inject
	private ISessionMetaDataService sessionMetaDataService;

	/**
	 * Flat DTO with the top-level session summary fields.
	 */
	public static class SessionInfoDTO {

		public String id; // UUID as string

		public String name; // packing session name

		public String startDateIso; // ISO-8601 string of start date

		public long startEpochMs; // epoch millis of start date

		public String status; // flat status

		public String sessionStatus; // same as status

		@Generated
		public String getId() {
			return id;
		}

		@Generated
		public String getName() {
			return name;
		}

		@Generated
		public String getStartDateIso() {
			return startDateIso;
		}

		@Generated
		public long getStartEpochMs() {
			return startEpochMs;
		}

		@Generated
		public String getStatus() {
			return status;
		}

		@Generated
		public String getSessionStatus() {
			return sessionStatus;
		}

		@Generated
		public void setId(String id) {
			this.id = id;
		}

		@Generated
		public void setName(String name) {
			this.name = name;
		}

		@Generated
		public void setStartDateIso(String startDateIso) {
			this.startDateIso = startDateIso;
		}

		@Generated
		public void setStartEpochMs(long startEpochMs) {
			this.startEpochMs = startEpochMs;
		}

		@Generated
		public void setStatus(String status) {
			this.status = status;
		}

		@Generated
		public void setSessionStatus(String sessionStatus) {
			this.sessionStatus = sessionStatus;
		}
	}

	/**
	 * Inner DTO for completed steps information.
	 */
	public static class StepsDTO {

		public boolean doneLines;

		public boolean doneGroups;

		public boolean donePackshed;

		@Generated
		public boolean isDoneLines() {
			return doneLines;
		}

		@Generated
		public boolean isDoneGroups() {
			return doneGroups;
		}

		@Generated
		public boolean isDonePackshed() {
			return donePackshed;
		}

		@Generated
		public void setDoneLines(boolean doneLines) {
			this.doneLines = doneLines;
		}

		@Generated
		public void setDoneGroups(boolean doneGroups) {
			this.doneGroups = doneGroups;
		}

		@Generated
		public void setDonePackshed(boolean donePackshed) {
			this.donePackshed = donePackshed;
		}
	}

	/**
	 * Inner DTO mapping the generic ResultsDTO to primitive doubles.
	 */
	public static class ResultsDTO {

		public double weighedEkwCount;

		public double scannedEkwCount;

		public double target;

		public double weightPercentageScale;

		public double weightPercentageBarcode;

		public double totalWeighedWeight;

		public double totalScannedWeight;

		public double totalWasteWeight;

		@Generated
		public double getWeighedEkwCount() {
			return weighedEkwCount;
		}

		@Generated
		public double getScannedEkwCount() {
			return scannedEkwCount;
		}

		@Generated
		public double getTarget() {
			return target;
		}

		@Generated
		public double getWeightPercentageScale() {
			return weightPercentageScale;
		}

		@Generated
		public double getWeightPercentageBarcode() {
			return weightPercentageBarcode;
		}

		@Generated
		public double getTotalWeighedWeight() {
			return totalWeighedWeight;
		}

		@Generated
		public double getTotalScannedWeight() {
			return totalScannedWeight;
		}

		@Generated
		public double getTotalWasteWeight() {
			return totalWasteWeight;
		}

		@Generated
		public void setWeighedEkwCount(double weighedEkwCount) {
			this.weighedEkwCount = weighedEkwCount;
		}

		@Generated
		public void setScannedEkwCount(double scannedEkwCount) {
			this.scannedEkwCount = scannedEkwCount;
		}

		@Generated
		public void setTarget(double target) {
			this.target = target;
		}

		@Generated
		public void setWeightPercentageScale(double weightPercentageScale) {
			this.weightPercentageScale = weightPercentageScale;
		}

		@Generated
		public void setWeightPercentageBarcode(double weightPercentageBarcode) {
			this.weightPercentageBarcode = weightPercentageBarcode;
		}

		@Generated
		public void setTotalWeighedWeight(double totalWeighedWeight) {
			this.totalWeighedWeight = totalWeighedWeight;
		}

		@Generated
		public void setTotalScannedWeight(double totalScannedWeight) {
			this.totalScannedWeight = totalScannedWeight;
		}

		@Generated
		public void setTotalWasteWeight(double totalWasteWeight) {
			this.totalWasteWeight = totalWasteWeight;
		}
	}

	/**
	 * Inner DTO grouping session details: steps progress and results.
	 */
	public static class SessionDTO {

		public String reportName;

		public String packingSessionName;

		public String status;

		public StepsDTO steps = new StepsDTO();

		public ResultsDTO results = new ResultsDTO();

		@Generated
		public String getReportName() {
			return reportName;
		}

		@Generated
		public String getPackingSessionName() {
			return packingSessionName;
		}

		@Generated
		public String getStatus() {
			return status;
		}

		@Generated
		public StepsDTO getSteps() {
			return steps;
		}

		@Generated
		public ResultsDTO getResults() {
			return results;
		}

		@Generated
		public void setReportName(String reportName) {
			this.reportName = reportName;
		}

		@Generated
		public void setPackingSessionName(String packingSessionName) {
			this.packingSessionName = packingSessionName;
		}

		@Generated
		public void setStatus(String status) {
			this.status = status;
		}

		@Generated
		public void setSteps(StepsDTO steps) {
			this.steps = steps;
		}

		@Generated
		public void setResults(ResultsDTO results) {
			this.results = results;
		}
	}

	/**
	 * The complete response JSON model.
	 */
	public static class SessionInfoResponse {

		// Flat fields
		public String id;

		public String name;

		public String startDateIso;

		public long startEpochMs;

		public String status; // flat

		public String sessionStatus; // flat

		// Nested structure
		public SessionDTO session = new SessionDTO();

		@Generated
		public String getId() {
			return id;
		}

		@Generated
		public String getName() {
			return name;
		}

		@Generated
		public String getStartDateIso() {
			return startDateIso;
		}

		@Generated
		public long getStartEpochMs() {
			return startEpochMs;
		}

		@Generated
		public String getStatus() {
			return status;
		}

		@Generated
		public String getSessionStatus() {
			return sessionStatus;
		}

		@Generated
		public SessionDTO getSession() {
			return session;
		}

		@Generated
		public void setId(String id) {
			this.id = id;
		}

		@Generated
		public void setName(String name) {
			this.name = name;
		}

		@Generated
		public void setStartDateIso(String startDateIso) {
			this.startDateIso = startDateIso;
		}

		@Generated
		public void setStartEpochMs(long startEpochMs) {
			this.startEpochMs = startEpochMs;
		}

		@Generated
		public void setStatus(String status) {
			this.status = status;
		}

		@Generated
		public void setSessionStatus(String sessionStatus) {
			this.sessionStatus = sessionStatus;
		}

		@Generated
		public void setSession(SessionDTO session) {
			this.session = session;
		}
	}

	@GET
        @Path("session-info")
        public Uni<SessionInfoResponse> getSessionInfo(@QueryParam("sessionId") @NotNull String sessionId) {
                // Parse the UUID safely
                UUID sid;
                try {
                        sid = UUID.fromString(sessionId);
                } catch (Exception e) {
                        log.warn("Invalid sessionId provided to session-info: {}", sessionId);
                        return Uni.createFrom().item(empty(sessionId));
                }
                return buildSessionInfoResponse(sid);
        }

        @GET
        @Path("current-session-info")
        public Uni<SessionInfoResponse> getCurrentSessionInfo() {
                UUID currentSessionId = getSystemPackingSessionId();
                if (currentSessionId == null) {
                        log.warn("No current system session available");
                        return Uni.createFrom().item(empty(null));
                }
                return buildSessionInfoResponse(currentSessionId);
        }

        private Uni<SessionInfoResponse> buildSessionInfoResponse(UUID sid) {
                String sessionIdStr = sid.toString();
                return sessionFactory.withSession(session ->
                                sessionMetaDataService.getPackingShedSessionMetaData(session, getSystemPackingShedId())
                        .onItem().transform(list -> {
                                if (list == null)
                                        return empty(sessionIdStr);
                                    PackingSessionMetaDataDTO md = list.stream()
                                                .filter(m -> m != null && m.getPackingSessionId() != null && m.getPackingSessionId().toString().equalsIgnoreCase(sessionIdStr))
                                                .findFirst()
                                                .orElse(null);
                                if (md == null)
                                        return empty(sessionIdStr);

                                SessionInfoResponse dto = new SessionInfoResponse();
                                // Id
                                dto.id = md.getPackingSessionId() == null ? sid.toString() : md.getPackingSessionId().toString();
                                // Flat fields
                                dto.name = nullToEmpty(md.getPackingSessionName());
                                // Start date value selection
                                OffsetDateTime sd = md.getPackingSessionStartDate() != null ? md.getPackingSessionStartDate() : md.getPackingSessionPlanningDate();
                                if (sd != null) {
                                    dto.startDateIso = sd.toString();
                                    try {
                                            dto.startEpochMs = sd.toInstant().toEpochMilli();
                                        } catch (Throwable t) {
                                            dto.startEpochMs = 0L;
                                        }
                                } else {
                                    dto.startDateIso = "";
                                    dto.startEpochMs = 0L;
                                }

                                // Status mapping
                                String statusFull = nullToEmpty(md.getStatus());
                                String statusFlat = statusFull.replace("PackingSession", "");
                                dto.status = statusFlat;
                                dto.sessionStatus = statusFlat;

                                // Nested session fields
                                dto.session.status = statusFull; // keep full status preserved
                                dto.session.reportName = nullToEmpty(md.getReportName());
                                if (dto.session.reportName.isEmpty()) {
                                    // fallback to session name if report name missing
                                    dto.session.reportName = nullToEmpty(md.getPackingSessionName());
                                }
                                dto.session.packingSessionName = nullToEmpty(md.getPackingSessionName());

                                // Steps - copy if available
                                PackingSessionCompletedStepsDTO steps = md.getSteps();
                                if (steps != null) {
                                        dto.session.steps.doneLines = steps.isDoneLines();
                                        dto.session.steps.doneGroups = steps.isDoneGroups();
                                        dto.session.steps.donePackshed = steps.isDonePackshed();
                                } else {
                                        dto.session.steps.doneLines = false;
                                        dto.session.steps.doneGroups = false;
                                        dto.session.steps.donePackshed = false;
                                }

                                // Results - copy if available
                                za.co.uweassist.web.dto.session.ResultsDTO<?> r = md.getResults();
                                if (r != null) {
                                        dto.session.results.weighedEkwCount = safeDouble(r.getWeighedEkwCount());
                                        dto.session.results.scannedEkwCount = safeDouble(r.getScannedEkwCount());
                                        dto.session.results.target = safeDouble(r.getTarget());
                                        dto.session.results.weightPercentageScale = safeDouble(r.getWeightPercentageScale());
                                        dto.session.results.weightPercentageBarcode = safeDouble(r.getWeightPercentageBarcode());
                                        dto.session.results.totalWeighedWeight = safeDouble(r.getTotalWeighedWeight());
                                        dto.session.results.totalScannedWeight = safeDouble(r.getTotalScannedWeight());
                                        dto.session.results.totalWasteWeight = safeDouble(r.getTotalWasteWeight());
                                }

                                return dto;
                        })
                );
        }

	private static SessionInfoResponse empty(String sessionId) {
		SessionInfoResponse dto = new SessionInfoResponse();
		dto.id = sessionId == null ? "" : sessionId;
		dto.name = "";
		dto.startDateIso = "";
		dto.startEpochMs = 0L;
		dto.status = "";
		dto.sessionStatus = "";
		dto.session = new SessionDTO();
		dto.session.status = "";
		dto.session.reportName = "";
		dto.session.packingSessionName = "";
		return dto;
	}

	private static double safeDouble(Number n) {
		return n == null ? 0d : n.doubleValue();
	}

	private static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}
}
