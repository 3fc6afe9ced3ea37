package za.co.seltavia.web.assist.rest;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.activitymaster.fsdm.client.services.IActivityMasterService;
import com.guicedee.activitymaster.fsdm.client.services.IEnterpriseService;
import com.guicedee.client.IGuiceContext;
import com.guicedee.client.implementations.ObjectBinderKeys;
import com.guicedee.vertx.VertxEventPublisher;

import io.smallrye.mutiny.Uni;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.constraints.NotNull;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.MediaType;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.Generated;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.reactive.mutiny.Mutiny;

import za.co.uweassist.client.packinstruction.PackInstruction;
import za.co.uweassist.client.packshed.PackingShed;
import za.co.uweassist.client.session.PackingSession;
import za.co.uweassist.client.session.totals.BarcodeTotalsType;
import za.co.uweassist.client.session.totals.ScaleTotalsType;
import za.co.uweassist.client.staff.PackingStaffTimesheet;
import za.co.uweassist.config.BootConfigServer;
import za.co.uweassist.config.IUWESystem;
import za.co.uweassist.constants.actions.PackingSessionIdentifiableAction;
import za.co.uweassist.constants.actions.SessionAction;
import za.co.uweassist.constants.actions.UWEServerMessage;
import za.co.uweassist.server.services.IFarmService;
import za.co.uweassist.server.services.IPackingSessionService;
import za.co.uweassist.server.services.IStaffTimesheetService;
import za.co.uweassist.web.dto.DashboardConfigDTO;
import za.co.uweassist.web.dto.session.PackingSessionBonusStructureDTO;

@Path("rest")
@Produces(MediaType.APPLICATION_JSON)
@Tag(name = "Bonus", description = "Session-level bonus calculations from timesheet data")
public class BonusRestService implements IUWESystem
{
    @Generated
    private static final Logger log = LogManager.getLogger(BonusRestService.class);

    @Inject
    private Mutiny.SessionFactory sessionFactory;

    @Inject
    private IFarmService<?> farmService;
    @Inject
    private IPackingSessionService<?> packingSessionService;
    @Inject
    private IStaffTimesheetService<?> staffTimesheetService;

    @Inject
    @Named("SessionUpdate")
    private VertxEventPublisher<PackingSessionIdentifiableAction<?>> sessionUpdatePublisher;

    @Inject
    private IEnterpriseService<?> enterpriseService;

    public static final class BonusBarcodeRow
    {
        public String staffNumber;
        public String staffName;
        public String lineName;
        public String stationName;
        public double bonusEkw;
        public double bonusCents;
        public double hours;
    }

    public static final class BonusTimesheetRow
    {
        // Hidden/meta
        public String rowId;             // composite: staffNumber|timesheetId|piId|type|stationName
        public String type;              // SCALE or BARCODE

        // Columns: Line, Station, Pack Instruction, Staff, Names
        public String lineName;
        public String stationName;
        public String packInstructionName;
        public String staffNumber;
        public String staffName;

        public String timesheetId;
        public String first;             // display start (ISO/toString)
        public String last;              // display end (ISO/toString)

        // Numeric bonus fields
        public double units;             // Units (unitCount)
        public double targetEkw;         // Target (EKW)
        public double ekwCount;          // Actual EKW scanned/weighed
        public double ekwEquivalent;     // Efficiency EKW equivalent
        public double bonusEkw;          // Bonus EKW
        public double bonusEkwCents;

        public double centsPerStaff;
    }

    // GetTheBonusStructureForASession
    @GET
    @Path("get-session-bonus")
    public Uni<PackingSessionBonusStructureDTO> getSessionBonus(@QueryParam("sessionId") @NotNull String sessionId)
    {
        UUID farmId = getSystemFarmId();
        UUID packingShedId = getSystemPackingShedId();
        if (farmId == null) {
            log.warn("System farm not configured");
            return Uni.createFrom().item(new PackingSessionBonusStructureDTO());
        }
        UUID sid;
        try { sid = UUID.fromString(sessionId); } catch (Exception e) {
            log.warn("Invalid sessionId provided: {}", sessionId);
            return Uni.createFrom().item(new PackingSessionBonusStructureDTO());
        }
        return sessionFactory.withSession(session ->
            enterpriseService.getEnterprise(session, BootConfigServer.applicationName)
                .chain(ent -> IActivityMasterService.getISystem(session, "GraderSystem", ent)
                    .chain(system -> IActivityMasterService.getISystemToken(session, "GraderSystem", ent)
                        .chain(token -> farmService.getFarm(session, farmId, system, token)
                            .chain(farm -> {
                                if (farm == null) {
                                    log.warn("Could not resolve farm {} while getting session bonus", farmId);
                                    return Uni.createFrom().nullItem();
                                }
                                PackingShed<?> shed = null;
                                try {
                                    if (packingShedId != null) {
                                        shed = farm.getPackingShed(packingShedId);
                                    }
                                } catch (Throwable ignored) {
                                    log.debug("Unable to resolve packing shed {} for farm {} while building session bonus response", packingShedId, farmId);
                                }
                                final PackingShed<?> finalShed = shed;
                                return packingSessionService.getSession(session, sid)
                                    .onItem().transform(ps -> {
                                        PackingSessionBonusStructureDTO dto = null;
                                        if (ps != null) {
                                            try {
                                                Object bonus = ps.getClass().getMethod("getBonusStructure").invoke(ps);
                                                if (bonus instanceof PackingSessionBonusStructureDTO b) {
                                                    dto = b;
                                                }
                                            } catch (Throwable ignored) { }
                                        }
                                        if (dto == null) {
                                            dto = new PackingSessionBonusStructureDTO();
                                        }
                                        try {
                                            if (finalShed != null) {
                                                Object dc = finalShed.getDefaultConfig();
                                                if (dc != null) {
                                                    ObjectMapper om = IGuiceContext.get(ObjectBinderKeys.DefaultObjectMapper);
                                                    DashboardConfigDTO dcDto = om.convertValue(dc, DashboardConfigDTO.class);
                                                    dto.setDisplayConfig(dcDto);
                                                }
                                            }
                                        } catch (Throwable setEx) {
                                            log.debug("Could not set dashboard/display config on session bonus DTO", setEx);
                                        }
                                        return dto;
                                    });
                            })))));
    }

    // GetTimesheetsForSessionFilterByScale|Barcode and optionally Start/End station
    // Each row carries a composite rowId so it can serve as the row's unique key.
    // This prevents rows from colliding when multiple rows share the same
    // first/last timesheet values.
    @GET
    @Path("bonus-timesheet-rows")
    public Uni<List<BonusTimesheetRow>> getBonusTimesheetRows(@QueryParam("sessionId") @NotNull String sessionId,
                                                              @QueryParam("type") String type,
                                                              @QueryParam("startStation") Integer startStation,
                                                              @QueryParam("endStation") Integer endStation)
    {
        // Only use system-configured farm and packing shed IDs
        UUID farmId = getSystemFarmId();
        UUID packingShedId = getSystemPackingShedId();
        if (farmId == null || packingShedId == null) {
            log.warn("System farm or packing shed not configured");
            return Uni.createFrom().item(List.of());
        }
        final String wantedType = normalizeType(type);
        UUID sid;
        try { sid = UUID.fromString(sessionId); } catch (Exception e) {
            log.warn("Invalid sessionId provided: {}", sessionId);
            return Uni.createFrom().item(List.of());
        }
        return sessionFactory.withSession(session ->
            enterpriseService.getEnterprise(session, BootConfigServer.applicationName)
                .chain(ent -> IActivityMasterService.getISystem(session, "GraderSystem", ent)
                    .chain(system -> IActivityMasterService.getISystemToken(session, "GraderSystem", ent)
                        .chain(token -> farmService.getFarm(session, farmId, system, token)
                            .chain(farm -> {
                                if (farm == null) {
                                    log.warn("Could not resolve farm {} for bonus timesheet rows", farmId);
                                    return Uni.createFrom().item(List.of());
                                }
                                PackingShed<?> shed = farm.getPackingShed(packingShedId);
                                if (shed == null) {
                                    log.warn("Could not resolve packing shed {} for farm {}",
                                        packingShedId, farmId);
                                    return Uni.createFrom().item(List.of());
                                }
                                // Fetch session and timesheets directly for this operation
                                return packingSessionService.getSession(session, sid)
                                    .onItem().transformToUni(ps -> {
                                        if (ps == null) {
                                            log.warn("Could not find packing session {} for bonus timesheet rows", sid);
                                            return Uni.createFrom().item(List.of());
                                        }
                                        // Restrict PackInstructions to those present in the session, matching Barcode/Scale only
                                        Set<UUID> piIds = extractPackInstructionIdsFromSession(ps, wantedType);
                                        List<PackInstruction> basePis = Optional.ofNullable(farm.getAllPackInstructions())
                                            .orElseGet(Collections::emptyList).stream()
                                            .filter(Objects::nonNull)
                                            .filter(pi -> piIds.contains(getSafeId(pi)))
                                            .collect(Collectors.collectingAndThen(Collectors.toMap(BonusRestService::getSafeId, pi -> pi, (a,b)->a, LinkedHashMap::new), m -> new ArrayList<>(m.values())));
                                        Map<UUID, PackInstruction> piById = basePis.stream()
                                            .filter(Objects::nonNull)
                                            .collect(Collectors.toMap(BonusRestService::getSafeId, pi -> pi, (a,b)->a, LinkedHashMap::new));
                                        return staffTimesheetService.toTimesheets(session, sid)
                                            .onItem().ifNull().continueWith(Collections.emptyList())
                                            .onItem().transform(ts -> buildTimesheetRows(ts, piById, wantedType, startStation, endStation));
                                    });
                            })))));
    }

    // SAVE: responds with {status:'success'|'error', message:''}
    @POST
    @Path("set-session-bonus")
    @Consumes(MediaType.APPLICATION_JSON)
    public Uni<SaveResponse> setSessionBonus(@QueryParam("sessionId") @NotNull String sessionId,
                                             PackingSessionBonusStructureDTO bonus)
    {
        UUID farmId = getSystemFarmId();
        if (farmId == null) {
            log.warn("System farm not configured");
            var resp = SaveResponse.error("System farm not configured");
            return Uni.createFrom().item(resp);
        }
        UUID sid;
        try { sid = UUID.fromString(sessionId); } catch (Exception e) {
            log.warn("Invalid sessionId provided: {}", sessionId);
            var resp = SaveResponse.error("Invalid sessionId");
            return Uni.createFrom().item(resp);
        }
        if (bonus == null) {
            log.warn("No bonus payload supplied for session {}", sid);
            var resp = SaveResponse.error("Missing bonus payload");
            return Uni.createFrom().item(resp);
        }
        // Validate that the farm and session exist
        return sessionFactory.withTransaction(session ->
            enterpriseService.getEnterprise(session, BootConfigServer.applicationName)
                .chain(ent -> IActivityMasterService.getISystem(session, "GraderSystem", ent)
                    .chain(system -> IActivityMasterService.getISystemToken(session, "GraderSystem", ent)
                        .chain(token -> farmService.getFarm(session, farmId, system, token)
                            .chain(farm -> {
                                if (farm == null) {
                                    log.warn("Could not resolve farm {} for saving session bonus", farmId);
                                    return Uni.createFrom().item(false);
                                }
                                return packingSessionService.getSession(session, sid)
                                    .onItem().transform(ps -> ps != null);
                            }))))
        ).chain(valid -> {
            if (!Boolean.TRUE.equals(valid)) {
                return Uni.createFrom().item(SaveResponse.error("Unknown farm or session"));
            }
            // Forward message to session update publisher
            UWEServerMessage uweMsg = new UWEServerMessage();
            try { uweMsg.setFarmId(farmId); } catch (Throwable ignore) { }
            try { uweMsg.setPackingSessionId(sid); } catch (Throwable ignore) { }
           try {
               if (uweMsg.getData() == null) uweMsg.setData(new LinkedHashMap<>());
               uweMsg.getData().put("bonus", bonus);
           } catch (Throwable t) {
               log.error("Failed preparing bonus payload for session {}", sid, t);
               return Uni.createFrom().item(SaveResponse.error("Failed preparing payload"));
           }
           try {
               @SuppressWarnings({"unchecked","rawtypes"})
               PackingSessionIdentifiableAction<?> action = new PackingSessionIdentifiableAction<>(uweMsg);
               action.setSessionAction(SessionAction.SetSessionBonusAction);
               sessionUpdatePublisher.send(action);
           } catch (Throwable t) {
               log.error("Failed publishing SetSessionBonusAction for session {}", sid, t);
               return Uni.createFrom().item(SaveResponse.error("Publish failed"));
           }
           return Uni.createFrom().item(SaveResponse.ok());
        });
    }

    private static UUID getSafeId(PackInstruction pi)
    {
        try
        {
            var m = PackInstruction.class.getDeclaredMethod("getId");
            Object id = m.invoke(pi);
            return id != null ? (UUID) id : UUID.randomUUID();
        } catch (Throwable ignored)
        {
            return UUID.randomUUID();
        }
    }

    // Extract only PackInstruction IDs that have results present in the session for the specified type.
    private static Set<UUID> extractPackInstructionIdsFromSession(PackingSession ps, String wantedType)
    {
        LinkedHashSet<UUID> ids = new LinkedHashSet<>();
        if (ps == null || wantedType == null) return ids;
        String t = wantedType.toUpperCase(Locale.ROOT);
        if ("SCALE".equals(t))
        {
            Map<UUID, ?> map = tryGetMap(ps, "getScaleResults", "scaleResults");
            if (map != null) ids.addAll(map.keySet());
        }
        else if ("BARCODE".equals(t))
        {
            Map<UUID, ?> map = tryGetMap(ps, "getBarcodeResults", "barcodeResults");
            if (map != null) ids.addAll(map.keySet());
        }
        return ids;
    }

    @SuppressWarnings("unchecked")
    private static Map<UUID, ?> tryGetMap(PackingSession ps, String getterName, String fieldName)
    {
        try
        {
            Method m = PackingSession.class.getDeclaredMethod(getterName);
            Object v = m.invoke(ps);
            if (v instanceof Map) return (Map<UUID, ?>) v;
        }
        catch (Throwable ignored) { }
        try
        {
            Field f = PackingSession.class.getDeclaredField(fieldName);
            f.setAccessible(true);
            Object v = f.get(ps);
            if (v instanceof Map) return (Map<UUID, ?>) v;
        }
        catch (Throwable ignored) { }
        return null;
    }

    private List<BonusTimesheetRow> buildTimesheetRows(List<PackingStaffTimesheet> rawTimesheets,
                                                       Map<UUID, PackInstruction> piById,
                                                       String wantedType,
                                                       Integer startStation,
                                                       Integer endStation)
    {
        if (rawTimesheets == null || rawTimesheets.isEmpty()) return List.of();

        List<BonusTimesheetRow> out = new ArrayList<>();

        for (PackingStaffTimesheet t : rawTimesheets)
        {
            if (t == null) continue;

            Integer stn = t.getStationNumber();
            if (stn == null) continue; // station is required
            int sNum = stn;
            int sMin = (startStation == null) ? Integer.MIN_VALUE : startStation;
            int sMax = (endStation == null) ? Integer.MAX_VALUE : endStation;
            if (sNum < sMin || sNum > sMax) continue;

            if ("SCALE".equals(wantedType))
            {
                Map<UUID, ScaleTotalsType> map = t.getScaleResults();
                if (map == null || map.isEmpty()) continue;

                for (Map.Entry<UUID, ScaleTotalsType> e : map.entrySet())
                {
                    UUID piId = e.getKey();
                    ScaleTotalsType totals = e.getValue();
                    if (totals == null) continue;

                    BonusTimesheetRow row = new BonusTimesheetRow();
                    row.type = wantedType;
                    row.stationName = String.format("%03d", sNum);

                    // PackInstruction (Pack Instruction column)
                    PackInstruction pi = piById == null ? null : piById.get(piId);
                    row.packInstructionName = pi == null ? null : pi.getName();

                    // Staff
                    Integer sn = t.getStaffMemberNumber();
                    row.staffNumber = sn == null ? "" : String.valueOf(sn);
                    row.staffName = nullSafe(t.getPackingStaffName());

                    // Timesheet joins
                    UUID id = t.getId();
                    row.timesheetId = id == null ? null : id.toString();

                    // Composite rowId ensures no collisions across Type+PackInstruction+Timesheet
                    row.rowId = String.join("|",
                        row.staffNumber == null ? "" : row.staffNumber,
                        row.timesheetId == null ? UUID.randomUUID().toString() : row.timesheetId,
                        piId == null ? "" : piId.toString(),
                        row.type == null ? "" : row.type,
                        row.stationName == null ? "" : row.stationName
                    );

                    // Display-only start/end for convenience
                    OffsetDateTime sdt = t.getStartDateTime();
                    row.first = sdt == null ? null : sdt.toString();
                    OffsetDateTime edt = t.getEndDateTime();
                    row.last = edt == null ? null : edt.toString();

                    applyTotalsToRow(row, totals);

                    out.add(row);
                }
            }
            else // BARCODE
            {
                Map<UUID, BarcodeTotalsType> map = t.getBarcodeResults();
                if (map == null || map.isEmpty()) continue;

                for (Map.Entry<UUID, BarcodeTotalsType> e : map.entrySet())
                {
                    UUID piId = e.getKey();
                    BarcodeTotalsType totals = e.getValue();
                    if (totals == null) continue;

                    BonusTimesheetRow row = new BonusTimesheetRow();
                    row.type = wantedType;
                    row.stationName = String.format("%03d", sNum);

                    PackInstruction pi = piById == null ? null : piById.get(piId);
                    row.packInstructionName = pi == null ? null : pi.getName();

                    Integer sn = t.getStaffMemberNumber();
                    row.staffNumber = sn == null ? "" : String.valueOf(sn);
                    row.staffName = nullSafe(t.getPackingStaffName());

                    UUID id = t.getId();
                    row.timesheetId = id == null ? null : id.toString();

                    row.rowId = String.join("|",
                        row.staffNumber == null ? "" : row.staffNumber,
                        row.timesheetId == null ? UUID.randomUUID().toString() : row.timesheetId,
                        piId == null ? "" : piId.toString(),
                        row.type == null ? "" : row.type,
                        row.stationName == null ? "" : row.stationName
                    );

                    OffsetDateTime sdt = t.getStartDateTime();
                    row.first = sdt == null ? null : sdt.toString();
                    OffsetDateTime edt = t.getEndDateTime();
                    row.last = edt == null ? null : edt.toString();

                    applyTotalsToRow(row, totals);

                    out.add(row);
                }
            }
        }

        // Sort by bonusEkw desc, then staff name
        out.sort(Comparator.comparingDouble((BonusTimesheetRow r) -> r.bonusEkw).reversed()
            .thenComparing(r -> r.staffName == null ? "" : r.staffName));

        return out;
    }

    private static void applyTotalsToRow(BonusTimesheetRow row, Object totals)
    {
        if (row == null || totals == null) return;
        if (totals instanceof ScaleTotalsType st)
        {
            row.units = st.getUnitCount();
            row.targetEkw = st.getTarget();
            row.ekwCount = st.getWeighedEkwCount();
            row.ekwEquivalent = st.getUnitWeighedKgEkwEquivalent();
            row.bonusEkw = st.getBonusEkw();
            row.bonusEkwCents = st.getBonusCents();
            try { row.centsPerStaff = st.getCentsPerStaff(); } catch (Throwable ignore) { row.centsPerStaff = 0; }
        }
        else if (totals instanceof BarcodeTotalsType bt)
        {
            row.units = bt.getUnitCount();
            row.targetEkw = bt.getTarget();
            row.ekwCount = bt.getScannedEkwCount();
            row.ekwEquivalent = bt.getUnitWeighedKgEkwEquivalent();
            row.bonusEkw = bt.getBonusEkw();
            row.bonusEkwCents = bt.getBonusCents();
            try { row.centsPerStaff = bt.getCentsPerStaff(); } catch (Throwable ignore) { row.centsPerStaff = 0; }
        }
    }

    // ----- helpers -----
    public static final class SaveResponse
    {
        public String status;   // 'success' | 'error'
        public String message;  // human friendly

        public static SaveResponse ok()
        {
            SaveResponse r = new SaveResponse();
            r.status = "success";
            r.message = "";
            return r;
        }
        public static SaveResponse error(String msg)
        {
            SaveResponse r = new SaveResponse();
            r.status = "error";
            r.message = msg == null ? "" : msg;
            return r;
        }
    }

    private static String normalizeType(String raw)
    {
        String t = raw == null ? "BARCODE" : raw.trim();
        t = t.toUpperCase(Locale.ROOT);
        if (t.startsWith("BAR")) return "BARCODE";
        if (t.startsWith("SCA")) return "SCALE";
        return "BARCODE";
    }

    private static boolean stationInRange(String label, Integer start, Integer end)
    {
        if (start == null && end == null) return true;
        try
        {
            int num = tryParseStationNumber(label);
            if (num < 0) return true;
            int s = start == null ? Integer.MIN_VALUE : start;
            int e = end == null ? Integer.MAX_VALUE : end;
            return num >= s && num <= e;
        }
        catch (Throwable ignored) { return true; }
    }

    private static int tryParseStationNumber(String s)
    {
        try
        {
            String str = s == null ? "" : s.trim();
            Matcher m = Pattern.compile("(\\d{1,3})").matcher(str);
            if (m.find()) return Integer.parseInt(m.group(1));
            return Integer.parseInt(str);
        }
        catch (Exception ignore) { return -1; }
    }

    private static double safe(Double v) { return v == null ? 0.0 : v; }

    private static String nullSafe(String s) { return s == null ? "" : s; }

    private static double round2(double v) { return Math.round(v * 100.0) / 100.0; }
}
