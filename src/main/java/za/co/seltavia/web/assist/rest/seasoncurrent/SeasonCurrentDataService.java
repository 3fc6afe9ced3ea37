/*
 * Builds chart series and table rows for the system farm's packing shed, limited to the sessions
 * the caller selects. Most public compute methods go through fetchSelectedSeasonReport, which
 * loads the farm, its shed, the shed's session metadata and its season report, keeps only sessions
 * that are both selected and present in the metadata, and passes the result to a Mutiny transform
 * that aggregates the INTAKE, BARCODE and SCALE groups located by findGroup. Timestamps are folded
 * into 15-minute string keys by bucket15 or into a 96-slot time-of-day array, and numeric reads
 * pass through nz so that missing or non-finite values count as zero. computeIntakeByBlock instead
 * loads packing sessions directly and names blocks through lookup maps built from the farm and
 * each session's stations, while computeReportBuilder returns a fixed empty page without any
 * lookup. Apart from its injected services the class keeps no state between calls.
 */
package za.co.seltavia.web.assist.rest.seasoncurrent;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import io.smallrye.mutiny.Uni;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.extern.log4j.Log4j2;

import org.hibernate.reactive.mutiny.Mutiny;

import za.co.seltavia.web.assist.rest.seasoncurrent.dto.HeatmapDTO;
import za.co.seltavia.web.assist.rest.seasoncurrent.dto.InstructionsPieDTO;
import za.co.seltavia.web.assist.rest.seasoncurrent.dto.IntakeBlocksPieDTO;
import za.co.seltavia.web.assist.rest.seasoncurrent.dto.IntakeVsBarcodeDTO;
import za.co.seltavia.web.assist.rest.seasoncurrent.dto.LineRadialDTO;
import za.co.seltavia.web.assist.rest.seasoncurrent.dto.ReportBuilderPageDTO;
import za.co.seltavia.web.assist.rest.seasoncurrent.dto.StationsAvgEkwDTO;
import za.co.seltavia.web.assist.rest.seasoncurrent.dto.StationsOverTimeDTO;
import za.co.seltavia.web.assist.rest.seasoncurrent.dto.TablesDTO;
import za.co.seltavia.web.assist.rest.seasoncurrent.dto.TimeRadialDTO;
import za.co.uweassist.client.graders.Station;
import za.co.uweassist.client.packinstruction.Block;
import za.co.uweassist.client.packinstruction.BlockGroup;
import za.co.uweassist.client.packinstruction.PackInstruction;
import za.co.uweassist.client.session.PackingSession;
import za.co.uweassist.client.session.SessionLine;
import za.co.uweassist.client.session.totals.BarcodeTotalsType;
import za.co.uweassist.client.session.totals.ScaleTotalsType;
import za.co.uweassist.config.IUWESystem;
import za.co.uweassist.server.services.IFarmService;
import za.co.uweassist.server.services.IPackingSessionService;
import za.co.uweassist.server.services.ISeasonDataService;
import za.co.uweassist.server.services.ISessionMetaDataService;
import za.co.uweassist.web.dto.reports.PackInstructionReportDTO;
import za.co.uweassist.web.dto.reports.ReportDTO;
import za.co.uweassist.web.dto.reports.ScaleOrBarcodeDTO;
import za.co.uweassist.web.dto.reports.SeasonReportDTO;
import za.co.uweassist.web.dto.reports.SessionLineReportDTO;
import za.co.uweassist.web.dto.reports.SessionReportDTO;
import za.co.uweassist.web.dto.reports.SessionStationReportDTO;
import za.co.uweassist.web.dto.reports.TimeReportDTO;
import za.co.uweassist.web.dto.session.PackingSessionMetaDataDTO;

/**
 * Singleton service whose only fields are the four injected collaborators, so each compute method
 * builds its own maps and lists per call and concurrent requests do not share aggregation state.
 */
@Log4j2
@Singleton
public class SeasonCurrentDataService implements IUWESystem {

    /**
     * Loads the system farm, both in fetchSelectedSeasonReport (to reach the packing shed) and in
     * computeIntakeByBlock (to read block and pack instruction definitions).
     */
    @Inject
    private IFarmService<?> farmService;

    /**
     * Provides the shed's season report and, for seasons migrated to resource items, loads the
     * individual session reports by their resource item IDs.
     */
    @Inject
    private ISeasonDataService seasonDataService;

    /**
     * Used only by computeIntakeByBlock, which loads each selected packing session in full to read
     * its intake stations.
     */
    @Inject
    private IPackingSessionService<?> packingSessionService;

    /**
     * Supplies the shed's session metadata; the session IDs found there act as an allow list that
     * is intersected with the caller's selection.
     */
    @Inject
    private ISessionMetaDataService sessionMetaDataService;

    /**
     * Parses the caller's session ID strings into UUIDs, keeping first-seen order and dropping
     * duplicates. Null, blank and malformed entries are skipped silently, so the input [" id1 ",
     * "bad", "", "id1"] produces a set containing just id1. The result is always a new mutable
     * set, because filterSeasonByMetadata calls retainAll on it.
     */
    private java.util.Set<java.util.UUID> toUUIDs(List<String> ids) {
        // A fresh set is returned here instead of an immutable empty one, since callers may mutate
        // the result.
        if (ids == null || ids.isEmpty()) return new java.util.LinkedHashSet<>();
        java.util.Set<java.util.UUID> out = new java.util.LinkedHashSet<>();
        for (String s : ids) {
            try {
                // Trimming first lets IDs with surrounding whitespace parse. UUID.fromString
                // throws on a malformed value, and the empty catch drops that entry without
                // failing the request.
                if (s != null && !s.isBlank()) out.add(java.util.UUID.fromString(s.trim()));
            } catch (Throwable ignore) {}
        }
        // An input whose entries are all invalid gives an empty set, which downstream code treats
        // as "nothing selected".
        return out;
    }

    /**
     * Fetch the current season report of the system farm's packing shed, filtered to the
     * selected session IDs that also have session metadata.
     */
    private io.smallrye.mutiny.Uni<SeasonReportDTO> fetchSelectedSeasonReport(org.hibernate.reactive.mutiny.Mutiny.Session session, List<String> sessionIds) {
        // Resolve system farm/shed
        java.util.UUID farmId = this.getSystemFarmId();
        // Both IDs come from the system configuration, not from the request, so every call reports
        // on the same farm and shed.
        java.util.UUID shedId = this.getSystemPackingShedId();
        // When the configuration is missing, the result is a newly constructed report rather than
        // a failed Uni, so callers receive a value and not an error.
        if (farmId == null || shedId == null) {
            log.warn("System farm or packing shed not configured");
            return Uni.createFrom().item(new SeasonReportDTO());
        }
        // Get farm and season
        return farmService.getFarm(session, farmId, null).onItem()
                .transform(farm -> (farm == null) ? null : farm.getPackingShed(shedId))
                .flatMap(shed -> {
                    // A null farm was already mapped to a null shed in the transform above, so
                    // this one check covers both a missing farm and a missing shed.
                    if (shed == null) {
                        log.warn("Could not resolve packing shed {} for farm {}", shedId, farmId);
                        return Uni.createFrom().item(new SeasonReportDTO());
                    }
                    // Get metadata for filtering
                    return sessionMetaDataService.getPackingShedSessionMetaData(session, shed)
                            .onItem().ifNull().continueWith(java.util.List::of)
                            .flatMap(metaList -> {
                                // Collects the session IDs that have metadata. Null entries and
                                // entries without an ID are skipped, and a null list was replaced
                                // by List.of() above, so a shed without metadata yields an empty
                                // set and every selection then filters down to nothing.
                                java.util.Set<java.util.UUID> metaIds = new java.util.LinkedHashSet<>();
                                for (PackingSessionMetaDataDTO m : metaList) {
                                    if (m != null && m.getPackingSessionId() != null) metaIds.add(m.getPackingSessionId());
                                }
                                // Get current season data
                                return seasonDataService.getSeasonData(session, shed)
                                        .onItem().ifNull().continueWith(new SeasonReportDTO())
                                        .flatMap(season -> filterSeasonByMetadata(session, season, sessionIds, metaIds));
                            });
                });
    }

    /**
     * Filter season report by selected session IDs and metadata IDs.
     */
    private Uni<SeasonReportDTO> filterSeasonByMetadata(
            Mutiny.Session session,
            SeasonReportDTO season, 
            List<String> sessionIds,
            Set<UUID> metaIds) {
        
        // A season that is missing is treated as one with no sessions, so the empty-result
        // branches below still return a report carrying a year.
        if (season == null) season = new SeasonReportDTO();
        // The selection is cut down to the IDs that have metadata. For example, selected {A, B, C}
        // with metadata for {B, C, D} leaves {B, C}, and D is never reported because nobody asked
        // for it.
        java.util.Set<java.util.UUID> wanted = toUUIDs(sessionIds);
        wanted.retainAll(metaIds);
        // Migrated/resource-items season
        if (season.isMigratedToResourceItems()) {
            // In a migrated season the sessions are not embedded. This map links each session ID
            // (the key, checked against the selection) to the resource item ID that
            // getSessionReports loads.
            var mapping = season.getSessionReportResourceItems();
            // Any of these empty cases returns the season's year with an empty report list,
            // without querying the database.
            if (mapping == null || mapping.isEmpty() || wanted.isEmpty()) {
                // Nothing selected: return an empty SeasonReportDTO
                SeasonReportDTO out = new SeasonReportDTO();
                out.setYear(season.getYear());
                out.setSessionReports(new java.util.ArrayList<>());
                return Uni.createFrom().item(out);
            }
            // Resource item IDs are gathered in the map's iteration order, not in selection order,
            // so the reports may come back in a different order than the caller listed the
            // sessions.
            java.util.List<java.util.UUID> riIds = mapping.entrySet().stream()
                .filter(e -> wanted.contains(e.getKey()))
                .map(Map.Entry::getValue)
                .collect(Collectors.toList());
            // season is reassigned above and so cannot be captured by the lambda below; the year
            // is copied into an effectively final local for that reason.
            int year = season.getYear();
            // The loaded list is used as the report list unchanged, so any filtering or ordering
            // it needs happens inside getSessionReports.
            return seasonDataService.getSessionReports(session, riIds)
                .map(reports -> {
                    SeasonReportDTO out = new SeasonReportDTO();
                    out.setYear(year);
                    out.setSessionReports(reports);
                    return out;
                });
        }
        // Traditional: filter in-memory list
        if (season.getSessionReports() == null || season.getSessionReports().isEmpty() || wanted.isEmpty()) {
            // An unmigrated season with no embedded reports, or with no wanted IDs, gives the same
            // empty shape as the migrated branch.
            SeasonReportDTO out = new SeasonReportDTO();
            out.setYear(season.getYear());
            out.setSessionReports(new java.util.ArrayList<>());
            return Uni.createFrom().item(out);
        }
        // Keeps the reports whose ID is in the intersected selection, in the season's own order.
        // Null reports and reports without an ID are dropped.
        java.util.List<SessionReportDTO> filtered = season.getSessionReports().stream()
            .filter(r -> r != null && r.getId() != null && wanted.contains(r.getId()))
            .collect(Collectors.toList());
        // A new report is returned so the season object loaded from the service is left
        // unmodified.
        SeasonReportDTO out = new SeasonReportDTO();
        out.setYear(season.getYear());
        out.setSessionReports(filtered);
        return Uni.createFrom().item(out);
    }

    /**
     * Formats a LocalDateTime as an ISO string with a UTC offset. atOffset attaches the offset
     * without shifting the clock, so 09:37:42.7 becomes "…T09:37:42Z". When seconds are zero,
     * OffsetDateTime.toString leaves them out, giving "…T09:30Z".
     */
    private static String iso(LocalDateTime dt) {
        if (dt == null) return null;
        return dt.atOffset(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS).toString();
    }

    /**
     * Floors a timestamp to the start of its quarter hour and formats it with iso, producing keys
     * that group points from the same 15 minutes. All keys share one format, so for four-digit
     * years the TreeMaps that use them sort them in time order.
     */
    private static String bucket15(LocalDateTime dt) {
        if (dt == null) return null;
        // Integer division floors the minute: 44 / 15 = 2, and 2 * 15 = 30, so 09:44:59 falls into
        // the 09:30 bucket.
        int m = (dt.getMinute() / 15) * 15;
        // Rebuilding the value from its fields sets seconds and nanos to zero, so every point in a
        // bucket produces the identical key string.
        LocalDateTime b = LocalDateTime.of(dt.getYear(), dt.getMonth(), dt.getDayOfMonth(), dt.getHour(), m, 0, 0);
        return iso(b);
    }

    /**
     * Turns null, NaN and infinite values into 0.0 so sums, averages and sorting comparisons stay
     * finite. Because NaN and infinity become zero, a single bad reading cannot spoil a whole
     * total.
     */
    private static double nz(Double d) { return (d == null || d.isNaN() || d.isInfinite()) ? 0.0 : d; }

    /**
     * Finds a group in a session report by ID, comparing trimmed upper-case strings. Locale.ROOT
     * keeps upper-casing independent of the server locale, so " intake " matches "INTAKE"
     * everywhere. When more than one group matches, the first one in list order wins.
     */
    private static Optional<za.co.uweassist.web.dto.reports.ScaleOrBarcodeDTO> findGroup(SessionReportDTO s, String id) {
        if (s == null || s.getScaleOrBarcode() == null) return Optional.empty();
        // A null requested ID becomes the empty string, which matches only a group whose ID is
        // blank after trimming.
        String target = id == null ? "" : id.trim().toUpperCase(java.util.Locale.ROOT);
        return s.getScaleOrBarcode().stream()
                .filter(g -> g != null && g.getId() != null && g.getId().trim().toUpperCase(java.util.Locale.ROOT).equals(target))
                .findFirst();
    }

    /**
     * Compute Intake vs Barcode vs Scale time series and totals.
     */
    public Uni<IntakeVsBarcodeDTO> computeIntakeVsBarcode(org.hibernate.reactive.mutiny.Mutiny.Session session, List<String> sessionIds) {
        // Produces seven series. Three are time series (intake, barcode and scale weight per
        // 15-minute bucket). Four are single "total" points: waste, intake, packed by scale and
        // packed by barcode, each summed over the selected sessions.
        return fetchSelectedSeasonReport(session, sessionIds)
            .onItem().transform(season -> {
                // TreeMaps keep the bucket keys sorted, so the data points built below come out in
                // time order.
                java.util.Map<String, Double> intakeByTime = new java.util.TreeMap<>();
                java.util.Map<String, Double> barcodeByTime = new java.util.TreeMap<>();
                java.util.Map<String, Double> scaleByTime = new java.util.TreeMap<>();
                // Totals accumulate across every selected session. They are kept separate from the
                // bucket maps because they come from group-level weights and not from the timed
                // points.
                double totalIntakeKg = 0.0;
                double totalPackedScaleKg = 0.0;
                double totalPackedBarcodeKg = 0.0;
                double totalWasteKg = 0.0;
                // Every selected session adds to each map and total; a session that lacks a group
                // simply contributes nothing for that group.
                for (SessionReportDTO s : season.getSessionReports()) {
                    // INTAKE group for time series
                    findGroup(s, "INTAKE").ifPresent(sob -> {
                        // A group without a session report or timed points adds nothing to the
                        // intake series, though its group weight can still count toward the total
                        // below.
                        if (sob.getSessionReport() != null && sob.getSessionReport().getTimed() != null) {
                            for (TimeReportDTO t : sob.getSessionReport().getTimed()) {
                                // Points without a date are skipped, since they cannot be placed
                                // in a bucket.
                                String k = bucket15(t.getDate());
                                if (k == null) continue;
                                double v = 0.0;
                                // A missing time result counts as 0. The catch turns any exception
                                // while reading the weight into 0 as well, so one bad point does
                                // not fail the whole computation.
                                try { v = nz(Optional.ofNullable(t.getTimeResult()).map(r -> r.getWeight()).orElse(0.0)); } catch (Throwable ignore) {}
                                // Points landing in the same bucket are added together. For
                                // example, 100 kg at 09:31 and 50 kg at 09:44 both map to the
                                // 09:30 key and give 150 kg.
                                intakeByTime.merge(k, v, Double::sum);
                            }
                        }
                    });
                    // The intake total is the group's session-level weight, not the sum of its
                    // timed points, so this total and the sum of the intake series can differ.
                    totalIntakeKg += findGroup(s, "INTAKE").map(g -> nz(g.getSessionReport().getWeight())).orElse(0.0);
                    // BARCODE only for time series
                    findGroup(s, "BARCODE").ifPresent(sob -> {
                        // The same bucketing as the intake series, applied to the BARCODE group's
                        // timed points.
                        if (sob.getSessionReport() != null && sob.getSessionReport().getTimed() != null) {
                            for (TimeReportDTO t : sob.getSessionReport().getTimed()) {
                                String k = bucket15(t.getDate());
                                if (k == null) continue;
                                double v = 0.0;
                                try { v = nz(Optional.ofNullable(t.getTimeResult()).map(r -> r.getWeight()).orElse(0.0)); } catch (Throwable ignore) {}
                                // Barcode weights are summed per 15-minute key in the same way as
                                // intake.
                                barcodeByTime.merge(k, v, Double::sum);
                            }
                        }
                    });
                    // SCALE only for time series
                    findGroup(s, "SCALE").ifPresent(sob -> {
                        // The same bucketing again, this time for the SCALE group's timed points.
                        if (sob.getSessionReport() != null && sob.getSessionReport().getTimed() != null) {
                            for (TimeReportDTO t : sob.getSessionReport().getTimed()) {
                                String k = bucket15(t.getDate());
                                if (k == null) continue;
                                double v = 0.0;
                                try { v = nz(Optional.ofNullable(t.getTimeResult()).map(r -> r.getWeight()).orElse(0.0)); } catch (Throwable ignore) {}
                                // Scale weights are summed per 15-minute key in the same way as
                                // intake.
                                scaleByTime.merge(k, v, Double::sum);
                            }
                        }
                    });
                    // Packed totals per group
                    java.util.Optional<za.co.uweassist.web.dto.reports.ScaleOrBarcodeDTO> barcodeGrp = findGroup(s, "BARCODE");
                    // Both groups are looked up once here and reused, both for the packed totals
                    // and for the waste fallbacks below.
                    java.util.Optional<za.co.uweassist.web.dto.reports.ScaleOrBarcodeDTO> scaleGrp = findGroup(s, "SCALE");
                    // The two packed totals are independent: a session with both groups adds to
                    // both, and a missing group adds zero.
                    totalPackedBarcodeKg += barcodeGrp.map(g -> nz(g.getSessionReport().getWeight())).orElse(0.0);
                    totalPackedScaleKg += scaleGrp.map(g -> nz(g.getSessionReport().getWeight())).orElse(0.0);
                    // Waste: prefer group-level fields when present
                    double wasteKg = 0.0;
                    // Waste is chosen from the first positive source, in this order: BARCODE group
                    // waste, SCALE group waste, the sum of BARCODE station waste, then the sum of
                    // SCALE station waste. For example, a BARCODE group waste of 0 with a SCALE
                    // group waste of 12.5 gives 12.5, and the station sums are not read.
                    if (barcodeGrp.isPresent()) {
                        wasteKg = nz(barcodeGrp.get().getSessionReport().getWasteKg());
                    }
                    // Zero and negative values both count as "not present" and move on to the next
                    // source.
                    if (wasteKg <= 0.0 && scaleGrp.isPresent()) {
                        wasteKg = nz(scaleGrp.get().getSessionReport().getWasteKg());
                    }
                    // Fallbacks: aggregate station-level waste weight from per-instruction details
                    if (wasteKg <= 0.0 && barcodeGrp.isPresent()) {
                        // The nested lists are read without null checks. The catch abandons this
                        // fallback on any exception, leaving wasteKg at its earlier value and
                        // discarding the partial sum.
                        try {
                            double sum = 0.0;
                            for (PackInstructionReportDTO pir : barcodeGrp.get().getPerInstructionReports()) {
                                for (SessionLineReportDTO line : pir.getLineReports()) {
                                    for (SessionStationReportDTO st : line.getStationResults()) {
                                        sum += nz(st.getStationResults().getWasteKg());
                                    }
                                }
                            }
                            // The station sum replaces wasteKg only when it is positive, so an
                            // all-zero BARCODE sum still lets the SCALE sum below be tried.
                            if (sum > 0.0) wasteKg = sum;
                        } catch (Throwable ignore) {}
                    }
                    // The last fallback, tried only when nothing above produced a positive waste
                    // figure.
                    if (wasteKg <= 0.0 && scaleGrp.isPresent()) {
                        try {
                            double sum = 0.0;
                            for (PackInstructionReportDTO pir : scaleGrp.get().getPerInstructionReports()) {
                                for (SessionLineReportDTO line : pir.getLineReports()) {
                                    for (SessionStationReportDTO st : line.getStationResults()) {
                                        sum += nz(st.getStationResults().getWasteKg());
                                    }
                                }
                            }
                            // As with the BARCODE sum, a zero result leaves wasteKg at zero.
                            if (sum > 0.0) wasteKg = sum;
                        } catch (Throwable ignore) {}
                    }
                    // Each session adds exactly one waste figure, taken from a single source, so
                    // BARCODE and SCALE waste are never counted twice for the same session.
                    totalWasteKg += wasteKg;
                }
                // Build series for time-based (with datapoints)
                java.util.List<IntakeVsBarcodeDTO.DataPoint> intake = intakeByTime.entrySet().stream()
                        .map(e -> new IntakeVsBarcodeDTO.DataPoint().setTime(e.getKey()).setValue(e.getValue()))
                        .collect(java.util.stream.Collectors.toList());
                // The barcode series is built from the TreeMap's entries, so it follows bucket
                // order.
                java.util.List<IntakeVsBarcodeDTO.DataPoint> barcode = barcodeByTime.entrySet().stream()
                        .map(e -> new IntakeVsBarcodeDTO.DataPoint().setTime(e.getKey()).setValue(e.getValue()))
                        .collect(java.util.stream.Collectors.toList());
                // The scale series follows the same bucket order.
                java.util.List<IntakeVsBarcodeDTO.DataPoint> scale = scaleByTime.entrySet().stream()
                        .map(e -> new IntakeVsBarcodeDTO.DataPoint().setTime(e.getKey()).setValue(e.getValue()))
                        .collect(java.util.stream.Collectors.toList());
                // Waste has no time dimension here, so it is sent as a single point labelled
                // "total".
                java.util.List<IntakeVsBarcodeDTO.DataPoint> waste = java.util.List.of(new IntakeVsBarcodeDTO.DataPoint().setTime("total").setValue(totalWasteKg));
                // Add explicit total series for intake and packed
                java.util.List<IntakeVsBarcodeDTO.DataPoint> intakeTotal = java.util.List.of(new IntakeVsBarcodeDTO.DataPoint().setTime("total").setValue(totalIntakeKg));
                // Packed totals are kept as separate series so the client can compare scale and
                // barcode packing against intake.
                java.util.List<IntakeVsBarcodeDTO.DataPoint> packedScaleTotal = java.util.List.of(new IntakeVsBarcodeDTO.DataPoint().setTime("total").setValue(totalPackedScaleKg));
                // Like the other totals, this series holds a single "total" point.
                java.util.List<IntakeVsBarcodeDTO.DataPoint> packedBarcodeTotal = java.util.List.of(new IntakeVsBarcodeDTO.DataPoint().setTime("total").setValue(totalPackedBarcodeKg));
                // The series IDs are fixed strings, and each series pairs one of those IDs with a
                // display name.
                IntakeVsBarcodeDTO.Series s1 = new IntakeVsBarcodeDTO.Series().setId("intake").setName("Intake (Kg)").setData(intake);
                IntakeVsBarcodeDTO.Series s2 = new IntakeVsBarcodeDTO.Series().setId("barcode").setName("Barcode (Kg)").setData(barcode);
                IntakeVsBarcodeDTO.Series s3 = new IntakeVsBarcodeDTO.Series().setId("scale").setName("Scale (Kg)").setData(scale);
                IntakeVsBarcodeDTO.Series s4 = new IntakeVsBarcodeDTO.Series().setId("waste").setName("Waste (Kg)").setData(waste);
                IntakeVsBarcodeDTO.Series s5 = new IntakeVsBarcodeDTO.Series().setId("intakeTotal").setName("Intake Total (Kg)").setData(intakeTotal);
                IntakeVsBarcodeDTO.Series s6 = new IntakeVsBarcodeDTO.Series().setId("packedScaleTotal").setName("Packed Scale Total (Kg)").setData(packedScaleTotal);
                IntakeVsBarcodeDTO.Series s7 = new IntakeVsBarcodeDTO.Series().setId("packedBarcodeTotal").setName("Packed Barcode Total (Kg)").setData(packedBarcodeTotal);
                // The series list is immutable and always contains all seven series, even when
                // they are empty or zero.
                return new IntakeVsBarcodeDTO().setSeries(java.util.List.of(s1, s2, s3, s4, s5, s6, s7));
            });
    }

    /**
     * Build Pack Instructions pie by counts (EKWs) from per-instruction reports in SessionReportDTO,
     * separately for the SCALE and BARCODE groups.
     */
    public Uni<InstructionsPieDTO> computeInstructionsPie(org.hibernate.reactive.mutiny.Mutiny.Session session, List<String> sessionIds) {
        // Builds two pie lists of EKW counts per pack instruction name, one from the SCALE group
        // and one from the BARCODE group. Instructions with the same name across sessions are
        // merged into a single slice.
        return fetchSelectedSeasonReport(session, sessionIds)
            .onItem().transform(season -> {
                // HashMaps are enough here, because the entries are sorted by value when the
                // output is built.
                java.util.Map<String, Double> byInstructionScale = new java.util.HashMap<>();
                java.util.Map<String, Double> byInstructionBarcode = new java.util.HashMap<>();
                // Each session can contribute to both pies, since the two groups are read
                // independently.
                for (SessionReportDTO sr : season.getSessionReports()) {
                    // SCALE
                    findGroup(sr, "SCALE").ifPresent(sob -> {
                        // A group without per-instruction reports contributes nothing.
                        java.util.List<PackInstructionReportDTO> perPi = sob.getPerInstructionReports();
                        if (perPi != null) {
                            for (PackInstructionReportDTO pir : perPi) {
                                // Instructions without a name are pooled under "Unknown".
                                String name = Optional.ofNullable(pir.getName()).orElse("Unknown");
                                // The instruction-level EKW count is preferred, and a missing
                                // report counts as 0.
                                double v = nz(Optional.ofNullable(pir.getReport()).map(r -> r.getEkwCount()).orElse(0.0));
                                // When the instruction total is not positive, it is rebuilt from
                                // the stations. For example, an instruction report of 0 with
                                // stations at 3 and 4 gives 7.
                                if (v <= 0.0) {
                                    double sum = 0.0;
                                    if (pir.getLineReports() != null) {
                                        for (SessionLineReportDTO line : pir.getLineReports()) {
                                            if (line.getStationResults() != null) {
                                                for (SessionStationReportDTO st : line.getStationResults()) {
                                                    sum += nz(Optional.ofNullable(st.getStationResults()).map(r -> r.getEkwCount()).orElse(0.0));
                                                }
                                            }
                                        }
                                    }
                                    v = sum;
                                }
                                // Only positive values are kept, so instructions with no EKWs do
                                // not appear as empty slices.
                                if (v > 0) byInstructionScale.merge(name, v, Double::sum);
                            }
                        }
                    });
                    // BARCODE (independent)
                    java.util.Optional<ScaleOrBarcodeDTO> barcodeOpt = findGroup(sr, "BARCODE");
                    // The BARCODE pie repeats the SCALE logic but is filled independently of it.
                    if (barcodeOpt.isPresent()) {
                        ScaleOrBarcodeDTO sob = barcodeOpt.get();
                        java.util.List<PackInstructionReportDTO> perPi = sob.getPerInstructionReports();
                        if (perPi != null) {
                            for (PackInstructionReportDTO pir : perPi) {
                                String name = Optional.ofNullable(pir.getName()).orElse("Unknown");
                                // The same rule as for SCALE: the instruction-level count comes
                                // first, and stations are the fallback.
                                double v = nz(Optional.ofNullable(pir.getReport()).map(r -> r.getEkwCount()).orElse(0.0));
                                if (v <= 0.0) {
                                    double sum = 0.0;
                                    if (pir.getLineReports() != null) {
                                        for (SessionLineReportDTO line : pir.getLineReports()) {
                                            if (line.getStationResults() != null) {
                                                for (SessionStationReportDTO st : line.getStationResults()) {
                                                    sum += nz(Optional.ofNullable(st.getStationResults()).map(r -> r.getEkwCount()).orElse(0.0));
                                                }
                                            }
                                        }
                                    }
                                    v = sum;
                                }
                                // Positive barcode values are merged by instruction name across
                                // sessions.
                                if (v > 0) byInstructionBarcode.merge(name, v, Double::sum);
                            }
                        }
                    }
                }
                // Both lists are filled by adding to the DTO's own scale and barcode lists.
                InstructionsPieDTO out = new InstructionsPieDTO();
                // Largest slice first. Equal values keep the HashMap's iteration order, which is
                // unspecified.
                byInstructionScale.entrySet().stream()
                        .sorted(java.util.Map.Entry.<String, Double>comparingByValue().reversed())
                        .forEach(e -> {
                            InstructionsPieDTO.Item it = new InstructionsPieDTO.Item();
                            it.setInstruction(e.getKey());
                            it.setValue(e.getValue());
                            out.getScale().add(it);
                        });
                // Barcode items are sorted largest first in the same way.
                byInstructionBarcode.entrySet().stream()
                        .sorted(java.util.Map.Entry.<String, Double>comparingByValue().reversed())
                        .forEach(e -> {
                            InstructionsPieDTO.Item it = new InstructionsPieDTO.Item();
                            it.setInstruction(e.getKey());
                            it.setValue(e.getValue());
                            out.getBarcode().add(it);
                        });
                return out;
            });
    }

    /**
     * Compute Intake-by-Block distribution by session using the Farm (not the report).
     * Block names are taken from the system farm's block definitions and the session stations' block groups.
     * Intake kg are derived from Intake Barcode (BarcodeTotalsType) or Intake Scale (ScaleTotalsType)
     * found on session stations.
     */
    public Uni<IntakeBlocksPieDTO> computeIntakeByBlock(org.hibernate.reactive.mutiny.Mutiny.Session session,
                                                        List<String> sessionIds,
                                                        String mode) {
        // Unlike the season-report methods, the selection here is not intersected with the session
        // metadata: every parsed ID is looked up as a packing session.
        java.util.Set<java.util.UUID> wanted = toUUIDs(sessionIds);
        // With no valid IDs, the method returns an empty DTO without loading the farm.
        if (wanted.isEmpty()) return Uni.createFrom().item(new IntakeBlocksPieDTO());
        // Any mode other than "barcode" (case-insensitive) uses the scale results, including a
        // null mode, since equalsIgnoreCase(null) returns false.
        boolean useBarcode = "barcode".equalsIgnoreCase(mode);
        java.util.UUID farmId = this.getSystemFarmId();
        // The farm supplies block and pack instruction definitions. The block names come from this
        // farm, not from the season report.
        return farmService.getFarm(session, farmId, null).chain(farm -> {
            // A missing farm yields an empty result, logged instead of failing.
            if (farm == null) {
                log.warn("Could not resolve farm {} for intake-by-block", farmId);
                return Uni.createFrom().item(new IntakeBlocksPieDTO());
            }
            // These three lookups are shared by every session in this call: file number to block
            // name, block ID to block name, and any known ID (a block ID, a synthetic block UUID
            // or a pack instruction ID) to a file number.
            java.util.Map<Integer, String> fileToBlockName = new java.util.HashMap<>();
            java.util.Map<java.util.UUID, String> idToBlockName = new java.util.HashMap<>();
            java.util.Map<java.util.UUID, Integer> anyIdToFile = new java.util.HashMap<>();
            if (farm.getBlocks() != null) {
                for (Block b : farm.getBlocks()) {
                    // Deleted blocks are never registered, so keys that point only to them resolve
                    // to "Unassigned".
                    if (b == null || b.isDeleted()) continue;
                    // Blocks without a usable name or block number are skipped entirely.
                    String display = blockDisplayName(b);
                    if (display == null) continue;
                    // When two blocks share a file number, the later one in the farm's list
                    // overwrites the name here.
                    if (b.getFileNumber() != null) {
                        fileToBlockName.put(b.getFileNumber(), display);
                        // Deterministic UUID derived from the block's file number, so keys built from it resolve to this block
                        java.util.UUID synthetic = java.util.UUID.nameUUIDFromBytes(("block-" + b.getFileNumber()).getBytes());
                        // The synthetic UUID maps back to the file number, so
                        // resolveBlockNameFromKey can reach the block name in two steps.
                        anyIdToFile.put(synthetic, b.getFileNumber());
                    }
                    // A block ID maps directly to its name, and also to its file number when there
                    // is one.
                    if (b.getId() != null) {
                        idToBlockName.put(b.getId(), display);
                        if (b.getFileNumber() != null) anyIdToFile.put(b.getId(), b.getFileNumber());
                    }
                }
            }
            // Also include pack instructions (some intake rows reference PI ids).
            if (farm.getPackInstructions() != null) {
                // Intake keys that are pack instruction IDs resolve through the instruction's file
                // number. They get a block name only if some block has that same file number.
                for (PackInstruction pi : farm.getPackInstructions()) {
                    if (pi == null || pi.getId() == null) continue;
                    if (pi.getFileNumber() != null) anyIdToFile.put(pi.getId(), pi.getFileNumber());
                }
            }

            // Builds one Uni per selected session; each Uni yields that session's block items.
            java.util.List<io.smallrye.mutiny.Uni<java.util.List<IntakeBlocksPieDTO.Item>>> unis = new java.util.ArrayList<>();
            // The set keeps selection order, which decides the order in which sessions are loaded.
            for (java.util.UUID sid : wanted) {
                // A session that resolves to null still passes through the helpers, which return
                // nothing for it, so it contributes no items.
                unis.add(packingSessionService.getSession(session, sid).onItem().transform(ps -> {
                    // Adds blocks found on this session's stations to the shared maps. Since
                    // putIfAbsent is used, farm-level names take precedence, and blocks added here
                    // remain visible to the sessions processed after this one.
                    collectSessionBlocks(ps, fileToBlockName, idToBlockName, anyIdToFile);
                    // Sums intake kilograms per resolved block name for this session alone.
                    java.util.Map<String, Double> byBlock = aggregateIntakeByBlock(ps, useBarcode, fileToBlockName, idToBlockName, anyIdToFile);
                    // The label prefers a non-blank report name, then the plain name, then an
                    // empty string, each trimmed.
                    String sessionName = (ps != null && ps.getReportName() != null && !ps.getReportName().isBlank())
                        ? ps.getReportName().trim()
                        : (ps != null && ps.getName() != null ? ps.getName().trim() : "");
                    java.util.List<IntakeBlocksPieDTO.Item> items = new java.util.ArrayList<>();
                    for (java.util.Map.Entry<String, Double> e : byBlock.entrySet()) {
                        // Non-positive sums are dropped, so a block appears only if it had
                        // positive intake in this session.
                        if (e.getValue() <= 0) continue;
                        IntakeBlocksPieDTO.Item it = new IntakeBlocksPieDTO.Item();
                        it.setBlock(e.getKey());
                        it.setSession(sessionName);
                        it.setValue(e.getValue());
                        items.add(it);
                    }
                    return items;
                }));
            }
            // A concurrency of one subscribes the session Unis one after another, so the shared
            // HashMaps are never mutated by two sessions at once. andCollectFailures waits for
            // every Uni and then fails with all the collected failures if any of them failed.
            return io.smallrye.mutiny.Uni.join().all(unis).usingConcurrencyOf(1).andCollectFailures().onItem().transform(lists -> {
                IntakeBlocksPieDTO out = new IntakeBlocksPieDTO();
                // Items from all sessions are flattened and sorted by value, largest first. A
                // block that appears in two sessions yields two items, one per session.
                lists.stream().flatMap(java.util.Collection::stream)
                        .sorted((a, b) -> Double.compare(b.getValue(), a.getValue()))
                        .forEach(it -> out.getBlocks().add(it));
                return out;
            });
        });
    }

    /**
     * Walks every station's block group in a session and registers the blocks it finds, filling
     * gaps in the farm-derived maps without overwriting existing entries.
     */
    private void collectSessionBlocks(
            PackingSession<?> ps,
            java.util.Map<Integer, String> fileToBlockName,
            java.util.Map<java.util.UUID, String> idToBlockName,
            java.util.Map<java.util.UUID, Integer> anyIdToFile) {
        // A missing session or a session without lines adds nothing.
        if (ps == null || ps.getLines() == null) return;
        for (SessionLine line : ps.getLines()) {
            if (line == null || line.getStationsMap() == null) continue;
            for (Station<?> station : line.getStationsMap().values()) {
                if (station == null || station.getBlockGroup() == null) continue;
                BlockGroup bg = station.getBlockGroup();
                // A block group holds up to five block slots. Empty slots, deleted blocks and
                // blocks without a name are skipped.
                Block[] blocks = new Block[] {
                    bg.getBlock1(), bg.getBlock2(), bg.getBlock3(), bg.getBlock4(), bg.getBlock5()
                };
                for (Block b : blocks) {
                    if (b == null || b.isDeleted()) continue;
                    String display = blockDisplayName(b);
                    if (display == null) continue;
                    if (b.getId() != null) {
                        // putIfAbsent keeps a name already taken from the farm, so a station's
                        // copy of a block cannot rename it.
                        idToBlockName.putIfAbsent(b.getId(), display);
                        if (b.getFileNumber() != null) anyIdToFile.putIfAbsent(b.getId(), b.getFileNumber());
                    }
                    if (b.getFileNumber() != null) {
                        fileToBlockName.putIfAbsent(b.getFileNumber(), display);
                        // The key is built exactly as in the farm loop, so the same file number
                        // always yields the same UUID. For example, file number 12 hashes
                        // "block-12" to one fixed name-based UUID.
                        java.util.UUID synthetic = java.util.UUID.nameUUIDFromBytes(("block-" + b.getFileNumber()).getBytes());
                        anyIdToFile.putIfAbsent(synthetic, b.getFileNumber());
                    }
                }
            }
        }
    }

    /**
     * Chooses a label for a block: its trimmed name if that is not blank, otherwise its trimmed
     * block number. When both are blank, the result is null, which tells callers to skip the
     * block. A blank name with block number " 7 " gives "7".
     */
    private static String blockDisplayName(Block b) {
        if (b == null) return null;
        String display = (b.getName() != null && !b.getName().isBlank())
            ? b.getName().trim()
            : b.getBlockNumber();
        return (display == null || display.isBlank()) ? null : display.trim();
    }

    /**
     * Totals intake weight per block name for one session. Only intake stations are read, using
     * either the barcode totals (scanned weight) or the scale totals (weighed weight), depending
     * on useBarcode.
     */
    private java.util.Map<String, Double> aggregateIntakeByBlock(
            PackingSession<?> ps,
            boolean useBarcode,
            java.util.Map<Integer, String> fileToBlockName,
            java.util.Map<java.util.UUID, String> idToBlockName,
            java.util.Map<java.util.UUID, Integer> anyIdToFile) {
        // Keys are resolved names, so different IDs that resolve to one name, or several unknown
        // IDs pooled under "Unassigned", merge into one total.
        java.util.Map<String, Double> byBlock = new java.util.HashMap<>();
        // A null session, or a session without lines, yields an empty map.
        if (ps == null || ps.getLines() == null) return byBlock;
        for (SessionLine line : ps.getLines()) {
            if (line == null || line.getStationsMap() == null) continue;
            for (Station<?> station : line.getStationsMap().values()) {
                if (station == null) continue;
                // Packing stations are ignored; only stations flagged as intake carry intake
                // results.
                if (!station.isIntake()) continue;
                if (useBarcode) {
                    if (station.getIntakeBarcodeResults() == null) continue;
                    for (java.util.Map.Entry<java.util.UUID, BarcodeTotalsType> entry : station.getIntakeBarcodeResults().entrySet()) {
                        java.util.UUID key = entry.getKey();
                        BarcodeTotalsType bt = entry.getValue();
                        if (bt == null) continue;
                        // Only the scanned weight is used in barcode mode.
                        double kg = nz(bt.getTotalScannedWeight());
                        // Zero or invalid weights are skipped, so they never create an empty block
                        // entry.
                        if (kg <= 0) continue;
                        // Each result key is resolved to a block name through the maps built by
                        // the caller.
                        String blockName = resolveBlockNameFromKey(key, fileToBlockName, idToBlockName, anyIdToFile);
                        byBlock.merge(blockName, kg, Double::sum);
                    }
                } else {
                    if (station.getIntakeScaleResults() == null) continue;
                    for (java.util.Map.Entry<java.util.UUID, ScaleTotalsType> entry : station.getIntakeScaleResults().entrySet()) {
                        java.util.UUID key = entry.getKey();
                        ScaleTotalsType st = entry.getValue();
                        if (st == null) continue;
                        // Only the weighed weight is used in scale mode.
                        double kg = nz(st.getTotalWeighedWeight());
                        if (kg <= 0) continue;
                        // Scale result keys go through the same resolution as barcode keys.
                        String blockName = resolveBlockNameFromKey(key, fileToBlockName, idToBlockName, anyIdToFile);
                        byBlock.merge(blockName, kg, Double::sum);
                    }
                }
            }
        }
        return byBlock;
    }

    /**
     * Resolves an intake key in two steps: a direct block ID lookup first, then a lookup of the
     * key's file number followed by the name for that file number. For example, the synthetic UUID
     * for file 12 misses the first map, maps to 12 in the second, and 12 maps to the block's name.
     * Anything unresolved becomes "Unassigned".
     */
    private String resolveBlockNameFromKey(
            java.util.UUID key,
            java.util.Map<Integer, String> fileToBlockName,
            java.util.Map<java.util.UUID, String> idToBlockName,
            java.util.Map<java.util.UUID, Integer> anyIdToFile) {
        // A null key cannot be looked up, so it is pooled with the other unresolved keys.
        if (key == null) return "Unassigned";
        String name = idToBlockName.get(key);
        if (name != null) return name;
        Integer fileNumber = anyIdToFile.get(key);
        if (fileNumber != null) {
            name = fileToBlockName.get(fileNumber);
            if (name != null) return name;
        }
        return "Unassigned";
    }

    /**
     * Compute Stations Avg EKW (top 5 and bottom 5), keyed by station name.
     */
    public Uni<StationsAvgEkwDTO> computeStationsAvgEkw(org.hibernate.reactive.mutiny.Mutiny.Session session, List<String> sessionIds) {
        // Ranks stations by average EKW across the selected sessions and returns the five highest
        // and the five lowest.
        return fetchSelectedSeasonReport(session, sessionIds)
            .onItem().transform(season -> {
                // The running mean is kept per station name; names are the only station identity
                // available here.
                java.util.Map<String, Double> stationAvg = new java.util.HashMap<>();
                java.util.Map<String, String> stationName = new java.util.HashMap<>();
                java.util.Map<String, Integer> stationCount = new java.util.HashMap<>();
                for (SessionReportDTO s : season.getSessionReports()) {
                    // Prefer BARCODE group stations, else SCALE
                    java.util.Optional<za.co.uweassist.web.dto.reports.ScaleOrBarcodeDTO> grp = findGroup(s, "BARCODE");
                    if (grp.isEmpty()) grp = findGroup(s, "SCALE");
                    if (grp.isEmpty()) continue;
                    for (PackInstructionReportDTO pir : grp.get().getPerInstructionReports()) {
                    for (SessionLineReportDTO line : pir.getLineReports()) {
                        for (SessionStationReportDTO st : line.getStationResults()) {
                            // Stations without a name cannot be keyed and are skipped.
                            String id = st.getStationName();
                            if (id == null || id.isBlank()) continue;
                            // The reported average is used when it is positive; otherwise it is
                            // rebuilt from the timed points.
                            double avg = nz(st.getStationResults().getAverageEkw());
                            // For example, timed EKW counts of 4, 6 and 8 give 18 / 3 = 6. Points
                            // with a missing or invalid count still add to n, which pulls the
                            // average down.
                            if (avg <= 0.0) {
                                // Derive from timed if averaged not present
                                double sum = 0.0; int n = 0;
                                java.util.List<TimeReportDTO> timed = st.getStationResults().getTimed();
                                if (timed != null) {
                                    for (TimeReportDTO t : timed) { sum += nz(t.getTimeResult().getEkwCount()); n++; }
                                }
                                // A station with no timed points gets 0, and that 0 still enters
                                // its running mean.
                                avg = n > 0 ? (sum / n) : 0.0;
                            }
                            // The display name is the same string as the key.
                            stationName.putIfAbsent(id, id);
                            // This is an incremental mean over all occurrences, so every value
                            // weighs the same. Averages of 10, 20 and 30 for one station give 20.
                            int count = stationCount.merge(id, 1, Integer::sum);
                            // On a station's first occurrence, merge stores avg as it is without
                            // calling the function, and count is 1 at that point.
                            stationAvg.merge(id, avg, (a,b) -> a + (b - a) / count);
                        }
                    }
                    }
                }
                // All stations are sorted by average, highest first.
                java.util.List<StationsAvgEkwDTO.Entry> entries = stationAvg.entrySet().stream()
                        .map(e -> new StationsAvgEkwDTO.Entry().setStationId(e.getKey()).setStationName(stationName.get(e.getKey())).setAvgEkwPerHour(e.getValue()))
                        .sorted(java.util.Comparator.comparingDouble(StationsAvgEkwDTO.Entry::getAvgEkwPerHour).reversed())
                        .collect(java.util.stream.Collectors.toList());
                // The top list holds at most the first five entries of that sorted order.
                java.util.List<StationsAvgEkwDTO.Entry> top = entries.stream().limit(5).collect(java.util.stream.Collectors.toList());
                // The bottom list re-sorts the entries lowest first. With fewer than ten stations,
                // the two lists overlap; with three stations, both contain all three, in opposite
                // order.
                java.util.List<StationsAvgEkwDTO.Entry> bottom = entries.stream()
                        .sorted(java.util.Comparator.comparingDouble(StationsAvgEkwDTO.Entry::getAvgEkwPerHour))
                        .limit(5).collect(java.util.stream.Collectors.toList());
                return new StationsAvgEkwDTO().setTop(top).setBottom(bottom);
            });
    }

    /**
     * Build Stations Heatmap with 15-minute buckets.
     */
    public Uni<HeatmapDTO> computeStationsHeatmap(org.hibernate.reactive.mutiny.Mutiny.Session session, List<String> sessionIds) {
        // Produces one heatmap cell per timed station point, placed in its 15-minute bucket.
        return fetchSelectedSeasonReport(session, sessionIds)
            .onItem().transform(season -> {
                HeatmapDTO dto = new HeatmapDTO();
                // This label names the bucket width produced by bucket15.
                dto.setBuckets("15m");
                // Cells are not merged, so two points from the same station in the same bucket,
                // for example from different instructions or sessions, give two cells.
                java.util.List<HeatmapDTO.Cell> points = new java.util.ArrayList<>();
                for (SessionReportDTO s : season.getSessionReports()) {
                    // Use BARCODE stations first, else SCALE
                    java.util.Optional<ScaleOrBarcodeDTO> grp = findGroup(s, "BARCODE");
                    if (grp.isEmpty()) grp = findGroup(s, "SCALE");
                    if (grp.isEmpty()) continue;
                    for (PackInstructionReportDTO pi : grp.get().getPerInstructionReports()) {
                        for (SessionLineReportDTO line : pi.getLineReports()) {
                            for (SessionStationReportDTO st : line.getStationResults()) {
                                // The station name serves as both the cell's ID and its display
                                // name.
                                String sName = st.getStationName();
                                List<TimeReportDTO> timed = st.getStationResults().getTimed();
                                // Stations without timed points produce no cells.
                                if (timed == null) continue;
                                for (TimeReportDTO t : timed) {
                                    String tb = bucket15(t.getDate());
                                    // Points without a date cannot be bucketed and are skipped.
                                    if (tb == null) continue;
                                    // A missing or invalid EKW count becomes 0, and the cell is
                                    // still added.
                                    double val = nz(t.getTimeResult().getEkwCount());
                                    points.add(new HeatmapDTO.Cell()
                                            .setTimeBucket(tb)
                                            .setStationId(sName)
                                            .setStationName(sName)
                                            .setValue(val));
                                }
                            }
                        }
                    }
                }
                // The cells keep their traversal order: session, instruction, line, station, then
                // timed point.
                dto.setData(points);
                return dto;
            });
    }

    /**
     * Build Stations Over Time: per station series and an overview series.
     */
    public Uni<StationsOverTimeDTO> computeStationsOverTime(org.hibernate.reactive.mutiny.Mutiny.Session session, List<String> sessionIds) {
        // Builds one time series per station name plus an overview series that adds up every
        // station, all on 15-minute buckets.
        return fetchSelectedSeasonReport(session, sessionIds)
            .onItem().transform(season -> {
                // A station name seen again under another instruction, line or session adds to the
                // same buckets, so its series sums every occurrence, as the overview does.
                java.util.Map<String, java.util.Map<String, Double>> stationBuckets = new java.util.LinkedHashMap<>();
                // A TreeMap keeps the overview's keys in time order.
                java.util.Map<String, Double> overview = new java.util.TreeMap<>();
                for (SessionReportDTO s : season.getSessionReports()) {
                    // The BARCODE group is preferred, and SCALE is used only when the BARCODE
                    // group is absent.
                    java.util.Optional<ScaleOrBarcodeDTO> grp = findGroup(s, "BARCODE");
                    if (grp.isEmpty()) grp = findGroup(s, "SCALE");
                    if (grp.isEmpty()) continue;
                    for (PackInstructionReportDTO pi : grp.get().getPerInstructionReports()) {
                        for (SessionLineReportDTO line : pi.getLineReports()) {
                            for (SessionStationReportDTO st : line.getStationResults()) {
                                String sName = st.getStationName();
                                java.util.List<TimeReportDTO> timed = st.getStationResults().getTimed();
                                if (timed == null) continue;
                                // Each station's buckets are also a TreeMap, so its points come
                                // out in time order.
                                java.util.Map<String, Double> buckets = stationBuckets.computeIfAbsent(sName, k -> new java.util.TreeMap<>());
                                for (TimeReportDTO t : timed) {
                                    // Points without a date are skipped for both the station
                                    // series and the overview.
                                    String k = bucket15(t.getDate());
                                    if (k == null) continue;
                                    double v = nz(t.getTimeResult().getEkwCount());
                                    // Each point is added to both its station's bucket and the
                                    // overview bucket. For example, station A with 5 and station B
                                    // with 3 in the same bucket give an overview value of 8.
                                    buckets.merge(k, v, Double::sum);
                                    overview.merge(k, v, Double::sum);
                                }
                            }
                        }
                    }
                }
                // Every station series is turned into points with the same helper as the overview,
                // so both use one point shape.
                java.util.List<StationsOverTimeDTO.PatternSeries> pattern = stationBuckets.entrySet().stream()
                        .map(e -> new StationsOverTimeDTO.PatternSeries().setStationId(e.getKey()).setName(e.getKey()).setData(overviewPoints(e.getValue())))
                        .collect(java.util.stream.Collectors.toList());
                // Overview covers all stations
                return new StationsOverTimeDTO().setPattern(pattern).setOverview(overviewPoints(overview));
            });
    }

    /**
     * Converts a bucket map into points in the map's iteration order. Callers pass TreeMaps, so
     * the points come out chronological.
     */
    private static java.util.List<StationsOverTimeDTO.OverviewPoint> overviewPoints(java.util.Map<String, Double> buckets) {
        return buckets.entrySet().stream()
                .map(e -> new StationsOverTimeDTO.OverviewPoint().setTime(e.getKey()).setValue(e.getValue()))
                .collect(java.util.stream.Collectors.toList());
    }

    /**
     * Compute a Time Radial: EKW counts summed per 15-minute bucket of the day, overall and per line.
     */
    public Uni<TimeRadialDTO> computeTimeRadial(
            org.hibernate.reactive.mutiny.Mutiny.Session session, List<String> sessionIds) {
        // Folds EKW counts onto a 24-hour clock of 96 quarter-hour slots, so points from different
        // days at the same time of day add together. It returns both an overall list and a
        // per-line list.
        return fetchSelectedSeasonReport(session, sessionIds)
            .onItem().transform(season -> {
                // Index by the day's 96 fifteen-minute buckets
                final int bucketCount = 96;
                // Overall slots come from the group's session-level timed points.
                double[] byBucket = new double[bucketCount];

                // Per-line aggregation keyed by line name
                java.util.Map<String, double[]> lineBucketMap = new java.util.LinkedHashMap<>();

                // Each session uses its BARCODE group if present, otherwise SCALE.
                for (SessionReportDTO s : season.getSessionReports()) {
                    java.util.Optional<ScaleOrBarcodeDTO> grp = findGroup(s, "BARCODE");
                    if (grp.isEmpty()) grp = findGroup(s, "SCALE");
                    if (grp.isEmpty()) continue;
                    // The overall figures come from this group-level report. The per-line figures
                    // below come from station reports, so the line totals need not add up to the
                    // overall ones.
                    ReportDTO sessionReport = grp.get().getSessionReport();
                    if (sessionReport != null && sessionReport.getTimed() != null) {
                        for (TimeReportDTO t : sessionReport.getTimed()) {
                            LocalDateTime d = t.getDate();
                            if (d == null) continue;
                            // The slot is hour * 4 plus the quarter of the hour. For example,
                            // 13:50 gives 52 + 3 = 55. The clamp keeps the index within 0..95.
                            int idx = Math.max(0, Math.min(95, d.getHour() * 4 + (d.getMinute() / 15)));
                            byBucket[idx] += nz(t.getTimeResult().getEkwCount());
                        }
                    }

                    // Sessions without per-instruction reports still count in the overall slots,
                    // but add no line data.
                    java.util.List<PackInstructionReportDTO> perPi = grp.get().getPerInstructionReports();
                    if (perPi == null) continue;
                    for (PackInstructionReportDTO pir : perPi) {
                        if (pir.getLineReports() == null) continue;
                        for (SessionLineReportDTO line : pir.getLineReports()) {
                            if (line.getStationResults() == null) continue;
                            // Lines without a name get the empty string, and the check inside the
                            // loop then skips all their stations.
                            String lineName = Optional.ofNullable(line.getLineName()).orElse("");
                            for (SessionStationReportDTO st : line.getStationResults()) {
                                if (lineName.isBlank()) continue;
                                ReportDTO stRep = st.getStationResults();
                                if (stRep == null || stRep.getTimed() == null) continue;
                                // Each line name gets its own 96-slot array the first time it is
                                // seen. Every station on that line, under any instruction or
                                // session, adds into it.
                                double[] arr = lineBucketMap.computeIfAbsent(lineName, k -> new double[bucketCount]);
                                for (TimeReportDTO t : stRep.getTimed()) {
                                    LocalDateTime d = t.getDate();
                                    if (d == null) continue;
                                    // Station points use the same slot formula as the overall
                                    // series.
                                    int idx = Math.max(0, Math.min(95, d.getHour() * 4 + (d.getMinute() / 15)));
                                    // A missing or invalid EKW count adds nothing.
                                    arr[idx] += nz(t.getTimeResult().getEkwCount());
                                }
                            }
                        }
                    }
                }

                // Build byHour (sparse)
                java.util.List<TimeRadialDTO.HourValue> hours = new java.util.ArrayList<>();
                // Only slots with a positive total are emitted, so the list is sparse.
                for (int i = 0; i < bucketCount; i++) {
                    double v = byBucket[i];
                    if (v > 0) {
                        // The slot number is turned back into a clock time: slot 55 gives hour 13
                        // and minute 45, the start of the quarter.
                        int hour = i / 4;
                        int minute = (i % 4) * 15;
                        hours.add(new TimeRadialDTO.HourValue()
                                .setHour(hour)
                                .setMinute(minute)
                                .setValue(v));
                    }
                }

                // Build per-line per-bucket points with time and minute
                java.util.List<TimeRadialDTO.HourStationValue> perStation = new java.util.ArrayList<>();
                // Line arrays are read in first-seen order, and empty slots are skipped in the
                // same way.
                for (java.util.Map.Entry<String, double[]> e : lineBucketMap.entrySet()) {
                    final String line = e.getKey();
                    double[] vals = e.getValue();
                    for (int i = 0; i < bucketCount; i++) {
                        double v = vals[i];
                        if (v <= 0) continue;
                        int hour = i / 4;
                        int minute = (i % 4) * 15;
                        // The line name is placed in the station ID field of each point.
                        perStation.add(new TimeRadialDTO.HourStationValue()
                                .setStationId(line)
                                .setHour(hour)
                                .setMinute(minute)
                                .setValue(v));
                    }
                }

                // Sort: hours globally by value DESC, perStation by value DESC
                perStation.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));
                // Both lists end up ordered by value, highest first, not by time.
                hours.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));

                // The result combines the overall slots and the per-line slots.
                return new TimeRadialDTO().setByHour(hours).setByHourPerStation(perStation);
            });
    }

    /**
     * Compute LineRadial: total EKW per station (EKWs measure).
     */
    public Uni<LineRadialDTO> computeLineRadial(org.hibernate.reactive.mutiny.Mutiny.Session session, List<String> sessionIds) {
        // Totals EKW count per station name and places the stations at equal angles around a
        // circle, one point per station.
        return fetchSelectedSeasonReport(session, sessionIds)
            .onItem().transform(season -> {
                // Insertion order fixes which station gets which angle.
                java.util.Map<String, Double> byStation = new java.util.LinkedHashMap<>();
                for (SessionReportDTO s : season.getSessionReports()) {
                    java.util.Optional<ScaleOrBarcodeDTO> grp = findGroup(s, "BARCODE");
                    if (grp.isEmpty()) grp = findGroup(s, "SCALE");
                    if (grp.isEmpty()) continue;
                    for (PackInstructionReportDTO pir : grp.get().getPerInstructionReports()) {
                        for (SessionLineReportDTO line : pir.getLineReports()) {
                            for (SessionStationReportDTO st : line.getStationResults()) {
                                // Station-level EKW counts with the same name are added together
                                // across instructions, lines and sessions.
                                double val = nz(st.getStationResults().getEkwCount());
                                byStation.merge(st.getStationName(), val, Double::sum);
                            }
                        }
                    }
                }
                // One angle point per station, stations spread evenly around the circle
                java.util.List<LineRadialDTO.Station> stations = new java.util.ArrayList<>();
                // n is at least 1 so the angle division never divides by zero. With no stations
                // the loop does not run anyway.
                int idx = 0; int n = Math.max(1, byStation.size());
                for (java.util.Map.Entry<String, Double> e : byStation.entrySet()) {
                    // Angles are spaced evenly: three stations get 0, 120 and 240 degrees, and
                    // seven stations get about 51.43 degrees apart, rounded to whole degrees.
                    double angle = (idx++) * 360.0 / n;
                    LineRadialDTO.Station st = new LineRadialDTO.Station()
                            .setStationId(e.getKey())
                            .setName(e.getKey())
                            .setPoints(java.util.List.of(new LineRadialDTO.Point().setAngle((int)Math.round(angle)).setValue(e.getValue())));
                    // Each station carries a single point holding its total.
                    stations.add(st);
                }
                return new LineRadialDTO().setStations(stations);
            });
    }

    /**
     * Scale Packout table rows.
     */
    public Uni<TablesDTO.ScalePackout> computeScalePackout(org.hibernate.reactive.mutiny.Mutiny.Session session, List<String> sessionIds) {
        // Builds the table from the SCALE group, with the comparison columns against barcode and
        // intake.
        return buildPackout(session, sessionIds, true);
    }

    /**
     * Barcode Packout table rows.
     */
    public Uni<TablesDTO.BarcodePackout> computeBarcodePackout(org.hibernate.reactive.mutiny.Mutiny.Session session, List<String> sessionIds) {
        // Builds rows from the BARCODE group, with the comparison columns against scale and
        // intake. ScalePackout is only the carrier type that buildPackout returns, so its rows are
        // moved into a BarcodePackout.
        return buildPackout(session, sessionIds, false)
                .onItem().transform(base -> {
                    // Reuse the rows built from the BARCODE group
                    TablesDTO.BarcodePackout dto = new TablesDTO.BarcodePackout();
                    // The row list is handed over as it is, without copying.
                    dto.setRows(base.getRows());
                    return dto;
                });
    }

    /**
     * Produces one row per station, per line, per instruction, per selected session, from the
     * SCALE group when scale is true and from the BARCODE group otherwise. Sessions without the
     * chosen group produce no rows.
     */
    private Uni<TablesDTO.ScalePackout> buildPackout(org.hibernate.reactive.mutiny.Mutiny.Session session, List<String> sessionIds, boolean scale) {
        return fetchSelectedSeasonReport(session, sessionIds)
            .onItem().transform(season -> {
                java.util.List<TablesDTO.Row> rows = new java.util.ArrayList<>();
                for (SessionReportDTO sr : season.getSessionReports()) {
                    String sessionName = sr.getSessionName();
                    // No fallback to the other group is made here, unlike the chart methods.
                    java.util.Optional<ScaleOrBarcodeDTO> grp = findGroup(sr, scale ? "SCALE" : "BARCODE");
                    if (grp.isEmpty()) continue;
                    for (PackInstructionReportDTO pir : grp.get().getPerInstructionReports()) {
                        // The instruction name is repeated on every row beneath it.
                        String instr = pir.getName();
                        for (SessionLineReportDTO line : pir.getLineReports()) {
                            String lineName = line.getLineName();
                            for (SessionStationReportDTO st : line.getStationResults()) {
                                ReportDTO r = st.getStationResults();
                                TablesDTO.Row row = new TablesDTO.Row();
                                // Row IDs are random, so they change on every call and cannot be
                                // used to match rows between requests.
                                row.rowId = java.util.UUID.randomUUID().toString();
                                row.sessionName = sessionName;
                                row.lineName = lineName;
                                row.stationName = st.getStationName();
                                // The station number is the digits pulled from the station name,
                                // or 0 when there are none.
                                row.stationNumber = tryParseStationNumber(st.getStationName());
                                // The staff count is the number of staff result entries, or 0 when
                                // there are none.
                                row.staffCountAtStation = st.getSessionStaffResults() == null ? 0 : st.getSessionStaffResults().size();
                                row.packInstructionName = instr;
                                row.type = scale ? "Scale" : "Barcode";
                                // Count-like values are rounded to whole numbers, with invalid
                                // values becoming 0.
                                row.count = (int) Math.round(nz(r.getCount()));
                                row.units = nz(r.getUnits());
                                row.boxes = nz(r.getBoxes());
                                row.pallets = nz(r.getPallets());
                                row.weight = nz(r.getWeight());
                                row.ekwCount = nz(r.getEkwCount());
                                row.ekwEquivalent = nz(r.getEkwEquivalent());
                                row.targetEkw = nz(r.getTargetEkw());
                                row.wasteCount = (int) Math.round(nz(r.getWasteCount()));
                                row.wasteKg = nz(r.getWasteKg());
                                row.locks = (int) Math.round(nz(r.getLocks()));
                                // The last timestamp is the session's, so it is the same on every
                                // row of that session.
                                row.last = iso(sr.getLast());

                                // Scale rows compare against barcode and intake, and keep the
                                // waste-versus-scale percentage.
                                if (scale) {
                                    row.unitsVsBarcode = nz(r.getUnitsVsBarcode());
                                    row.unitsVsIntake = nz(r.getUnitsVsIntake());
                                    row.boxesVsBarcode = nz(r.getBoxesVsBarcode());
                                    row.boxesVsIntake = nz(r.getBoxesVsIntake());
                                    row.palletsVsBarcode = nz(r.getPalletsVsBarcode());
                                    row.palletsVsIntake = nz(r.getPalletsVsIntake());
                                    row.weightVsBarcode = nz(r.getWeightVsBarcode());
                                    row.weightVsIntake = nz(r.getWeightVsIntake());
                                    row.ekwCountVsBarcode = nz(r.getEkwCountVsBarcode());
                                    row.ekwCountVsIntake = nz(r.getEkwCountVsIntake());
                                    row.ekwEquivalentVsBarcode = nz(r.getEkwEquivalentVsBarcode());
                                    row.ekwEquivalentVsIntake = nz(r.getEkwEquivalentVsIntake());
                                    row.wastePercentageVsScale = nz(r.getWastePercentageVsScale());
                                } else {
                                    // Barcode rows compare against scale and intake in the
                                    // matching set of fields.
                                    row.unitsVsScale = nz(r.getUnitsVsScale());
                                    row.unitsVsIntake = nz(r.getUnitsVsIntake());
                                    row.boxesVsScale = nz(r.getBoxesVsScale());
                                    row.boxesVsIntake = nz(r.getBoxesVsIntake());
                                    row.palletsVsScale = nz(r.getPalletsVsScale());
                                    row.palletsVsIntake = nz(r.getPalletsVsIntake());
                                    row.weightVsScale = nz(r.getWeightVsScale());
                                    row.weightVsIntake = nz(r.getWeightVsIntake());
                                    row.ekwCountVsScale = nz(r.getEkwCountVsScale());
                                    row.ekwCountVsIntake = nz(r.getEkwCountVsIntake());
                                    row.ekwEquivalentVsScale = nz(r.getEkwEquivalentVsScale());
                                    row.ekwEquivalentVsIntake = nz(r.getEkwEquivalentVsIntake());
                                    // Barcode waste % is taken from the report's waste-vs-scale value
                                    row.wastePercentageBarcode = nz(r.getWastePercentageVsScale());
                                }

                                rows.add(row);
                            }
                        }
                    }
                }
                // The rows stay in traversal order, with no sorting.
                TablesDTO.ScalePackout dto = new TablesDTO.ScalePackout();
                dto.setRows(rows);
                return dto;
            });
    }

    /**
     * Session Intake Waste table: one row per session. Percentages are left at 0.0.
     */
    public Uni<TablesDTO.SessionIntakeWaste> computeIntakeWaste(org.hibernate.reactive.mutiny.Mutiny.Session session, List<String> sessionIds) {
        // Builds one row per selected session with intake, packed and waste weights in kilograms.
        return fetchSelectedSeasonReport(session, sessionIds)
            .onItem().transform(season -> {
                java.util.List<TablesDTO.SessionRow> rows = new java.util.ArrayList<>();
                for (SessionReportDTO sr : season.getSessionReports()) {
                    // Intake is the INTAKE group's session-level weight, or 0 when the group is
                    // missing.
                    double intakeKg = findGroup(sr, "INTAKE").map(g -> nz(g.getSessionReport().getWeight())).orElse(0.0);
                    java.util.Optional<ScaleOrBarcodeDTO> barcodeGrp = findGroup(sr, "BARCODE");
                    java.util.Optional<ScaleOrBarcodeDTO> scaleGrp = findGroup(sr, "SCALE");
                    // Packed weight comes from BARCODE whenever that group exists, even when its
                    // weight is 0. SCALE is used only when there is no BARCODE group at all. For
                    // example, BARCODE present at 0 kg with SCALE at 80 kg gives 0.
                    double packedKg = barcodeGrp.map(g -> nz(g.getSessionReport().getWeight()))
                            .orElseGet(() -> scaleGrp.map(g -> nz(g.getSessionReport().getWeight())).orElse(0.0));
                    // Waste: prefer group-level when available; otherwise aggregate station-level wasteKg
                    double wasteKg = 0.0;
                    // Waste follows the same order as in computeIntakeVsBarcode: BARCODE group,
                    // SCALE group, BARCODE station sum, SCALE station sum, taking the first
                    // positive value.
                    if (barcodeGrp.isPresent()) wasteKg = nz(barcodeGrp.get().getSessionReport().getWasteKg());
                    if (wasteKg <= 0.0 && scaleGrp.isPresent()) wasteKg = nz(scaleGrp.get().getSessionReport().getWasteKg());
                    if (wasteKg <= 0.0 && barcodeGrp.isPresent()) {
                        // Any exception while walking the nested lists ends this fallback and
                        // keeps the earlier value.
                        try {
                            double sum = 0.0;
                            for (PackInstructionReportDTO pir : barcodeGrp.get().getPerInstructionReports()) {
                                for (SessionLineReportDTO line : pir.getLineReports()) {
                                    for (SessionStationReportDTO st : line.getStationResults()) {
                                        ReportDTO r = st.getStationResults();
                                        sum += nz(r.getWasteKg());
                                    }
                                }
                            }
                            // The station sum is used only when it is positive.
                            if (sum > 0) wasteKg = sum;
                        } catch (Throwable ignore) {}
                    }
                    if (wasteKg <= 0.0 && scaleGrp.isPresent()) {
                        // The SCALE station sum is the last source tried.
                        try {
                            double sum = 0.0;
                            for (PackInstructionReportDTO pir : scaleGrp.get().getPerInstructionReports()) {
                                for (SessionLineReportDTO line : pir.getLineReports()) {
                                    for (SessionStationReportDTO st : line.getStationResults()) {
                                        ReportDTO r = st.getStationResults();
                                        sum += nz(r.getWasteKg());
                                    }
                                }
                            }
                            // If nothing positive was found, the session's waste stays 0.
                            if (sum > 0) wasteKg = sum;
                        } catch (Throwable ignore) {}
                    }

                    TablesDTO.SessionRow row = new TablesDTO.SessionRow();
                    // The session ID gives the row a stable ID; a session report without an ID
                    // gets a random one instead.
                    row.rowId = (sr.getId() != null ? sr.getId().toString() : java.util.UUID.randomUUID().toString());
                    row.sessionName = sr.getSessionName();
                    row.intakeKg = intakeKg;
                    row.intakePct = 0.0;
                    row.packedKg = packedKg;
                    row.packedPct = 0.0;
                    row.wasteKg = wasteKg;
                    row.wastePct = 0.0;
                    rows.add(row);
                }
                TablesDTO.SessionIntakeWaste out = new TablesDTO.SessionIntakeWaste();
                out.setRows(rows);
                return out;
            });
    }

    /** Report builder: returns an empty page with the column layout. */
    public ReportBuilderPageDTO computeReportBuilder(
        org.hibernate.reactive.mutiny.Mutiny.Session session, List<String> sessionIds, int page, int pageSize) {
        // Works synchronously and reads neither the session nor the selection. It echoes the
        // paging values, reports a total of 0 and returns an empty row list under a fixed
        // five-column layout.
        ReportBuilderPageDTO dto = new ReportBuilderPageDTO();
        // The page and page size are returned as passed in, without validation.
        dto.setPage(page).setPageSize(pageSize);
        dto.setTotal(0L);
        // Only the "value" column is given a type, "number"; the other columns have no type set.
        dto.setColumns(java.util.List.of(
            new ReportBuilderPageDTO.Column().setField("session").setHeader("Session"),
            new ReportBuilderPageDTO.Column().setField("station").setHeader("Station"),
            new ReportBuilderPageDTO.Column().setField("instruction").setHeader("Instruction"),
            new ReportBuilderPageDTO.Column().setField("metric").setHeader("Metric"),
            new ReportBuilderPageDTO.Column().setField("value").setHeader("Value").setType("number")
        ));
        // The empty row list is mutable.
        dto.setRows(new java.util.ArrayList<>());
        return dto;
    }

    private int tryParseStationNumber(String s) {
        if (s == null) return 0;
        try {
            String digits = s.replaceAll("[^0-9]", "");
            return digits.isEmpty() ? 0 : Integer.parseInt(digits);
        } catch (Throwable t) { return 0; }
    }
}
