/*
 * Serves packing-session figures as flat JSON rows for tables, under rest/session-rows and
 * rest/session-rows-station. Both endpoints follow the same path. They read the configured farm
 * and packing shed ids and load the farm in a reactive Hibernate session. Then they find the shed,
 * parse the session id and build a SessionReportDTO through ReportMappings. Next they walk its
 * groups, pack instructions, lines and stations into Row objects, filtered by type and station
 * range, and sort them. The station endpoint then merges rows that differ only in pack
 * instruction. Lookup or parse failures end in an empty list rather than an error.
 */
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

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;

import lombok.extern.log4j.Log4j2;

import org.hibernate.reactive.mutiny.Mutiny;

import za.co.seltavia.web.server.ReportMappings;
import za.co.uweassist.client.packinstruction.PackInstruction;
import za.co.uweassist.client.packshed.PackingShed;
import za.co.uweassist.config.IUWESystem;
import za.co.uweassist.server.services.IFarmService;
import za.co.uweassist.server.services.IPackingSessionService;
import za.co.uweassist.web.dto.reports.PackInstructionReportDTO;
import za.co.uweassist.web.dto.reports.ReportDTO;
import za.co.uweassist.web.dto.reports.SessionReportDTO;

/**
 * REST service layer for session-related tabular views.
 *
 * Endpoints are relative to application context root; all are under /rest/**.
 */
@Log4j2
@Path("rest")
@Produces(MediaType.APPLICATION_JSON)
@Tag(name = "Session Tables", description = "Tabular packing session data")
public class SessionTablesRestService implements IUWESystem
{
    /**
     * Opens the reactive session that the farm and packing-session lookups of one request share,
     * so both run inside the same withSession call.
     */
    @Inject
    private Mutiny.SessionFactory sessionFactory;
    @Inject
    private IFarmService<?> farmService;
    /**
     * Loads the packing session by id inside buildSessionReport.
     */
    @Inject
    private IPackingSessionService<?> packingSessionService;

    /**
     * Returns one row per group, pack instruction, line and station of the session report. Type is
     * optional and is matched after normalizeTypeOrNull, so "scales" or "bar" select the Scale or
     * Barcode group. startStation and endStation are optional inclusive bounds on the number read
     * from each station name.
     */
    @GET
    @Path("session-rows")
    public Uni<List<Row>> getSessionRows(@QueryParam("sessionId") @NotNull String sessionId,
                                         @QueryParam("type") String type,
                                         @QueryParam("startStation") Integer startStation,
                                         @QueryParam("endStation") Integer endStation)
    {
        UUID farmUUID = getSystemFarmId();
        UUID packingShedUUID = getSystemPackingShedId();
        // Without both configured ids there is nothing to look up, so the endpoint answers with an
        // empty list before any session is opened.
        if (farmUUID == null || packingShedUUID == null)
        {
            log.warn("System farm or packing shed not configured");
            return Uni.createFrom().item(List.of());
        }
        // Normalised once, outside the lambda, so it can be captured as a final value and compared
        // against the group type in flattenToRows.
        final String wantedType = normalizeTypeOrNull(type);
        return sessionFactory.withSession(session -> farmService.getFarm(session, farmUUID, null)
                                                                .chain(farm -> {
                                                                    if (farm == null)
                                                                    {
                                                                        log.warn("Could not resolve farm {} for session rows", farmUUID);
                                                                        return Uni.createFrom().item(List.of());
                                                                    }
                                                                    PackingShed<?> shed = farm.getPackingShed(packingShedUUID);
                                                                    if (shed == null)
                                                                    {
                                                                        log.warn("Could not resolve packing shed {} for farm {}", packingShedUUID, farmUUID);
                                                                        return Uni.createFrom().item(List.of());
                                                                    }
                                                                    UUID sid;
                                                                    try
                                                                    {
                                                                        // The sessionId is parsed only after the farm and
                                                                        // shed are resolved, so a malformed id still costs
                                                                        // one farm lookup. Any parse failure yields an empty
                                                                        // list instead of an HTTP error status.
                                                                        sid = UUID.fromString(sessionId);
                                                                    }
                                                                    catch (Exception e)
                                                                    {
                                                                        log.warn("Invalid sessionId provided: {}", sessionId);
                                                                        return Uni.createFrom().item(List.of());
                                                                    }
                                                                    // Copied into a fresh list so the report mapping
                                                                    // works on its own list rather than the farm's
                                                                    // collection.
                                                                    var basePis = new ArrayList<PackInstruction<?, ?>>(farm.getAllPackInstructions());
                                                                    return buildSessionReport(session, sid, shed, basePis)
                                                                            .onItem()
                                                                            .transform(dto -> dto == null ? List.<Row>of() : flattenToRows(dto, wantedType, startStation, endStation));
                                                                }));
    }

    /**
     * Does the same lookup and filtering as getSessionRows and then merges the rows in
     * aggregateRowsByStation. Each type, line and station then appears once, with pack instruction
     * totals combined and packInstructionName left null.
     */
    @GET
    @Path("session-rows-station")
    public Uni<List<Row>> getSessionRowsByStation(@QueryParam("sessionId") @NotNull String sessionId,
                                                  @QueryParam("type") String type,
                                                  @QueryParam("startStation") Integer startStation,
                                                  @QueryParam("endStation") Integer endStation)
    {
        UUID farmUUID = getSystemFarmId();
        UUID packingShedUUID = getSystemPackingShedId();
        if (farmUUID == null || packingShedUUID == null)
        {
            log.warn("System farm or packing shed not configured");
            return Uni.createFrom().item(List.of());
        }
        final String wantedType = normalizeTypeOrNull(type);
        return sessionFactory.withSession(session -> farmService.getFarm(session, farmUUID, null)
                                                                .chain(farm -> {
                                                                    if (farm == null)
                                                                    {
                                                                        log.warn("Could not resolve farm {} for station rows", farmUUID);
                                                                        return Uni.createFrom().item(List.of());
                                                                    }
                                                                    PackingShed<?> shed = farm.getPackingShed(packingShedUUID);
                                                                    if (shed == null)
                                                                    {
                                                                        log.warn("Could not resolve packing shed {} for farm {}", packingShedUUID, farmUUID);
                                                                        return Uni.createFrom().item(List.of());
                                                                    }
                                                                    UUID sid;
                                                                    try
                                                                    {
                                                                        sid = UUID.fromString(sessionId);
                                                                    }
                                                                    catch (Exception e)
                                                                    {
                                                                        log.warn("Invalid sessionId provided: {}", sessionId);
                                                                        return Uni.createFrom().item(List.of());
                                                                    }
                                                                    var basePis = new ArrayList<PackInstruction<?, ?>>(farm.getAllPackInstructions());
                                                                    return buildSessionReport(session, sid, shed, basePis)
                                                                            .onItem()
                                                                            .transform(dto -> dto == null ? List.<Row>of() :
                                                                                    aggregateRowsByStation(sid,
                                                                                                           flattenToRows(dto, wantedType, startStation, endStation)));
                                                                }));
    }

    /**
     * Looks up the packing session and maps it, with the shed and pack instructions, into a
     * SessionReportDTO. The item is null when the session does not exist, and both callers turn
     * that into an empty list. An empty list is passed as the third mapping argument, and the
     * instruction list is copied again before mapping.
     */
    private Uni<SessionReportDTO> buildSessionReport(Mutiny.Session session,
                                                     UUID packingSessionId,
                                                     PackingShed<?> shed,
                                                     List<PackInstruction<?, ?>> basePackInstructions)
    {
        return packingSessionService.getSession(session, packingSessionId)
                                    .onItem()
                                    .transform(packingSession -> {
                                        if (packingSession == null)
                                        {
                                            log.warn("Could not find packing session {}", packingSessionId);
                                            return null;
                                        }
                                        return ReportMappings.INSTANCE.toSessionReportDTO(packingSession,
                                                                                          packingSessionId,
                                                                                          java.util.Collections.emptyList(),
                                                                                          shed,
                                                                                          new ArrayList<>(basePackInstructions));
                                    });
    }

    /**
     * Maps a user-supplied type to the labels flattenToRows produces. Null or blank means no
     * filter. After trimming and upper-casing, the prefixes SCA, BAR and INT give "Scale",
     * "Barcode" and "Intake", and anything else comes back upper-cased. Example: " barcodes "
     * becomes "BARCODES", starts with BAR and returns "Barcode"; "other" returns "OTHER", which
     * matches a group whose id upper-cases to "OTHER".
     */
    private static String normalizeTypeOrNull(String raw)
    {
        if (raw == null || raw.isBlank())
        {
            return null;
        }
        String t = raw.trim().toUpperCase(Locale.ROOT);
        if (t.startsWith("SCA"))
        {
            return "Scale";
        }
        if (t.startsWith("BAR"))
        {
            return "Barcode";
        }
        if (t.startsWith("INT"))
        {
            return "Intake";
        }
        return t;
    }

    /**
     * Decides whether a station passes the optional inclusive range, where a missing bound leaves
     * that side open. Example with start 5 and no end: "Station 12" parses to 12 and passes,
     * "Station 3" fails, and a name with no digits parses to -1 and is kept. Any name passes when
     * both bounds are null.
     */
    private static boolean stationInRange(String stationName, Integer start, Integer end)
    {
        if (start == null && end == null)
        {
            return true;
        }
        try
        {
            int n = tryParseStationNumber(stationName);
            if (n < 0)
            {
                return true; // unknown numbers are included
            }
            int s = start == null ? Integer.MIN_VALUE : start;
            int e = end == null ? Integer.MAX_VALUE : end;
            return n >= s && n <= e;
        }
        catch (Throwable ignored)
        {
            return true;
        }
    }

    private static int tryParseStationNumber(String s)
    {
        try
        {
            String str = s == null ? "" : s.trim();
            // Extract first integer found (1-3 digits) to support names like "Station 12"
            Matcher m = java.util.regex.Pattern.compile("(\\d{1,3})").matcher(str);
            if (m.find())
            {
                return Integer.parseInt(m.group(1));
            }
            // fallback: try whole string
            return Integer.parseInt(str);
        }
        catch (Exception ignore)
        {
            return -1;
        }
    }

    /**
     * Builds a pipe-joined key from session, type, line, station and pack instruction, writing
     * nulls as empty text. Station rows pass null for the pack instruction, so their id ends with
     * a trailing "|". Two rows get the same id when all five parts match.
     */
    private static String rowId(UUID sessionId, String type, String line, String station, String pi)
    {
        String sid = sessionId == null ? "" : sessionId.toString();
        return String.join("|", sid, type == null ? "" : type, line == null ? "" : line, station == null ? "" : station, pi == null ? "" : pi);
    }

    /**
     * Report figures may be null, but rows carry primitive doubles, so a missing figure reads as
     * 0.
     */
    private static double valueOrZero(Double d)
    {
        return d == null ? 0.0d : d;
    }

    /**
     * Walks the dto's groups, then each group's per-instruction reports, their line reports and
     * their station results, emitting one Row per station result that has a ReportDTO. Null
     * entries at any level are skipped rather than failing the request.
     */
    private List<Row> flattenToRows(SessionReportDTO dto, String wantedType, Integer startStation, Integer endStation)
    {
        if (dto == null || dto.getScaleOrBarcode() == null)
        {
            return List.of();
        }
        List<Row> out = new ArrayList<>();
        UUID sid = dto.getId();
        String sessionName = dto.getSessionName();
        for (var g : dto.getScaleOrBarcode())
        {
            if (g == null)
            {
                continue;
            }
            String gid = g.getId();
            if (gid == null)
            {
                continue;
            }
            // Group ids are upper-cased, and the singular and plural forms of scale and barcode,
            // plus intake, are mapped to the labels normalizeTypeOrNull returns. So "scales" and
            // "Scale" both become "Scale", and other ids stay upper-cased.
            String type = gid.toUpperCase(Locale.ROOT);
            if ("SCALES".equals(type)) { type = "Scale"; }
            if ("SCALE".equals(type))  { type = "Scale"; }
            if ("BARCODES".equals(type)) { type = "Barcode"; }
            if ("BARCODE".equals(type)) { type = "Barcode"; }
            if ("INTAKE".equals(type)) { type = "Intake"; }
            if (wantedType != null && !type.equals(wantedType))
            {
                continue;
            }
            List<PackInstructionReportDTO> instructions = g.getPerInstructionReports();
            if (instructions == null)
            {
                continue;
            }
            for (var pir : instructions)
            {
                // The names are read before the null checks so they can be carried into each row
                // built further down the loop.
                String piName = pir == null ? null : pir.getName();
                if (pir == null || pir.getLineReports() == null)
                {
                    continue;
                }
                for (var lr : pir.getLineReports())
                {
                    String lineName = lr == null ? null : lr.getLineName();
                    if (lr == null || lr.getStationResults() == null)
                    {
                        continue;
                    }
                    for (var ss : lr.getStationResults())
                    {
                        if (ss == null)
                        {
                            continue;
                        }
                        String stationName = ss.getStationName();
                        if (!stationInRange(stationName, startStation, endStation))
                        {
                            continue;
                        }
                        ReportDTO r = ss.getStationResults();
                        if (r == null)
                        {
                            continue;
                        }
                        Row row = new Row();
                        row.rowId = rowId(sid, type, lineName, stationName, piName);
                        row.type = type;
                        row.sessionName = sessionName;
                        row.packInstructionName = piName;
                        row.lineName = lineName;
                        row.stationName = stationName;
                        // A value of -1 means no number could be read, and the sorts below put
                        // such stations after all numbered ones.
                        row.stationNumber = tryParseStationNumber(stationName);
                        // Intake station results are marked false and all others true.
                        row.isStationTruth = !ss.isIntake();
                        if (r.getLast() != null)
                        {
                            // The timestamp is kept as text, and aggregateRowsByStation parses it
                            // back when it must pick the latest one.
                            row.last = r.getLast().toString();
                        }
                        else
                        {
                            row.last = null;
                        }
                        row.count = valueOrZero(r.getUnits());
                        row.boxes = valueOrZero(r.getBoxes());
                        row.pallets = valueOrZero(r.getPallets());
                        row.ekwCount = valueOrZero(r.getEkwCount());
                        row.weight = valueOrZero(r.getWeight());
                        row.ekwEquivalent = valueOrZero(r.getEkwEquivalent());
                        row.wasteKg = valueOrZero(r.getWasteKg());
                        row.wasteCount = valueOrZero(r.getWasteCount());
                        row.wastePercentageVsScale = valueOrZero(r.getWastePercentageVsScale());
                        row.targetEkw = valueOrZero(r.getTargetEkw());
                        out.add(row);
                    }
                }
            }
        }
        // Orders by type, line name, station number with unknown numbers last, then pack
        // instruction name. Nulls sort as empty text, so rows with no line name come first within
        // their type.
        out.sort(Comparator.comparing((Row r1) -> nullSafe(r1.type))
                           .thenComparing(r1 -> nullSafe(r1.lineName))
                           .thenComparingInt(r1 -> r1.stationNumber < 0 ? Integer.MAX_VALUE : r1.stationNumber)
                           .thenComparing(r1 -> nullSafe(r1.packInstructionName)));
        return out;
    }

    private static String nullSafe(String s)
    {
        return s == null ? "" : s;
    }

    /**
     * Tries, in order, an ISO instant ending in Z, an ISO offset date-time, and an ISO local
     * date-time read in the JVM's default zone, returning the first that parses. Null, blank or
     * unparseable text gives null.
     */
    private static java.time.Instant parseLastToInstant(String s)
    {
        try
        {
            if (s == null || s.isBlank())
            {
                return null;
            }
            try
            {
                return java.time.Instant.parse(s);
            }
            catch (Exception ignored)
            {
            }
            try
            {
                return java.time.OffsetDateTime.parse(s).toInstant();
            }
            catch (Exception ignored)
            {
            }
            try
            {
                return java.time.LocalDateTime.parse(s).atZone(java.time.ZoneId.systemDefault()).toInstant();
            }
            catch (Exception ignored)
            {
            }
        }
        catch (Exception ignored)
        {
        }
        return null;
    }

    /**
     * Merges rows by type, line name and station name, where the LinkedHashMap's insertion order
     * matters only until the final sort. The first row of a group fixes its session name, station
     * number and isStationTruth, and later rows add to the counts.
     */
    private List<Row> aggregateRowsByStation(UUID sessionId, List<Row> rows)
    {
        if (rows == null || rows.isEmpty())
        {
            return List.of();
        }
        // Group by type + lineName + stationName (ignore PI)
        java.util.Map<String, Row> grouped = new java.util.LinkedHashMap<>();
        for (Row r : rows)
        {
            if (r == null)
            {
                continue;
            }
            String key = String.join("|", nullSafe(r.type), nullSafe(r.lineName), nullSafe(r.stationName));
            Row agg = grouped.get(key);
            if (agg == null)
            {
                agg = new Row();
                agg.type = r.type;
                agg.sessionName = r.sessionName;
                agg.packInstructionName = null; // not applicable for station view
                agg.lineName = r.lineName;
                agg.stationName = r.stationName;
                agg.stationNumber = r.stationNumber;
                agg.isStationTruth = r.isStationTruth;
                grouped.put(key, agg);
            }
            // Summations
            agg.count += r.count;
            agg.boxes += r.boxes;
            agg.pallets += r.pallets;
            agg.ekwCount += r.ekwCount;
            agg.weight += r.weight;
            agg.ekwEquivalent += r.ekwEquivalent;
            // Waste
            agg.wasteKg = Math.max(agg.wasteKg, r.wasteKg);
            agg.wasteCount = Math.max(agg.wasteCount, r.wasteCount);
            // For percentage vs scale we need total: we will recompute at the end from aggregated totals
            agg.targetEkw = r.targetEkw;
            // Last: pick latest
            if (r.last != null)
            {
                if (agg.last == null)
                {
                    agg.last = r.last;
                }
                else
                {
                    // Comparison goes through Instant, so texts in different ISO forms compare by
                    // time. An unparseable candidate never replaces a parseable current value.
                    var cur = parseLastToInstant(agg.last);
                    var cand = parseLastToInstant(r.last);
                    if (cur == null || (cand != null && cand.isAfter(cur)))
                    {
                        agg.last = r.last; // replace if current is unparseable or candidate is later
                    }
                }
            }
        }
        // recompute derived fields
        for (Row agg : grouped.values())
        {
            // Station rows get an id with an empty pack instruction part, built from the session
            // and the grouping key.
            agg.rowId = rowId(sessionId, agg.type, agg.lineName, agg.stationName, null);
            // approximate percentage vs scale using agg.weight as total weight if valid
            double denom = agg.weight == 0.0d ? 0.0d : agg.weight;
            // The percentage is recomputed from the merged totals rather than averaged from row
            // percentages. Example: wasteKg 5 over weight 200 gives 2.5, and zero or negative
            // weight gives 0.
            agg.wastePercentageVsScale = denom <= 0.0d ? 0.0d : (agg.wasteKg / denom) * 100.0d;
        }
        // sort values
        List<Row> out = new ArrayList<>(grouped.values());
        // Uses the same order as flattenToRows without the pack instruction key, which no longer
        // exists after merging.
        out.sort(Comparator.comparing((Row r) -> nullSafe(r.type))
                           .thenComparing(r -> nullSafe(r.lineName))
                           .thenComparingInt(r -> r.stationNumber < 0 ? Integer.MAX_VALUE : r.stationNumber));
        return out;
    }

    /**
     * Its public fields, with no accessors, form the JSON shape of each table row. Numeric figures
     * default to 0, and stationNumber defaults to -1 for unknown.
     */
    public static final class Row
    {
        public String rowId;
        public String type;
        public String sessionName;
        public String packInstructionName;
        public String lineName;
        public String stationName;
        public int stationNumber = -1;
        public boolean isStationTruth;
        public double count;
        public double boxes;
        public double pallets;
        public double ekwCount;
        public double weight;
        public double ekwEquivalent;
        public double wasteCount;
        public double wasteKg;
        public double wastePercentageVsScale;
        public double targetEkw;
        public String last; // textual form of the report's last timestamp, or null
    }
}
