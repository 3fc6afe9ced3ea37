/*
 * Builds chart rows of intake per station for one packing session of the configured farm and shed.
 * The farm is loaded without a system or token. The session, its timesheets, the shed and a copy
 * of the farm's pack instructions are mapped into a SessionReportDTO. buildRows walks that report
 * down to station results and sums intake under normalised station labels. It then attaches a
 * moving target that grows with shift time, and sorts and trims the rows by mode. A missing id,
 * farm, shed or session, or an invalid session id, gives an empty list.
 */
package za.co.seltavia.web.assist.rest;

import com.google.inject.Inject;

import io.smallrye.mutiny.Uni;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.constraints.NotNull;
import jakarta.ws.rs.DefaultValue;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.MediaType;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.extern.log4j.Log4j2;

import org.hibernate.reactive.mutiny.Mutiny;

import za.co.seltavia.web.server.ReportMappings;
import za.co.uweassist.client.packinstruction.PackInstruction;
import za.co.uweassist.client.packshed.PackingShed;
import za.co.uweassist.config.IUWESystem;
import za.co.uweassist.server.services.IFarmService;
import za.co.uweassist.server.services.IPackingSessionService;
import za.co.uweassist.server.services.IStaffTimesheetService;
import za.co.uweassist.web.dto.reports.SessionReportDTO;
import za.co.uweassist.web.dto.session.PackingSessionBonusStructureDTO;

@Tag(name = "Intake Charts", description = "Intake chart data endpoints")
@Path("rest")
@Produces(MediaType.APPLICATION_JSON)
@Log4j2
public class IntakeChartsRestService implements IUWESystem {

    @Inject
    private Mutiny.SessionFactory sessionFactory;
    @Inject
    private IFarmService<?> farmService;
    @Inject
    private IPackingSessionService<?> packingSessionService;
    @Inject
    private IStaffTimesheetService<?> staffTimesheetService;

    // Chart row for one intake station
    public static final class IntakeRow {
        /**
         * Normalised station label, for example "007" for a name containing 7.
         */
        public String name;
        public double packed;
        /**
         * Set to 0 by buildRows.
         */
        public double bonus;
        public double waste;
        /**
         * Null unless progress is tracked by hour and the base target is positive.
         */
        public Double movingTarget; // optional: session target progress line

        public IntakeRow() {/* json */}
    }

    @Path("/intake-rows")
    @GET
    public Uni<java.util.List<IntakeRow>> getIntakeRows(
        @QueryParam("sessionId") @NotNull String sessionId,
        @QueryParam("mode") String mode,
        @QueryParam("take") @DefaultValue("5") int take,
        @QueryParam("startStation") Integer startStation,
        @QueryParam("endStation") Integer endStation
    ) {
        UUID farmId = getSystemFarmId();
        UUID packingShedId = getSystemPackingShedId();
        if (farmId == null || packingShedId == null) {
            log.warn("System farm or packing shed not configured");
            return Uni.createFrom().item(java.util.List.of());
        }
        // A null mode becomes "top", and any value other than "bottom" or "all" also sorts as top.
        String wantedMode = (mode == null) ? "top" : mode.trim().toLowerCase(java.util.Locale.ROOT);

        return sessionFactory.withSession(session ->
            farmService.getFarm(session, farmId, null, new UUID[0])
                .chain(farm -> {
                    if (farm == null) {
                        log.warn("Could not resolve farm {} for intake rows", farmId);
                        return Uni.createFrom().item(java.util.List.<IntakeRow>of());
                    }
                    PackingShed<?> shed = farm.getPackingShed(packingShedId);
                    if (shed == null) {
                        log.warn("Could not resolve packing shed {} for farm {}", packingShedId, farmId);
                        return Uni.createFrom().item(java.util.List.<IntakeRow>of());
                    }
                    // Copied so the report mapping gets its own list rather than the farm's
                    // collection.
                    java.util.List<PackInstruction> basePackInstructions = new java.util.ArrayList<>(farm.getAllPackInstructions());

                    java.util.UUID sid;
                    // The session id is parsed only after the farm and shed resolve; a bad id
                    // gives an empty list.
                    try { sid = java.util.UUID.fromString(sessionId); }
                    catch (Exception einvalid) {
                        log.warn("Invalid sessionId provided: {}", sessionId);
                        return Uni.createFrom().item(java.util.List.<IntakeRow>of());
                    }

                    return buildSessionReport(session, sid, shed, basePackInstructions)
                        .onItem().transform(sr -> sr == null ? java.util.List.<IntakeRow>of() : buildRows(sr, wantedMode, take, startStation, endStation));
                })
        );
    }

    private Uni<SessionReportDTO> buildSessionReport(Mutiny.Session session,
                                                     UUID packingSessionId,
                                                     PackingShed<?> shed,
                                                     java.util.List<PackInstruction> basePackInstructions) {
        // A missing session emits a null item, which getIntakeRows turns into an empty list. Null
        // timesheets are replaced by an empty list before mapping.
        return packingSessionService.getSession(session, packingSessionId)
            .chain(packingSession -> {
                if (packingSession == null) {
                    log.warn("Could not find packing session {}", packingSessionId);
                    return Uni.<SessionReportDTO>createFrom().nullItem();
                }
                return staffTimesheetService.toTimesheets(session, packingSessionId)
                    .onItem().ifNull().continueWith(Collections.emptyList())
                    .onItem().transform(timesheets -> ReportMappings.INSTANCE.toSessionReportDTO(
                        packingSession,
                        packingSessionId,
                        timesheets,
                        shed,
                        new java.util.ArrayList<>(basePackInstructions)
                    ));
            });
    }

    private java.util.List<IntakeRow> buildRows(SessionReportDTO session, String mode, int take, Integer startStation, Integer endStation) {
        if (session == null) return java.util.List.of();
        PackingSessionBonusStructureDTO cfg = session.getConfig();
        // A null config gives a target of 0, and a negative target is clamped to 0.
        double baseTarget = cfg != null && cfg.getNumberOfUnitsOfTargetReachEKW() != null ? Math.max(0, cfg.getNumberOfUnitsOfTargetReachEKW()) : 0;
        boolean trackByHour = cfg != null && Boolean.TRUE.equals(cfg.getTrackProgressByHour());
        double shiftDuration = cfg != null && cfg.getShiftDuration() != null ? cfg.getShiftDuration() : 0.0;

        // Compute moving target once per request
        double movingRatio = 1.0;
        try {
            // The ratio is elapsed time over shift length, clamped to 0..1. For example, an 8-hour
            // shift gives 28,800,000 ms; started 2 hours ago, the ratio is 0.25, so a target of
            // 1000 becomes a moving target of 250. Before the start it is 0; after the shift it is
            // 1.
            if (trackByHour && shiftDuration > 0 && session.getSessionStartTime() != null) {
                LocalDateTime start = session.getSessionStartTime();
                long elapsedMs = java.time.Duration.between(start, LocalDateTime.now()).toMillis();
                long totalMs = Math.round(shiftDuration * 3600_000);
                if (totalMs > 0) {
                    movingRatio = Math.min(Math.max((double) elapsedMs / (double) totalMs, 0.0), 1.0);
                }
            }
        } catch (Throwable ignored) {}
        // A final copy is needed for use inside the row lambda.
        final double movingRatioFinal = movingRatio;

        // Aggregate intake per station so each station yields one row
        Map<String, Double> intakeByStation = new HashMap<>();

        java.util.List<za.co.uweassist.web.dto.reports.ScaleOrBarcodeDTO> groups = session.getScaleOrBarcode();
        if (groups != null) {
            for (var g : groups) {
                if (g == null || g.getPerInstructionReports() == null) continue;
                for (var pir : g.getPerInstructionReports()) {
                    if (pir == null || pir.getLineReports() == null) continue;
                    for (var lr : pir.getLineReports()) {
                        if (lr == null || lr.getStationResults() == null) continue;
                        for (var ss : lr.getStationResults()) {
                            if (ss == null) continue;
                            // Intake only when isIntake() is true
                            if (!ss.isIntake()) continue;
                            // Labels are normalised before filtering and merging; blank names all
                            // group under "".
                            String label = safeStationLabel(ss.getStationName());
                            if (!stationInRange(label, startStation, endStation)) continue;
                            var r = ss.getStationResults();
                            if (r == null) continue;
                            // The EKW equivalent is preferred; a null, zero or negative value
                            // falls back to weight.
                            double value = safe(r.getEkwEquivalent());
                            if (value <= 0) value = safe(r.getWeight());
                            // Summing by label merges stations whose names normalise alike, such
                            // as "Station 7" and "7", which both become "007".
                            intakeByStation.merge(label, value, Double::sum);
                        }
                    }
                }
            }
        }

        // Build rows and attach movingTarget
        java.util.List<IntakeRow> rows = intakeByStation.entrySet().stream()
            .map(e -> {
                IntakeRow row = new IntakeRow();
                row.name = e.getKey();
                row.packed = round2(e.getValue());
                row.bonus = 0.0d;
                row.waste = 0.0d;
                // Every row gets the same moving target, because the target and ratio are per
                // session.
                double t = baseTarget;
                Double moving = (trackByHour && t > 0) ? (t * movingRatioFinal) : null;
                row.movingTarget = moving != null ? round2(moving) : null;
                return row;
            })
            .collect(Collectors.toList());

        // sort and take after aggregation
        Comparator<IntakeRow> byTotal = Comparator.comparingDouble(r -> r.packed);
        // The bottom mode sorts ascending by packed and the top mode descending, with ties broken
        // by name ascending. The all mode sorts by station key and is not trimmed.
        if ("bottom".equals(mode)) {
            rows.sort(byTotal.thenComparing(r -> r.name));
            // Trimming is done after sorting, over the aggregated rows.
            if (take > 0 && rows.size() > take) rows = rows.subList(0, take);
        } else if ("all".equals(mode)) {
            rows.sort(Comparator.comparing((IntakeRow r) -> stationSortKey(r.name)));
        } else { // top
            rows.sort(byTotal.reversed().thenComparing(r -> r.name));
            if (take > 0 && rows.size() > take) rows = rows.subList(0, take);
        }
        return rows;
    }

    /**
     * Bounds are inclusive, and a missing bound is open. With start 5 and end 10, "012" is
     * dropped; a label with no digits always passes.
     */
    private static boolean stationInRange(String label, Integer start, Integer end) {
        if (start == null && end == null) return true;
        try {
            int num = tryParseStationNumber(label);
            if (num < 0) return true; // if cannot parse, do not filter
            int s = start == null ? Integer.MIN_VALUE : start;
            int e = end == null ? Integer.MAX_VALUE : end;
            return num >= s && num <= e;
        } catch (Throwable ignored) {
            return true;
        }
    }

    /**
     * Only the first run of one to three digits counts: "Intake 7" becomes "007" and "Station
     * 1234" becomes "123". A name without digits is kept as is.
     */
    private static String safeStationLabel(String raw) {
        if (raw == null || raw.isBlank()) return "";
        int n = tryParseStationNumber(raw);
        if (n >= 0) return String.format(java.util.Locale.ROOT, "%03d", n);
        return raw;
    }

    /**
     * The regex finds the first run of one to three digits. The whole-string parse is reached only
     * when no digit exists, so it throws and -1 is returned.
     */
    private static int tryParseStationNumber(String s) {
        try {
            String str = (s == null) ? "" : s.trim();
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d{1,3})").matcher(str);
            if (m.find()) return Integer.parseInt(m.group(1));
            return Integer.parseInt(str);
        } catch (Exception ignore) {
            return -1;
        }
    }

    /**
     * Zero-padding makes numeric labels sort in numeric order as strings; names without digits
     * sort by their raw text.
     */
    private static String stationSortKey(String name) {
        int n = tryParseStationNumber(name);
        if (n >= 0) return String.format(java.util.Locale.ROOT, "%03d", n);
        return name == null ? "" : name;
    }

    private static double safe(Double v) { return v == null ? 0.0 : v; }
    /**
     * Rounds half up to two decimals: 3.14159 becomes 314.159, which rounds to 314 and gives 3.14.
     */
    private static double round2(double v) { return Math.round(v * 100.0) / 100.0; }
}
