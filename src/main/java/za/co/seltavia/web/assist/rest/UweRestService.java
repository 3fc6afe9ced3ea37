/*
 * Serves packing-shed report, regeneration and farm-configuration HTTP endpoints under the rest
 * path, each returning a Mutiny Uni that runs inside a Hibernate Reactive session. Almost every
 * endpoint first reads the configured farm and packing shed ids, then loads the farm and picks the
 * shed from it. Report reads load the farm without a system identity; mutating endpoints first
 * resolve the enterprise, the GraderSystem system and its token. Report reads combine the shed's
 * session metadata with stored season data, keeping only known sessions, while regeneration
 * endpoints pass one session, or a sequential run of sessions, to the reporting regeneration
 * service. Watering, watering-system and cultivar endpoints edit the in-memory farm and then
 * persist it or refresh its cache.
 */
package za.co.seltavia.web.assist.rest;

import com.google.inject.Inject;
import com.guicedee.activitymaster.fsdm.client.services.IActivityMasterService;
import com.guicedee.activitymaster.fsdm.client.services.IEnterpriseService;
import com.guicedee.client.IGuiceContext;

import io.smallrye.mutiny.Multi;
import io.smallrye.mutiny.Uni;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.constraints.NotNull;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.DefaultValue;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.MediaType;

import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.extern.log4j.Log4j2;

import org.hibernate.reactive.mutiny.Mutiny;

import za.co.seltavia.web.server.ReportMappings;
import za.co.uweassist.client.farms.Cultivar;
import za.co.uweassist.client.farms.Farm;
import za.co.uweassist.client.farms.Watering;
import za.co.uweassist.client.packinstruction.Block;
import za.co.uweassist.client.packinstruction.PackInstruction;
import za.co.uweassist.client.packshed.PackingShed;
import za.co.uweassist.config.BootConfigServer;
import za.co.uweassist.config.IUWESystem;
import za.co.uweassist.server.services.ICultivarService;
import za.co.uweassist.server.services.IFarmService;
import za.co.uweassist.server.services.IMaterialsService;
import za.co.uweassist.server.services.IPackingSessionService;
import za.co.uweassist.server.services.IPackingShedService;
import za.co.uweassist.server.services.IReportingRegenerationService;
import za.co.uweassist.server.services.ISeasonDataService;
import za.co.uweassist.server.services.ISessionMetaDataService;
import za.co.uweassist.server.services.IStaffTimesheetService;
import za.co.uweassist.server.services.IWateringService;
import za.co.uweassist.web.dto.CultivarDTO;
import za.co.uweassist.web.dto.WateringDTO;
import za.co.uweassist.web.dto.WateringSystemDTO;
import za.co.uweassist.web.dto.reports.SeasonReportDTO;
import za.co.uweassist.web.dto.reports.SessionReportDTO;
import za.co.uweassist.web.dto.session.PackingSessionMetaDataDTO;

/**
 * All endpoint paths below are relative to rest. getSystemFarmId, getSystemPackingShedId and
 * getCurrentSeason are not declared in this class, so they are inherited from IUWESystem. Each
 * endpoint calls them again per request, so a missing configuration is detected on each call and
 * answered with that endpoint's empty or error result.
 */
@Path("rest")
@Tag(name = "UWE Core", description = "Core UWE Assist endpoints")
@Log4j2
public class UweRestService implements IUWESystem
{
    /**
     * Source of every reactive session. Each endpoint does its work inside one withSession call.
     * The season reload and recalculation loops open an extra session per packing session, so each
     * item's database work runs apart from the outer session that resolved identity and the farm.
     */
    @Inject
    private Mutiny.SessionFactory sessionFactory;

    /**
     * Loads a packing session by id. Every caller here treats a null result as "session not found"
     * and answers with an error response, a skipped item or a null item rather than a failure.
     */
    @Inject
    private IPackingSessionService<?> packingSessionService;

    /**
     * Turns a packing session id into staff timesheets for report building. Both callers replace a
     * null result with an empty list before mapping, so report mapping always receives a list.
     */
    @Inject
    private IStaffTimesheetService<?> staffTimesheetService;

    /**
     * Loads the farm, either with a null system or with the GraderSystem system and token, and
     * persists edits through updateFarm or updateCache.
     */
    @Inject
    private IFarmService<?> farmService;

    /**
     * Holds a shed's season report data in one of two forms: a legacy record with all session
     * reports embedded, or a migrated record that maps session ids to separately stored resource
     * items. Readers and writers here branch on isMigratedToResourceItems.
     */
    @Inject
    private ISeasonDataService seasonDataService;

    /**
     * Creates, updates and deletes cultivars. After each change the endpoints copy the result into
     * the in-memory farm before refreshing the farm cache, so the cached farm matches the service.
     */
    @Inject
    private ICultivarService<?> cultivarService;

    /**
     * Keeps the farm's list of watering-system names; list, add, rename and remove each yield the
     * resulting list of names, which the endpoints return as is.
     */
    @Inject
    private IWateringService<?> wateringService;
    @Inject
    private IMaterialsService<?> materialsService;

    /**
     * Provides the per-shed list of session metadata. That list is the roster of sessions that
     * report reads filter against, that deletes edit, and that season reloads and recalculation
     * walk through.
     */
    @Inject
    private ISessionMetaDataService sessionMetaDataService;

    /**
     * Rebuilds session reports and reprocesses logs. Each call receives the session, farm, shed,
     * time window or day, and the GraderSystem system and token resolved by the calling endpoint.
     */
    @Inject
    private IReportingRegenerationService<?> reportingRegenerationService;

    /**
     * Used only by the season recalculation, to persist the shed after its season data has been
     * rewritten.
     */
    @Inject
    private IPackingShedService<?> packingShedService;

    /**
     * JSON result of the operational endpoints. It is built only through ok and error, so status
     * is one of the two literal values and message is never null: ok carries an empty message, and
     * error turns a null message into an empty one.
     */
    public static final class SaveResponse {
        public String status; // "success" or "error"
        public String message;
        public static SaveResponse ok() { SaveResponse r = new SaveResponse(); r.status = "success"; r.message = ""; return r; }
        public static SaveResponse error(String msg) { SaveResponse r = new SaveResponse(); r.status = "error"; r.message = msg == null ? "" : msg; return r; }
    }


    /**
     * Builds one session report on demand instead of reading stored season data. Missing
     * configuration, farm or shed all yield a null item. The farm is loaded with a null system
     * argument. A sessionId that is not a UUID makes UUID.fromString throw inside the chain, so
     * the Uni fails. startStation and endStation reach buildSessionReport, which uses them only in
     * its debug log.
     */
    @GET
    @Path("sessionReport")
    public Uni<SessionReportDTO> getSessionReport(
            @QueryParam("sessionId") @NotNull String sessionId,
            @QueryParam("startStation") Integer startStation,
            @QueryParam("endStation") Integer endStation) {

        UUID farmId = getSystemFarmId();
        UUID packingShedId = getSystemPackingShedId();
        if (farmId == null || packingShedId == null) {
            log.warn("⚠️ System farm or packing shed not configured");
            return Uni.createFrom().nullItem();
        }

        return sessionFactory.withSession(session -> farmService.getFarm(session, farmId, null)
                .chain(farm -> {
                    if (farm == null) {
                        log.warn("⚠️ Could not resolve farm {} for session report", farmId);
                        return Uni.createFrom().nullItem();
                    }
                    // getPackingShed picks the shed from the loaded farm by id; null means the
                    // configured shed id is not one of this farm's sheds.
                    PackingShed<?> shed = farm.getPackingShed(packingShedId);
                    if (shed == null) {
                        log.warn("⚠️ Could not resolve packing shed {} for farm {}", packingShedId, farmId);
                        return Uni.createFrom().nullItem();
                    }

                    // Build base packInstruction list from farm (no cache reset)
                    List<PackInstruction> basePackInstructions = new ArrayList<>(farm.getAllPackInstructions());
                    // The farm's pack instructions were copied into a new list just above, and
                    // buildSessionReport copies that list again before mapping, so the mapper
                    // never receives the farm's own list object.
                    return buildSessionReport(session, UUID.fromString(sessionId), shed, basePackInstructions, startStation, endStation);
                })
        );
    }

    /**
     * Returns the shed's season data limited to sessions that appear in its metadata. Every
     * configuration or lookup miss returns an empty SeasonReportDTO instead of the null item that
     * getSessionReport returns, so clients of this endpoint always get an object.
     */
    @GET
    @Path("seasonReport")
    public Uni<SeasonReportDTO> getSeasonReport() {
        UUID farmId = getSystemFarmId();
        UUID packingShedId = getSystemPackingShedId();
        if (farmId == null || packingShedId == null) {
            log.warn("⚠️ System farm or packing shed not configured");
            return Uni.createFrom().item(new SeasonReportDTO());
        }

        return sessionFactory.withSession(session -> farmService.getFarm(session, farmId, null)
            .chain(farm -> {
                if (farm == null) {
                    log.warn("⚠️ Could not resolve farm {} for season report", farmId);
                    return Uni.createFrom().item(new SeasonReportDTO());
                }
                PackingShed<?> shed = farm.getPackingShed(packingShedId);
                if (shed == null) {
                    log.warn("⚠️ Could not resolve packing shed {} for farm {}", packingShedId, farmId);
                    return Uni.createFrom().item(new SeasonReportDTO());
                }

                // A null metadata list becomes empty; with no known sessions the filter below
                // drops every stored report, giving a report with no sessions.
                return sessionMetaDataService.getPackingShedSessionMetaData(session, shed)
                    .onItem().ifNull().continueWith(List::of)
                    .chain(metaList -> {
                        // Collects the known session ids, skipping null entries and entries
                        // without an id. Example: metadata for sessions A and B plus one null
                        // entry gives the set {A, B}.
                        Set<UUID> metaIds = new HashSet<>();
                        for (PackingSessionMetaDataDTO m : metaList) {
                            if (m != null && m.getPackingSessionId() != null) metaIds.add(m.getPackingSessionId());
                        }

                        // A missing season record becomes a fresh SeasonReportDTO before
                        // filtering, so filterSeasonReportByMetadata only sees null if the service
                        // emits it through another path.
                        return seasonDataService.getSeasonData(session,shed)
                            .onItem().ifNull().continueWith(SeasonReportDTO::new)
                            .chain(dto -> filterSeasonReportByMetadata(session, dto, metaIds));
                    });
            }));
    }

    /**
     * Retains only session reports for sessions in the metaIds set, handling migrated vs legacy storage.
     */
    private Uni<SeasonReportDTO> filterSeasonReportByMetadata(Mutiny.Session session, SeasonReportDTO dto, Set<UUID> metaIds) {
        // A null season record maps to an empty report, so this method emits an object in every
        // branch.
        if (dto == null) {
            return Uni.createFrom().item(new SeasonReportDTO());
        }

        // Migrated form: session reports are stored as separate resource items, reached through
        // the map from session id to resource item id.
        if (dto.isMigratedToResourceItems()) {
            Map<UUID, UUID> mapping = dto.getSessionReportResourceItems();
            // Nothing to load when the index is missing or empty, or when no session is known; the
            // result still carries the stored year with an empty report list.
            if (mapping == null || mapping.isEmpty() || metaIds.isEmpty()) {
                SeasonReportDTO out = new SeasonReportDTO();
                out.setYear(dto.getYear());
                out.setSessionReports(new ArrayList<>());
                return Uni.createFrom().item(out);
            }

            // Map sessionId -> resourceItemId for only sessions in metaIds
            List<UUID> riIds = mapping.entrySet().stream()
                .filter(e -> metaIds.contains(e.getKey()))
                .map(Map.Entry::getValue)
                .collect(Collectors.toList());

            // Example: known sessions {A, B} and an index {A→r1, C→r3} load only r1. C is dropped
            // as unknown to the shed, and B adds nothing because it has no resource item. The year
            // is read once here and set on the result.
            int year = dto.getYear();
            // Load full reports by resource item IDs
            return seasonDataService.getSessionReports(session,  riIds)
                .map(reports -> {
                    // The result is a new DTO with only year and session reports set; other fields
                    // of the stored record, including the migration index, are not carried over.
                    SeasonReportDTO out = new SeasonReportDTO();
                    out.setYear(year);
                    out.setSessionReports(reports);
                    return out;
                });
        } else {
            // Legacy blob flavor: filter embedded reports list
            SeasonReportDTO out = new SeasonReportDTO();
            // Legacy form keeps every report embedded. Reports that are null, lack an id or belong
            // to a session absent from the metadata are dropped, and a null embedded list gives an
            // empty result.
            out.setYear(dto.getYear());
            List<SessionReportDTO> filtered = dto.getSessionReports() == null
                ? Collections.emptyList()
                : dto.getSessionReports().stream()
                    .filter(r -> r != null && r.getId() != null && metaIds.contains(r.getId()))
                    .collect(Collectors.toList());
            out.setSessionReports(filtered);
            return Uni.createFrom().item(out);
        }
    }

    /**
     * Lists the shed's session metadata for display. The farm is loaded with a null system
     * argument, and every configuration or lookup miss returns an empty list rather than an error.
     */
    @GET
    @Path("sessions/list")
    @Produces(MediaType.APPLICATION_JSON)
    public Uni<List<PackingSessionMetaDataDTO>> listSessions() {
        UUID farmId = getSystemFarmId();
        UUID packingShedId = getSystemPackingShedId();
        if (farmId == null || packingShedId == null) {
            log.warn("⚠️ System farm or packing shed not configured");
            return Uni.createFrom().item(List.of());
        }
        return sessionFactory.withSession(session -> farmService.getFarm(session,farmId, null)
                .chain(farm -> {
                    if (farm == null) {
                        log.warn("⚠️ Could not resolve farm {} for sessions list", farmId);
                        return Uni.createFrom().item(List.of());
                    }
                    PackingShed<?> shed = farm.getPackingShed(packingShedId);
                    if (shed == null) {
                        log.warn("⚠️ Could not resolve packing shed {} for farm {}", packingShedId, farmId);
                        return Uni.createFrom().item(List.of());
                    }
                    return  sessionMetaDataService.getPackingShedSessionMetaData(session, shed)
                        .onItem().ifNull().continueWith(List::of)
                        .onItem().transform(list -> {
                            // Strip line details for the list view and order by planning date, newest first
                            try {
                                // The new list copies only references, so clearing lines below
                                // empties the line lists on the metadata objects returned by the
                                // service themselves.
                                List<PackingSessionMetaDataDTO> ordered = new ArrayList<>(list);
                                for (PackingSessionMetaDataDTO p : ordered) {
                                    // A null entry throws here; the catch below then returns the
                                    // original unsorted list, with lines already cleared on the
                                    // entries handled before the null one.
                                    if (p.getLines() != null) p.getLines().clear();
                                }

                                // reversed() flips the whole comparator, nullsLast included, so
                                // sessions without a planning date come first and dated ones
                                // follow from newest to oldest. Example: planning days 1, none and
                                // 3 are listed as none, 3, 1.
                                ordered.sort(Comparator
                                    .comparing(PackingSessionMetaDataDTO::getPackingSessionPlanningDate, Comparator.nullsLast(Comparator.naturalOrder()))
                                    .reversed());
                                return ordered;
                            } catch (Throwable t) {
                                return list;
                            }
                        });
                }));
    }

    /**
     * Removes one session from the shed's metadata and then from season data. Checks run in this
     * order, each returning its own error response: blank id, missing configuration, malformed
     * UUID. Unlike the report reads, the farm is loaded with the GraderSystem system and token,
     * resolved from the enterprise named by BootConfigServer.applicationName.
     */
    @DELETE
    @Path("sessions/{id}")
    public Uni<SaveResponse> deleteSession(@PathParam("id") String id) {
        UUID farmId = getSystemFarmId();
        UUID packingShedId = getSystemPackingShedId();
        if (id == null || id.isBlank()) {
            return Uni.createFrom().item(SaveResponse.error("Missing session id"));
        }
        if (farmId == null || packingShedId == null) {
            log.warn("⚠️ System farm or packing shed not configured");
            return Uni.createFrom().item(SaveResponse.error("System context not configured"));
        }
        final UUID sessionId;
        try {
            sessionId = UUID.fromString(id);
        } catch (IllegalArgumentException ex) {
            return Uni.createFrom().item(SaveResponse.error("Invalid session id"));
        }
        return sessionFactory.withSession(session -> {
            // The enterprise service is fetched from the Guice context inside the session callback
            // on each call, not injected as a field.
            IEnterpriseService<?> enterpriseService = IGuiceContext.get(IEnterpriseService.class);
            return enterpriseService.getEnterprise(session, BootConfigServer.applicationName)
                .chain(ent -> IActivityMasterService.getISystem(session, "GraderSystem", ent)
                .chain(system -> IActivityMasterService.getISystemToken(session, "GraderSystem", ent)
                .chain(identityToken -> farmService.getFarm(session, farmId, system, new UUID[]{identityToken})
                .chain(farm -> {
                    if (farm == null) {
                        log.warn("⚠️ Could not resolve farm {} for delete session", farmId);
                        return Uni.createFrom().item(SaveResponse.error("Farm not found"));
                    }
                    PackingShed<?> shed = farm.getPackingShed(packingShedId);
                    if (shed == null) {
                        log.warn("⚠️ Could not resolve packing shed {} for farm {}", packingShedId, farmId);
                        return Uni.createFrom().item(SaveResponse.error("Packing shed not found"));
                    }

                    // Remove session metadata and the session's season data
                    return sessionMetaDataService.getPackingShedSessionMetaData(session, shed)
                        .onItem().ifNull().continueWith(List::of)
                        .chain(list -> {
                            List<PackingSessionMetaDataDTO> updated = new ArrayList<>(list);
                            int before = updated.size();
                            // Every entry with the matching id is removed, so duplicate metadata
                            // rows for one session go together; null entries are kept.
                            updated.removeIf(m -> m != null && sessionId.equals(m.getPackingSessionId()));
                            // When nothing matched, no write is made and the response is still
                            // success, so deleting a session that is already gone succeeds.
                            if (updated.size() != before) {
                                // Metadata is written first, then the session is removed from
                                // season data. A season-data failure is logged and replaced with a
                                // null item, so the response is success once the metadata write
                                // succeeds; a failure in updateSessionsMetaData itself is not
                                // recovered and fails the Uni.
                                return sessionMetaDataService.updateSessionsMetaData(session, shed, updated)
                                    .chain(v -> seasonDataService.getSeasonData(session, shed)
                                        .chain(seasonReport -> seasonDataService.removeSessionReport(session, shed, seasonReport, sessionId))
                                        .onFailure().invoke(err -> log.warn("⚠️ Failed to remove session {} from season data (non-fatal)", sessionId, err))
                                        .onFailure().recoverWithItem((Void) null))
                                    .replaceWith(SaveResponse.ok());
                            } else {
                                return Uni.createFrom().item(SaveResponse.ok());
                            }
                        });
                }))));
        });
    }

    /**
     * Fully regenerates one session's reports. Validation and identity resolution follow
     * deleteSession. A missing session gives an error response, while a failure inside the
     * regeneration service is not recovered and fails the Uni.
     */
    @POST
    @Path("sessions/{id}/reload")
    @Produces(MediaType.APPLICATION_JSON)
    public Uni<SaveResponse> reloadSession(@PathParam("id") String id) {
        UUID farmId = getSystemFarmId();
        UUID packingShedId = getSystemPackingShedId();
        if (id == null || id.isBlank()) {
            return Uni.createFrom().item(SaveResponse.error("Missing session id"));
        }
        if (farmId == null || packingShedId == null) {
            log.warn("⚠️ System farm or packing shed not configured");
            return Uni.createFrom().item(SaveResponse.error("System context not configured"));
        }
        final UUID sessionId;
        try {
            // UUID.fromString signals bad input with IllegalArgumentException, so catching
            // Exception here matches the narrower catch in deleteSession; a null id was already
            // rejected above.
            sessionId = UUID.fromString(id);
        } catch (Exception e) {
            return Uni.createFrom().item(SaveResponse.error("Invalid session id"));
        }

        return sessionFactory.withSession(session -> {
            IEnterpriseService<?> enterpriseService = IGuiceContext.get(IEnterpriseService.class);
            return enterpriseService.getEnterprise(session, BootConfigServer.applicationName)
                .chain(ent -> IActivityMasterService.getISystem(session, "GraderSystem", ent)
                .chain(system -> IActivityMasterService.getISystemToken(session, "GraderSystem", ent)
                .chain(identityToken -> farmService.getFarm(session, farmId, system, new UUID[]{identityToken})
                .chain(farm -> {
                    if (farm == null) {
                        log.warn("⚠️ Could not resolve farm {} for reload", farmId);
                        return Uni.createFrom().item(SaveResponse.error("Farm not found"));
                    }
                    PackingShed<?> shed = farm.getPackingShed(packingShedId);
                    if (shed == null) {
                        log.warn("⚠️ Could not resolve packing shed {} for farm {}", packingShedId, farmId);
                        return Uni.createFrom().item(SaveResponse.error("Packing shed not found"));
                    }
                    return packingSessionService.getSession(session,sessionId)
                        .chain(ps -> {
                            if (ps == null) {
                                log.warn("⚠️ Reload requested for non-existent session {}", sessionId);
                                return Uni.createFrom().item(SaveResponse.error("Session not found"));
                            }
                            // The window starts at the planning date, or the start date when no
                            // planning date is set, and ends at the end date, or the current
                            // instant for a session without one. Example: planning date set and
                            // end date null gives a window from the planning date to now. If both
                            // start candidates are null, null is passed on as the start.
                            OffsetDateTime windowStart = ps.getPlanningDate() != null ? ps.getPlanningDate() : ps.getStartDate();
                            OffsetDateTime windowEnd = ps.getEndDate() != null ? ps.getEndDate() : OffsetDateTime.now();
                            log.info("🔄 Regenerating session {} between {} and {}", sessionId, windowStart, windowEnd);
                            // The token is wrapped in a one-element array, the form that every
                            // identity-taking service call in this class receives.
                            return reportingRegenerationService.regenerateForSession(session, farm, shed, ps, windowStart, windowEnd, system, new UUID[]{identityToken})
                                .replaceWith(SaveResponse.ok());
                        });
                }))));
        });
    }

    /**
     * Rebuilds the session metadata for the whole shed. The id is validated and logged, but
     * refreshSessionsMetaData receives only the shed, so once the id checks pass the effect
     * matches refreshAllSessionsMetadata.
     */
    @POST
    @Path("sessions/{id}/refresh-metadata")
    @Produces(MediaType.APPLICATION_JSON)
    public Uni<SaveResponse> refreshSessionMetadata(@PathParam("id") String id) {
        UUID farmId = getSystemFarmId();
        UUID packingShedId = getSystemPackingShedId();
        if (id == null || id.isBlank()) {
            return Uni.createFrom().item(SaveResponse.error("Missing session id"));
        }
        if (farmId == null || packingShedId == null) {
            log.warn("⚠️ System farm or packing shed not configured");
            return Uni.createFrom().item(SaveResponse.error("System context not configured"));
        }
        final UUID sessionId;
        try {
            sessionId = UUID.fromString(id);
        } catch (Exception e) {
            return Uni.createFrom().item(SaveResponse.error("Invalid session id"));
        }

        return sessionFactory.withSession(session -> {
            IEnterpriseService<?> enterpriseService = IGuiceContext.get(IEnterpriseService.class);
            return enterpriseService.getEnterprise(session, BootConfigServer.applicationName)
                .chain(ent -> IActivityMasterService.getISystem(session, "GraderSystem", ent)
                .chain(system -> IActivityMasterService.getISystemToken(session, "GraderSystem", ent)
                .chain(identityToken -> farmService.getFarm(session, farmId, system, new UUID[]{identityToken})
                .chain(farm -> {
                    if (farm == null) {
                        log.warn("⚠️ Could not resolve farm {} for metadata refresh", farmId);
                        return Uni.createFrom().item(SaveResponse.error("Farm not found"));
                    }
                    PackingShed<?> shed = farm.getPackingShed(packingShedId);
                    if (shed == null) {
                        log.warn("⚠️ Could not resolve packing shed {} for farm {}", packingShedId, farmId);
                        return Uni.createFrom().item(SaveResponse.error("Packing shed not found"));
                    }

                    log.info("🔄 Refreshing session metadata for session {} in shed {}", sessionId, packingShedId);
                    return sessionMetaDataService.refreshSessionsMetaData(session, shed)
                        .replaceWith(SaveResponse.ok());
                }))));
        });
    }

    /**
     * Same validation, lookups and window rules as reloadSession, but only the barcode part of the
     * session is regenerated.
     */
    @POST
    @Path("sessions/{id}/reload/barcodes")
    @Produces(MediaType.APPLICATION_JSON)
    public Uni<SaveResponse> reloadSessionBarcodes(@PathParam("id") String id) {
        UUID farmId = getSystemFarmId();
        UUID packingShedId = getSystemPackingShedId();
        if (id == null || id.isBlank()) {
            return Uni.createFrom().item(SaveResponse.error("Missing session id"));
        }
        if (farmId == null || packingShedId == null) {
            log.warn("⚠️ System farm or packing shed not configured");
            return Uni.createFrom().item(SaveResponse.error("System context not configured"));
        }
        final UUID sessionId;
        try {
            sessionId = UUID.fromString(id);
        } catch (Exception e) {
            return Uni.createFrom().item(SaveResponse.error("Invalid session id"));
        }

        return sessionFactory.withSession(session -> {
            IEnterpriseService<?> enterpriseService = IGuiceContext.get(IEnterpriseService.class);
            return enterpriseService.getEnterprise(session, BootConfigServer.applicationName)
                .chain(ent -> IActivityMasterService.getISystem(session, "GraderSystem", ent)
                .chain(system -> IActivityMasterService.getISystemToken(session, "GraderSystem", ent)
                .chain(identityToken -> farmService.getFarm(session, farmId, system, new UUID[]{identityToken})
                .chain(farm -> {
                    if (farm == null) {
                        log.warn("⚠️ Could not resolve farm {} for barcode-only reload", farmId);
                        return Uni.createFrom().item(SaveResponse.error("Farm not found"));
                    }
                    PackingShed<?> shed = farm.getPackingShed(packingShedId);
                    if (shed == null) {
                        log.warn("⚠️ Could not resolve packing shed {} for farm {}", packingShedId, farmId);
                        return Uni.createFrom().item(SaveResponse.error("Packing shed not found"));
                    }
                    return packingSessionService.getSession(session, sessionId)
                        .chain(ps -> {
                            if (ps == null) {
                                log.warn("⚠️ Barcode-only reload requested for non-existent session {}", sessionId);
                                return Uni.createFrom().item(SaveResponse.error("Session not found"));
                            }
                            OffsetDateTime windowStart = ps.getPlanningDate() != null ? ps.getPlanningDate() : ps.getStartDate();
                            OffsetDateTime windowEnd = ps.getEndDate() != null ? ps.getEndDate() : OffsetDateTime.now();
                            log.info("🔄 Regenerating BARCODES for session {} between {} and {}", sessionId, windowStart, windowEnd);
                            // Barcode-only regeneration receives the same window and identity as
                            // the full reload; a failure here fails the Uni.
                            return reportingRegenerationService.regenerateBarcodesForSession(session, farm, shed, ps, windowStart, windowEnd, system, new UUID[]{identityToken})
                                .replaceWith(SaveResponse.ok());
                        });
                }))));
        });
    }

    /**
     * Same validation, lookups and window rules as reloadSession, but only the scale part of the
     * session is regenerated.
     */
    @POST
    @Path("sessions/{id}/reload/scales")
    @Produces(MediaType.APPLICATION_JSON)
    public Uni<SaveResponse> reloadSessionScales(@PathParam("id") String id) {
        UUID farmId = getSystemFarmId();
        UUID packingShedId = getSystemPackingShedId();
        if (id == null || id.isBlank()) {
            return Uni.createFrom().item(SaveResponse.error("Missing session id"));
        }
        if (farmId == null || packingShedId == null) {
            log.warn("⚠️ System farm or packing shed not configured");
            return Uni.createFrom().item(SaveResponse.error("System context not configured"));
        }
        final UUID sessionId;
        try {
            sessionId = UUID.fromString(id);
        } catch (Exception e) {
            return Uni.createFrom().item(SaveResponse.error("Invalid session id"));
        }

        return sessionFactory.withSession(session -> {
            IEnterpriseService<?> enterpriseService = IGuiceContext.get(IEnterpriseService.class);
            return enterpriseService.getEnterprise(session, BootConfigServer.applicationName)
                .chain(ent -> IActivityMasterService.getISystem(session, "GraderSystem", ent)
                .chain(system -> IActivityMasterService.getISystemToken(session, "GraderSystem", ent)
                .chain(identityToken -> farmService.getFarm(session, farmId, system, new UUID[]{identityToken})
                .chain(farm -> {
                    if (farm == null) {
                        log.warn("⚠️ Could not resolve farm {} for scale-only reload", farmId);
                        return Uni.createFrom().item(SaveResponse.error("Farm not found"));
                    }
                    PackingShed<?> shed = farm.getPackingShed(packingShedId);
                    if (shed == null) {
                        log.warn("⚠️ Could not resolve packing shed {} for farm {}", packingShedId, farmId);
                        return Uni.createFrom().item(SaveResponse.error("Packing shed not found"));
                    }
                    return packingSessionService.getSession(session, sessionId)
                        .chain(ps -> {
                            if (ps == null) {
                                log.warn("⚠️ Scale-only reload requested for non-existent session {}", sessionId);
                                return Uni.createFrom().item(SaveResponse.error("Session not found"));
                            }
                            OffsetDateTime windowStart = ps.getPlanningDate() != null ? ps.getPlanningDate() : ps.getStartDate();
                            OffsetDateTime windowEnd = ps.getEndDate() != null ? ps.getEndDate() : OffsetDateTime.now();
                            log.info("🔄 Regenerating SCALES for session {} between {} and {}", sessionId, windowStart, windowEnd);
                            // Scale-only regeneration receives the same window and identity as the
                            // full reload; a failure here fails the Uni.
                            return reportingRegenerationService.regenerateScalesForSession(session, farm, shed, ps, windowStart, windowEnd, system, new UUID[]{identityToken})
                                .replaceWith(SaveResponse.ok());
                        });
                }))));
        });
    }

    /**
     * Same validation, lookups and window rules as reloadSession, but only the session summary is
     * regenerated.
     */
    @POST
    @Path("sessions/{id}/reload/summary")
    @Produces(MediaType.APPLICATION_JSON)
    public Uni<SaveResponse> reloadSessionSummary(@PathParam("id") String id) {
        UUID farmId = getSystemFarmId();
        UUID packingShedId = getSystemPackingShedId();
        if (id == null || id.isBlank()) {
            return Uni.createFrom().item(SaveResponse.error("Missing session id"));
        }
        if (farmId == null || packingShedId == null) {
            log.warn("⚠️ System farm or packing shed not configured");
            return Uni.createFrom().item(SaveResponse.error("System context not configured"));
        }
        final UUID sessionId;
        try {
            sessionId = UUID.fromString(id);
        } catch (Exception e) {
            return Uni.createFrom().item(SaveResponse.error("Invalid session id"));
        }

        return sessionFactory.withSession(session -> {
            IEnterpriseService<?> enterpriseService = IGuiceContext.get(IEnterpriseService.class);
            return enterpriseService.getEnterprise(session, BootConfigServer.applicationName)
                .chain(ent -> IActivityMasterService.getISystem(session, "GraderSystem", ent)
                .chain(system -> IActivityMasterService.getISystemToken(session, "GraderSystem", ent)
                .chain(identityToken -> farmService.getFarm(session, farmId, system, new UUID[]{identityToken})
                .chain(farm -> {
                    if (farm == null) {
                        log.warn("⚠️ Could not resolve farm {} for summary reload", farmId);
                        return Uni.createFrom().item(SaveResponse.error("Farm not found"));
                    }
                    PackingShed<?> shed = farm.getPackingShed(packingShedId);
                    if (shed == null) {
                        log.warn("⚠️ Could not resolve packing shed {} for farm {}", packingShedId, farmId);
                        return Uni.createFrom().item(SaveResponse.error("Packing shed not found"));
                    }
                    return packingSessionService.getSession(session, sessionId)
                        .chain(ps -> {
                            if (ps == null) {
                                log.warn("⚠️ Summary reload requested for non-existent session {}", sessionId);
                                return Uni.createFrom().item(SaveResponse.error("Session not found"));
                            }
                            OffsetDateTime windowStart = ps.getPlanningDate() != null ? ps.getPlanningDate() : ps.getStartDate();
                            OffsetDateTime windowEnd = ps.getEndDate() != null ? ps.getEndDate() : OffsetDateTime.now();
                            log.info("🔄 Regenerating SUMMARY for session {} between {} and {}", sessionId, windowStart, windowEnd);
                            // Summary-only regeneration receives the same window and identity as
                            // the full reload; a failure here fails the Uni.
                            return reportingRegenerationService.regenerateSummaryForSession(session, farm, shed, ps, windowStart, windowEnd, system, new UUID[]{identityToken})
                                .replaceWith(SaveResponse.ok());
                        });
                }))));
        });
    }

    /**
     * Regenerates every selected session of the shed in full. onlyFinalized defaults to true when
     * the query parameter is absent, which limits the run to finalized sessions. The outer session
     * resolves identity and the farm, and runSeasonReload gives each packing session its own
     * session.
     */
    @POST
    @Path("sessions/season/current/reload")
    @Produces(MediaType.APPLICATION_JSON)
    public Uni<SaveResponse> reloadCurrentSeason(@QueryParam("onlyFinalized") @DefaultValue("true") boolean onlyFinalized) {
        UUID farmId = getSystemFarmId();
        UUID packingShedId = getSystemPackingShedId();
        if (farmId == null || packingShedId == null) {
            log.warn("⚠️ System farm or packing shed not configured");
            return Uni.createFrom().item(SaveResponse.error("System context not configured"));
        }
        return sessionFactory.withSession(session -> runSeasonReload(session, farmId, packingShedId, onlyFinalized, SeasonRunType.Full));
    }

    /**
     * Season-wide variant of reloadSessionBarcodes, running runSeasonReload in BarcodesOnly mode
     * with the same onlyFinalized default.
     */
    @POST
    @Path("sessions/season/current/reload/barcodes")
    @Produces(MediaType.APPLICATION_JSON)
    public Uni<SaveResponse> reloadCurrentSeasonBarcodes(@QueryParam("onlyFinalized") @DefaultValue("true") boolean onlyFinalized) {
        UUID farmId = getSystemFarmId();
        UUID packingShedId = getSystemPackingShedId();
        if (farmId == null || packingShedId == null) {
            log.warn("⚠️ System farm or packing shed not configured");
            return Uni.createFrom().item(SaveResponse.error("System context not configured"));
        }
        return sessionFactory.withSession(session -> runSeasonReload(session, farmId, packingShedId, onlyFinalized, SeasonRunType.BarcodesOnly));
    }

    /**
     * Season-wide variant of reloadSessionScales, running runSeasonReload in ScalesOnly mode with
     * the same onlyFinalized default.
     */
    @POST
    @Path("sessions/season/current/reload/scales")
    @Produces(MediaType.APPLICATION_JSON)
    public Uni<SaveResponse> reloadCurrentSeasonScales(@QueryParam("onlyFinalized") @DefaultValue("true") boolean onlyFinalized) {
        UUID farmId = getSystemFarmId();
        UUID packingShedId = getSystemPackingShedId();
        if (farmId == null || packingShedId == null) {
            log.warn("⚠️ System farm or packing shed not configured");
            return Uni.createFrom().item(SaveResponse.error("System context not configured"));
        }
        return sessionFactory.withSession(session -> runSeasonReload(session, farmId, packingShedId, onlyFinalized, SeasonRunType.ScalesOnly));
    }

    /**
     * Season-wide variant of reloadSessionSummary, running runSeasonReload in SummaryOnly mode
     * with the same onlyFinalized default.
     */
    @POST
    @Path("sessions/season/current/reload/summary")
    @Produces(MediaType.APPLICATION_JSON)
    public Uni<SaveResponse> reloadCurrentSeasonSummary(@QueryParam("onlyFinalized") @DefaultValue("true") boolean onlyFinalized) {
        UUID farmId = getSystemFarmId();
        UUID packingShedId = getSystemPackingShedId();
        if (farmId == null || packingShedId == null) {
            log.warn("⚠️ System farm or packing shed not configured");
            return Uni.createFrom().item(SaveResponse.error("System context not configured"));
        }
        return sessionFactory.withSession(session -> runSeasonReload(session, farmId, packingShedId, onlyFinalized, SeasonRunType.SummaryOnly));
    }

    /**
     * Selects which regeneration call runSeasonReload makes for each session; Full takes the
     * default branch of its switch, which is regenerateForSession.
     */
    private enum SeasonRunType { Full, BarcodesOnly, ScalesOnly, SummaryOnly }

    /**
     * Resolves identity and the shed in the given session, selects sessions from the shed
     * metadata, then regenerates them one after another. Each packing session is loaded and
     * processed inside its own fresh session. A failure for one session is logged and skipped, and
     * the run still ends with success. An empty selection returns success without any work.
     */
    private Uni<SaveResponse> runSeasonReload(Mutiny.Session session, UUID farmId, UUID packingShedId, boolean onlyFinalized, SeasonRunType mode) {
        IEnterpriseService<?> enterpriseService = IGuiceContext.get(IEnterpriseService.class);
        return enterpriseService.getEnterprise(session, BootConfigServer.applicationName)
            .chain(ent -> IActivityMasterService.getISystem(session, "GraderSystem", ent)
            .chain(system -> IActivityMasterService.getISystemToken(session, "GraderSystem", ent)
            .chain(identityToken -> farmService.getFarm(session, farmId, system, new UUID[]{identityToken})
            .chain(farm -> {
                if (farm == null) {
                    log.warn("⚠️ Could not resolve farm {} for season reload", farmId);
                    return Uni.createFrom().item(SaveResponse.error("Farm not found"));
                }
                PackingShed<?> shed = farm.getPackingShed(packingShedId);
                if (shed == null) {
                    log.warn("⚠️ Could not resolve packing shed {} for farm {}", packingShedId, farmId);
                    return Uni.createFrom().item(SaveResponse.error("Packing shed not found"));
                }
                return sessionMetaDataService.getPackingShedSessionMetaData(session, shed)
                    .onItem().ifNull().continueWith(List::of)
                    .chain(list -> {
                        // Filtering and sorting work on this copy; the list emitted by the service
                        // is left as it was.
                        List<PackingSessionMetaDataDTO> filtered = new ArrayList<>(list);
                        if (onlyFinalized) {
                            // Null entries are dropped only in this branch; with onlyFinalized
                            // false they stay in the list.
                            filtered.removeIf(md -> md == null || !md.isFinalized());
                        }
                        if (filtered.isEmpty()) return Uni.createFrom().item(SaveResponse.ok());
                        // Order by planning date desc
                        try {
                            // Unlike listSessions, nullsLast wraps reverseOrder, so dated sessions
                            // run newest first and undated ones run last. Example: planning days
                            // 1, none and 3 run as 3, 1, none. Any exception from the sort is
                            // ignored and the current order is kept.
                            filtered.sort(Comparator.comparing(PackingSessionMetaDataDTO::getPackingSessionPlanningDate, Comparator.nullsLast(Comparator.reverseOrder())));
                        } catch (Throwable ignored) {}
                        // Chain sequentially
                        Uni<Integer> chain = Uni.createFrom().item(0);
                        for (PackingSessionMetaDataDTO md : filtered) {
                            UUID sid = md.getPackingSessionId();
                            // Example with three sessions where the second fails: the count goes 1
                            // after the first, stays 1 when the failure is recovered with the
                            // previous count, and reaches 2 after the third.
                            chain = chain.chain(count -> sessionFactory.withSession(freshSession -> packingSessionService.getSession(freshSession, sid)
                                .chain(ps -> {
                                    if (ps == null) {
                                        log.warn("⚠️ Skipping non-existent session {} in season reload", sid);
                                        return Uni.createFrom().item(count);
                                    }
                                    OffsetDateTime windowStart = ps.getPlanningDate() != null ? ps.getPlanningDate() : ps.getStartDate();
                                    OffsetDateTime windowEnd = ps.getEndDate() != null ? ps.getEndDate() : OffsetDateTime.now();
                                    Uni<?> u;
                                    switch (mode) {
                                        case BarcodesOnly -> u = reportingRegenerationService.regenerateBarcodesForSession(freshSession, farm, shed, ps, windowStart, windowEnd, system, new UUID[]{identityToken});
                                        case ScalesOnly -> u = reportingRegenerationService.regenerateScalesForSession(freshSession, farm, shed, ps, windowStart, windowEnd, system, new UUID[]{identityToken});
                                        case SummaryOnly -> u = reportingRegenerationService.regenerateSummaryForSession(freshSession, farm, shed, ps, windowStart, windowEnd, system, new UUID[]{identityToken});
                                        default -> u = reportingRegenerationService.regenerateForSession(freshSession, farm, shed, ps, windowStart, windowEnd, system, new UUID[]{identityToken});
                                    }
                                    // Only a session that exists and regenerates without failure
                                    // adds one; a missing session passes the count on unchanged.
                                    return u.replaceWith(count + 1);
                                }))
                                .onFailure().recoverWithUni(err -> {
                                    log.error("❌ Season reload failed for session {} — skipping to next: {}", sid, err.toString(), err);
                                    return Uni.createFrom().item(count);
                                }));
                        }
                        // The final count is not reported to the client; the response is success
                        // whenever the chain completes.
                        return chain.map(total -> SaveResponse.ok());
                    });
            }))));
    }

    /**
     * Rebuilds the shed's season data from scratch through runSeasonRecalculate, which turns every
     * failure after this point into an error response instead of a failed Uni.
     */
    @POST
    @Path("sessions/season/current/recalculate")
    @Produces(MediaType.APPLICATION_JSON)
    public Uni<SaveResponse> recalculateSeasonData() {
        UUID farmId = getSystemFarmId();
        UUID packingShedId = getSystemPackingShedId();
        if (farmId == null || packingShedId == null) {
            log.warn("⚠️ System farm or packing shed not configured for season recalculate");
            return Uni.createFrom().item(SaveResponse.error("System context not configured"));
        }
        return sessionFactory.withSession(session -> runSeasonRecalculate(session, farmId, packingShedId));
    }

    /**
     * Rebuilds metadata for every session in the shed under the GraderSystem identity, returning
     * success once refreshSessionsMetaData completes; a failure there fails the Uni.
     */
    @POST
    @Path("sessions/season/current/refresh-metadata")
    @Produces(MediaType.APPLICATION_JSON)
    public Uni<SaveResponse> refreshAllSessionsMetadata() {
        UUID farmId = getSystemFarmId();
        UUID packingShedId = getSystemPackingShedId();
        if (farmId == null || packingShedId == null) {
            log.warn("⚠️ System farm or packing shed not configured for season metadata refresh");
            return Uni.createFrom().item(SaveResponse.error("System context not configured"));
        }
        return sessionFactory.withSession(session -> {
            IEnterpriseService<?> enterpriseService = IGuiceContext.get(IEnterpriseService.class);
            return enterpriseService.getEnterprise(session, BootConfigServer.applicationName)
                .chain(ent -> IActivityMasterService.getISystem(session, "GraderSystem", ent)
                .chain(system -> IActivityMasterService.getISystemToken(session, "GraderSystem", ent)
                .chain(identityToken -> farmService.getFarm(session, farmId, system, new UUID[]{identityToken})
                .chain(farm -> {
                    if (farm == null) {
                        log.warn("⚠️ Could not resolve farm {} for season metadata refresh", farmId);
                        return Uni.createFrom().item(SaveResponse.error("Farm not found"));
                    }
                    PackingShed<?> shed = farm.getPackingShed(packingShedId);
                    if (shed == null) {
                        log.warn("⚠️ Could not resolve packing shed {} for farm {}", packingShedId, farmId);
                        return Uni.createFrom().item(SaveResponse.error("Packing shed not found"));
                    }

                    log.info("🔄 Refreshing session metadata for all sessions in shed {}", packingShedId);
                    return sessionMetaDataService.refreshSessionsMetaData(session, shed)
                        .replaceWith(SaveResponse.ok());
                }))));
        });
    }


    /**
     * Reprocess Cerial logs for an entire packing shed on a specific day.
     */
    @POST
    @Path("sessions/reprocess/logs")
    @Produces(MediaType.APPLICATION_JSON)
    public Uni<SaveResponse> reprocessLogsForDay(@QueryParam("date") String dateRaw) {
        // A missing date is rejected before the configuration is checked; the value must be an ISO
        // local date that LocalDate.parse accepts.
        if (dateRaw == null) return Uni.createFrom().item(SaveResponse.error("Missing date parameter"));

        UUID farmId = getSystemFarmId();
        UUID packingShedId = getSystemPackingShedId();
        String systemName = "GraderSystem";

        if (farmId == null || packingShedId == null) return Uni.createFrom().item(SaveResponse.error("System configuration missing"));

        LocalDate day;
        try {
            day = LocalDate.parse(dateRaw);
        } catch (Exception e) {
            return Uni.createFrom().item(SaveResponse.error("Invalid date format. Use yyyy-MM-dd"));
        }

        // Here the enterprise service is fetched before the session opens, whereas the session
        // endpoints above fetch it inside the session callback.
        IEnterpriseService<?> enterpriseService = IGuiceContext.get(IEnterpriseService.class);
        return sessionFactory.withSession(session -> enterpriseService.getEnterprise(session, BootConfigServer.applicationName)
                .chain(ent -> IActivityMasterService.getISystem(session, "GraderSystem", ent)
                .chain(system -> IActivityMasterService.getISystemToken(session, "GraderSystem", ent)
                .chain(token -> farmService.getFarm(session, farmId, system, new UUID[]{token})
                .chain(farm -> {
                    if (farm == null) return Uni.createFrom().item(SaveResponse.error("Farm not found"));
                    PackingShed<?> shed = farm.getPackingShed(packingShedId);
                    if (shed == null) return Uni.createFrom().item(SaveResponse.error("Packing shed not found"));

                    // Reprocesses the whole shed for that day; no packing session is looked up, so
                    // the day alone sets the scope.
                    return reportingRegenerationService.reprocessCerialLogsForDay(session, day, farm, shed, system, new UUID[]{token})
                            .replaceWith(SaveResponse.ok());
                })))));
    }

    /**
     * Reprocess Cerial logs for a specific session on a specific day.
     */
    @POST
    @Path("sessions/{id}/reprocess/logs")
    @Produces(MediaType.APPLICATION_JSON)
    public Uni<SaveResponse> reprocessLogsForSession(@PathParam("id") String idRaw, @QueryParam("date") String dateRaw) {
        // Checks run in this order, each with its own error message: missing id, missing date,
        // malformed UUID, malformed date, missing configuration.
        if (idRaw == null) return Uni.createFrom().item(SaveResponse.error("Missing session ID"));
        if (dateRaw == null) return Uni.createFrom().item(SaveResponse.error("Missing date parameter"));

        UUID id;
        try { id = UUID.fromString(idRaw); } catch (Exception e) { return Uni.createFrom().item(SaveResponse.error("Invalid UUID format")); }

        LocalDate day;
        try {
            day = LocalDate.parse(dateRaw);
        } catch (Exception e) {
            return Uni.createFrom().item(SaveResponse.error("Invalid date format. Use yyyy-MM-dd"));
        }

        UUID farmId = getSystemFarmId();
        UUID packingShedId = getSystemPackingShedId();
        String systemName = "GraderSystem";

        if (farmId == null || packingShedId == null) return Uni.createFrom().item(SaveResponse.error("System configuration missing"));

        IEnterpriseService<?> enterpriseService = IGuiceContext.get(IEnterpriseService.class);
        return sessionFactory.withSession(session -> enterpriseService.getEnterprise(session, BootConfigServer.applicationName)
                .chain(ent -> IActivityMasterService.getISystem(session, "GraderSystem", ent)
                .chain(system -> IActivityMasterService.getISystemToken(session, "GraderSystem", ent)
                .chain(token -> farmService.getFarm(session, farmId, system, new UUID[]{token})
                .chain(farm -> {
                    if (farm == null) return Uni.createFrom().item(SaveResponse.error("Farm not found"));
                    PackingShed<?> shed = farm.getPackingShed(packingShedId);
                    if (shed == null) return Uni.createFrom().item(SaveResponse.error("Packing shed not found"));

                    return packingSessionService.getSession(session, id)
                            .chain(ps -> {
                                // A missing session gives an error response; otherwise both the
                                // day and the session are passed, so reprocessing is limited to
                                // that session on that day.
                                if (ps == null) return Uni.createFrom().item(SaveResponse.error("Session not found"));
                                return reportingRegenerationService.reprocessCerialLogsForSession(session, day, farm, shed, ps, system, new UUID[]{token})
                                        .replaceWith(SaveResponse.ok());
                            });
                })))));
    }

    /**
     * Reprocess server logs for an entire packing shed on a specific day.
     */
    @POST
    @Path("sessions/reprocess/server-logs")
    @Produces(MediaType.APPLICATION_JSON)
    public Uni<SaveResponse> reprocessServerLogsForDay(@QueryParam("date") String dateRaw) {
        // Checks the date, then configuration, then the date format, and reprocesses server logs
        // for the whole shed on that day without looking up any session.
        if (dateRaw == null) return Uni.createFrom().item(SaveResponse.error("Missing date parameter"));

        UUID farmId = getSystemFarmId();
        UUID packingShedId = getSystemPackingShedId();
        String systemName = "GraderSystem";

        if (farmId == null || packingShedId == null) return Uni.createFrom().item(SaveResponse.error("System configuration missing"));

        LocalDate day;
        try {
            day = LocalDate.parse(dateRaw);
        } catch (Exception e) {
            return Uni.createFrom().item(SaveResponse.error("Invalid date format. Use yyyy-MM-dd"));
        }

        IEnterpriseService<?> enterpriseService = IGuiceContext.get(IEnterpriseService.class);
        return sessionFactory.withSession(session -> enterpriseService.getEnterprise(session, BootConfigServer.applicationName)
                .chain(ent -> IActivityMasterService.getISystem(session, "GraderSystem", ent)
                .chain(system -> IActivityMasterService.getISystemToken(session, "GraderSystem", ent)
                .chain(token -> farmService.getFarm(session, farmId, system, new UUID[]{token})
                .chain(farm -> {
                    if (farm == null) return Uni.createFrom().item(SaveResponse.error("Farm not found"));
                    PackingShed<?> shed = farm.getPackingShed(packingShedId);
                    if (shed == null) return Uni.createFrom().item(SaveResponse.error("Packing shed not found"));

                    // Same identity and farm lookups as reprocessLogsForDay; only the kind of log
                    // reprocessed differs.
                    return reportingRegenerationService.reprocessServerLogsForDay(session, day, farm, shed, system, new UUID[]{token})
                            .replaceWith(SaveResponse.ok());
                })))));
    }

    /**
     * Reprocess server logs for a specific session on a specific day.
     */
    @POST
    @Path("sessions/{id}/reprocess/server-logs")
    @Produces(MediaType.APPLICATION_JSON)
    public Uni<SaveResponse> reprocessServerLogsForSession(@PathParam("id") String idRaw, @QueryParam("date") String dateRaw) {
        // Checks run in the same order as reprocessLogsForSession; the session must exist before
        // its server logs for the day are reprocessed.
        if (idRaw == null) return Uni.createFrom().item(SaveResponse.error("Missing session ID"));
        if (dateRaw == null) return Uni.createFrom().item(SaveResponse.error("Missing date parameter"));

        UUID id;
        try { id = UUID.fromString(idRaw); } catch (Exception e) { return Uni.createFrom().item(SaveResponse.error("Invalid UUID format")); }

        LocalDate day;
        try {
            day = LocalDate.parse(dateRaw);
        } catch (Exception e) {
            return Uni.createFrom().item(SaveResponse.error("Invalid date format. Use yyyy-MM-dd"));
        }

        UUID farmId = getSystemFarmId();
        UUID packingShedId = getSystemPackingShedId();
        String systemName = "GraderSystem";

        if (farmId == null || packingShedId == null) return Uni.createFrom().item(SaveResponse.error("System configuration missing"));

        IEnterpriseService<?> enterpriseService = IGuiceContext.get(IEnterpriseService.class);
        return sessionFactory.withSession(session -> enterpriseService.getEnterprise(session, BootConfigServer.applicationName)
                .chain(ent -> IActivityMasterService.getISystem(session, "GraderSystem", ent)
                .chain(system -> IActivityMasterService.getISystemToken(session, "GraderSystem", ent)
                .chain(token -> farmService.getFarm(session, farmId, system, new UUID[]{token})
                .chain(farm -> {
                    if (farm == null) return Uni.createFrom().item(SaveResponse.error("Farm not found"));
                    PackingShed<?> shed = farm.getPackingShed(packingShedId);
                    if (shed == null) return Uni.createFrom().item(SaveResponse.error("Packing shed not found"));

                    return packingSessionService.getSession(session, id)
                            .chain(ps -> {
                                if (ps == null) return Uni.createFrom().item(SaveResponse.error("Session not found"));
                                // Server logs are reprocessed for the resolved session on the
                                // parsed day; a failure here fails the Uni.
                                return reportingRegenerationService.reprocessServerLogsForSession(session, day, farm, shed, ps, system, new UUID[]{token})
                                        .replaceWith(SaveResponse.ok());
                            });
                })))));
    }
    /**
     * Reprocess all logs for a specific session on a specific day.
     */
    @POST
    @Path("sessions/{id}/reprocess/all-logs")
    @Produces(MediaType.APPLICATION_JSON)
    public Uni<SaveResponse> reprocessAllLogsForSession(@PathParam("id") String idRaw, @QueryParam("date") String dateRaw) {
        // Checks run in the same order as reprocessLogsForSession; the session must exist before
        // all of its logs for the day are reprocessed.
        if (idRaw == null) return Uni.createFrom().item(SaveResponse.error("Missing session ID"));
        if (dateRaw == null) return Uni.createFrom().item(SaveResponse.error("Missing date parameter"));

        UUID id;
        try { id = UUID.fromString(idRaw); } catch (Exception e) { return Uni.createFrom().item(SaveResponse.error("Invalid UUID format")); }

        LocalDate day;
        try {
            day = LocalDate.parse(dateRaw);
        } catch (Exception e) {
            return Uni.createFrom().item(SaveResponse.error("Invalid date format. Use yyyy-MM-dd"));
        }

        UUID farmId = getSystemFarmId();
        UUID packingShedId = getSystemPackingShedId();
        String systemName = "GraderSystem";

        if (farmId == null || packingShedId == null) return Uni.createFrom().item(SaveResponse.error("System configuration missing"));

        IEnterpriseService<?> enterpriseService = IGuiceContext.get(IEnterpriseService.class);
        return sessionFactory.withSession(session -> enterpriseService.getEnterprise(session, BootConfigServer.applicationName)
                .chain(ent -> IActivityMasterService.getISystem(session, "GraderSystem", ent)
                .chain(system -> IActivityMasterService.getISystemToken(session, "GraderSystem", ent)
                .chain(token -> farmService.getFarm(session, farmId, system, new UUID[]{token})
                .chain(farm -> {
                    if (farm == null) return Uni.createFrom().item(SaveResponse.error("Farm not found"));
                    PackingShed<?> shed = farm.getPackingShed(packingShedId);
                    if (shed == null) return Uni.createFrom().item(SaveResponse.error("Packing shed not found"));

                    return packingSessionService.getSession(session, id)
                            .chain(ps -> {
                                if (ps == null) return Uni.createFrom().item(SaveResponse.error("Session not found"));
                                // All log kinds are reprocessed for the resolved session on the
                                // parsed day; a failure here fails the Uni.
                                return reportingRegenerationService.reprocessAllLogsForSession(session, day, farm, shed, ps, system, new UUID[]{token})
                                        .replaceWith(SaveResponse.ok());
                            });
                })))));
    }

    /**
     * Creates a new finalized packing session from the source session, with the given name and
     * planning, start and end dates.
     *
     * @param sourceIdRaw the source session ID
     * @param sessionName the name for the new finalized session
     * @param planDateRaw planning date (yyyy-MM-dd)
     * @param startDateRaw start date (yyyy-MM-dd)
     * @param endDateRaw end date (yyyy-MM-dd)
     * @return SaveResponse indicating success or failure
     */
    @POST
    @Path("sessions/{sourceId}/create-finalized")
    @Produces(MediaType.APPLICATION_JSON)
    @SuppressWarnings("unused")
    public Uni<SaveResponse> createAndFinalizeSession(
            @PathParam("sourceId") String sourceIdRaw,
            @QueryParam("name") String sessionName,
            @QueryParam("planDate") String planDateRaw,
            @QueryParam("startDate") String startDateRaw,
            @QueryParam("endDate") String endDateRaw) {

        if (sourceIdRaw == null) {
            return Uni.createFrom().item(SaveResponse.error("Missing source session ID"));
        }

        if (sessionName == null || sessionName.isBlank()) {
            return Uni.createFrom().item(SaveResponse.error("Missing session name"));
        }

        // All three dates are required; any missing one gives the same error before any parsing.
        if (planDateRaw == null || startDateRaw == null || endDateRaw == null) {
            return Uni.createFrom().item(SaveResponse.error("Missing date parameter(s)"));
        }

        UUID sourceId;
        try {
            sourceId = UUID.fromString(sourceIdRaw);
        } catch (Exception e) {
            return Uni.createFrom().item(SaveResponse.error("Invalid source UUID"));
        }

        OffsetDateTime planDate;
        OffsetDateTime startDate;
        OffsetDateTime endDate;
        try {
            // Dates are read in the server's default zone. Plan and start become midnight at the
            // start of their day, and end becomes 23:59:59, so almost all of the end day is
            // included. Example: in a zone at offset +02:00, an end date becomes 23:59:59+02:00 on
            // that day. Each offset comes from the zone rules for its own date, so across a
            // daylight-saving change the three values can carry different offsets.
            java.time.ZoneId zone = java.time.ZoneId.systemDefault();
            planDate = java.time.LocalDate.parse(planDateRaw).atStartOfDay().atZone(zone).toOffsetDateTime();
            startDate = java.time.LocalDate.parse(startDateRaw).atStartOfDay().atZone(zone).toOffsetDateTime();
            endDate = java.time.LocalDate.parse(endDateRaw).atTime(23, 59, 59).atZone(zone).toOffsetDateTime();
        } catch (Exception e) {
            return Uni.createFrom().item(SaveResponse.error("Invalid date format. Use yyyy-MM-dd"));
        }

        UUID farmId = getSystemFarmId();
        UUID packingShedId = getSystemPackingShedId();
        String systemName = "GraderSystem";

        if (farmId == null || packingShedId == null) {
            return Uni.createFrom().item(SaveResponse.error("System configuration missing"));
        }

        IEnterpriseService<?> enterpriseService = IGuiceContext.get(IEnterpriseService.class);
        return sessionFactory.withSession(session -> enterpriseService.getEnterprise(session, BootConfigServer.applicationName)
                .chain(ent -> IActivityMasterService.getISystem(session, "GraderSystem", ent)
                .chain(system -> IActivityMasterService.getISystemToken(session, "GraderSystem", ent)
                .chain(token -> farmService.getFarm(session, farmId, system, new UUID[]{token})
                .chain(farm -> {
                    if (farm == null) return Uni.createFrom().item(SaveResponse.error("Farm not found"));
                    PackingShed<?> shed = farm.getPackingShed(packingShedId);
                    if (shed == null) return Uni.createFrom().item(SaveResponse.error("Packing shed not found"));

                    // The source session must exist; the service then creates and finalizes the
                    // new session from it, and the created value is discarded in favour of a plain
                    // success response.
                    return packingSessionService.getSession(session, sourceId)
                            .chain(source -> {
                                if (source == null) {
                                    return Uni.createFrom().item(SaveResponse.error("Source session not found"));
                                }

                                return reportingRegenerationService.createAndFinalizeSession(session, farm, shed, source, sessionName, planDate, startDate, endDate, system, new UUID[]{token})
                                        .map(created -> SaveResponse.ok());
                            });
                })))));
    }

    /**
     * Rebuilds every session report of the shed and stores the result as its season data. Steps
     * run in this order: resolve identity and farm, order the metadata, build reports one by one,
     * clear the season cache, write the reports in the stored form, persist the shed, refresh the
     * farm cache. Any failure that is not recovered per item becomes an error response carrying
     * the exception message.
     */
    private Uni<SaveResponse> runSeasonRecalculate(Mutiny.Session session, UUID farmId, UUID packingShedId) {
        IEnterpriseService<?> enterpriseService = IGuiceContext.get(IEnterpriseService.class);
        return enterpriseService.getEnterprise(session, BootConfigServer.applicationName)
                .chain(ent -> IActivityMasterService.getISystem(session, "GraderSystem", ent)
                .chain(system -> IActivityMasterService.getISystemToken(session, "GraderSystem", ent)
                .chain(identityToken -> farmService.getFarm(session, farmId, system, new UUID[]{identityToken})
                .chain(farm -> {
                if (farm == null) {
                    log.warn("⚠️ Could not resolve farm {} for season recalculate", farmId);
                    return Uni.createFrom().item(SaveResponse.error("Farm not found"));
                }
                PackingShed<?> shed = farm.getPackingShed(packingShedId);
                if (shed == null) {
                    log.warn("⚠️ Could not resolve packing shed {} for farm {}", packingShedId, farmId);
                    return Uni.createFrom().item(SaveResponse.error("Packing shed not found"));
                }
                // A null pack instruction list becomes empty. This one copy serves all report
                // builds, and each build copies it again before mapping.
                List<PackInstruction> basePackInstructions = farm.getAllPackInstructions() == null
                        ? new ArrayList<>()
                        : new ArrayList<>(farm.getAllPackInstructions());

                // Load all session metadata for the shed and order it newest first
                return sessionMetaDataService.getPackingShedSessionMetaData(session, shed)
                        .onItem().ifNull().continueWith(List::of)
                        .chain(metaList -> {
                            List<PackingSessionMetaDataDTO> ordered = new ArrayList<>(metaList);
                            // Entries without a session id are dropped, since the id is needed to
                            // load both the packing session and its timesheets.
                            ordered.removeIf(md -> md == null || md.getPackingSessionId() == null);
                            // As in listSessions, the reversal also flips nullsLast, so undated
                            // sessions are built first.
                            ordered.sort(Comparator.comparing(
                                    PackingSessionMetaDataDTO::getPackingSessionPlanningDate,
                                    Comparator.nullsLast(Comparator.naturalOrder())
                            ).reversed());

                            // With no usable metadata nothing is cleared or written, and the
                            // existing season data stays as it is.
                            if (ordered.isEmpty()) {
                                log.info("No sessions found for shed {}; nothing to recalculate", shed.getName());
                                return Uni.createFrom().item(SaveResponse.ok());
                            }

                            log.info("🔄 Recalculating season data from {} sessions for shed {}", ordered.size(), shed.getName());

                            // Build session reports one at a time, each in a fresh session
                            return Multi.createFrom().iterable(ordered)
                                    .onItem().transformToUniAndConcatenate(meta ->
                                            sessionFactory.withSession(freshSession -> packingSessionService.getSession(freshSession, meta.getPackingSessionId())
                                                    .chain(ps -> {
                                                        // A missing packing session yields a null item
                                                        // instead of a failure, so the remaining sessions
                                                        // are still built.
                                                        if (ps == null) {
                                                            log.warn("⚠️ Packing session {} not found; skipping", meta.getPackingSessionId());
                                                            return Uni.createFrom().nullItem();
                                                        }
                                                        // The packing session and its timesheets are mapped
                                                        // through ReportMappings together with the shed and
                                                        // a fresh copy of the base pack instructions for
                                                        // each report.
                                                        return staffTimesheetService.toTimesheets(freshSession, meta.getPackingSessionId())
                                                                .onItem().ifNull().continueWith(Collections.emptyList())
                                                                .map(timesheets -> ReportMappings.INSTANCE.toSessionReportDTO(
                                                                        ps,
                                                                        meta.getPackingSessionId(),
                                                                        timesheets,
                                                                        shed,
                                                                        new ArrayList<>(basePackInstructions)));
                                                    }))
                                            .onFailure().recoverWithUni(err -> {
                                                // A build failure for one session is logged and
                                                // turned into a null item; nulls are removed after
                                                // collecting, so one broken session does not stop
                                                // the rebuild.
                                                log.error("❌ Failed to build session report for {} — skipping: {}",
                                                        meta.getPackingSessionId(), err.toString(), err);
                                                return Uni.createFrom().nullItem();
                                            }))
                                    .collect().asList()
                                    .chain(reports -> {
                                        // Filter out nulls (e.g., missing sessions) and sort by SessionPlanTime then StartTime, most recent first
                                        reports.removeIf(java.util.Objects::isNull);
                                        // Sorted by plan time, then start time, all reversed:
                                        // newest first, and reports with a null plan time come
                                        // before dated ones because the reversal flips nullsLast.
                                        // Example: plan times 1, 3 and 3 with start times 5 and 7
                                        // on the ties give 3/7, 3/5, then 1.
                                        reports.sort(Comparator
                                                .comparing(SessionReportDTO::getSessionPlanTime,
                                                        Comparator.nullsLast(Comparator.naturalOrder()))
                                                .thenComparing(SessionReportDTO::getSessionStartTime,
                                                        Comparator.nullsLast(Comparator.naturalOrder()))
                                                .reversed());

                                        // Clear cached season data before saving fresh data
                                        seasonDataService.clearCache(packingShedId);

                                        // After rebuild, decide storage flavor:
                                        // - If migrated to resource items: save each report as its own resource item + update cache
                                        // - Otherwise: perform the legacy full replace (updateSeasonData)
                                        return seasonDataService.getSeasonData(session, shed)
                                                .onItem().ifNull().continueWith(SeasonReportDTO::new)
                                                .chain(existing -> {
                                                    // The storage form is read after the cache was
                                                    // cleared. Migrated data is saved report by report
                                                    // with one cache update at the end; legacy data is
                                                    // replaced as a whole list.
                                                    if (existing.isMigratedToResourceItems()) {
                                                        log.info("🔄 Season data is migrated; saving {} session reports as individual resource items", reports.size());
                                                        // Saves are chained so they run one at a time in the
                                                        // outer session. Each failure is logged and skipped,
                                                        // and reports without an id are not saved.
                                                        Uni<Void> saveChain = Uni.createFrom().voidItem();
                                                        for (SessionReportDTO sr : reports) {
                                                            if (sr == null || sr.getId() == null) continue;
                                                            saveChain = saveChain.chain(() ->
                                                                seasonDataService.saveSessionReport(session, shed, existing, sr)
                                                                    .replaceWithVoid()
                                                                    .onFailure().recoverWithUni(err -> {
                                                                        log.error("❌ Failed to save session report {} — skipping: {}", sr.getId(), err.getMessage());
                                                                        return Uni.createFrom().voidItem();
                                                                    })
                                                            );
                                                        }
                                                        // Update the season data cache once all reports are saved
                                                        return saveChain
                                                            .chain(() -> seasonDataService.updateSeasonDataCache(session, shed, existing))
                                                            .replaceWithVoid();
                                                    } else {
                                                        // Legacy blob flavor: replace entire report list
                                                        SeasonReportDTO seasonReport = new SeasonReportDTO();
                                                        // The legacy record takes its year from
                                                        // getCurrentSeason rather than from the stored
                                                        // record, and it holds only the reports built in
                                                        // this run.
                                                        seasonReport.setYear(getCurrentSeason());
                                                        seasonReport.setSessionReports(reports);
                                                        return seasonDataService.updateSeasonData(session, shed, seasonReport)
                                                                .replaceWithVoid();
                                                    }
                                                })
                                                .chain(() -> {
                                                    // Persist shed blob update
                                                    return packingShedService.updatePackshed(session, farmId, shed.getName(), shed, system, new UUID[]{identityToken});
                                                })
                                        .chain(() -> {
                                            // Persist farm cache update
                                            return farmService.updateCache(session, farmId, farm, system, new UUID[]{identityToken});
                                        })
                                        .map(v -> {
                                            // reports.size() counts the reports built, including
                                            // any whose save failed and was skipped.
                                            log.info("✅ Season data recalculated from {} session reports", reports.size());
                                            return SaveResponse.ok();
                                        });
                                    });
                        });
                    }))))
                .onFailure().recoverWithItem(err -> {
                    // This recovery wraps the whole chain, so failures in identity lookups, the
                    // metadata load, the writes or the cache refresh all become an error response.
                    log.error("❌ Season recalculate failed: {}", err.toString(), err);
                    return SaveResponse.error("Recalculation failed: " + err.getMessage());
                });
    }

    /**
     * Returns the farm's cultivars as DTOs through CultivarMapper; a missing farm or cultivar list
     * yields an empty list. Unlike the report reads, this read resolves the GraderSystem identity
     * before loading the farm.
     */
    @GET
    @Path("cultivars")
    @Produces(MediaType.APPLICATION_JSON)
    public Uni<List<CultivarDTO>> listCultivars() {
        UUID farmId = getSystemFarmId();
        if (farmId == null) {
            log.warn("⚠️ System farm not configured");
            return Uni.createFrom().item(List.of());
        }
        return sessionFactory.withSession(session -> {
            IEnterpriseService<?> enterpriseService = IGuiceContext.get(IEnterpriseService.class);
            return enterpriseService.getEnterprise(session, BootConfigServer.applicationName)
                .chain(ent -> IActivityMasterService.getISystem(session, "GraderSystem", ent)
                .chain(system -> IActivityMasterService.getISystemToken(session, "GraderSystem", ent)
                .chain(identityToken -> farmService.getFarm(session, farmId, system, new UUID[]{identityToken})
                .onItem().transform(farm -> {
                    // The cultivar list is copied before it is handed to the mapper.
                    List<Cultivar> list = farm == null || farm.getCultivars() == null ? new ArrayList<>() : new ArrayList<>(farm.getCultivars());
                    return CultivarMapper.INSTANCE.toDTOs(list);
                }))));
        });

    }

    /**
     * Maps the farm's watering entries to DTOs with the GraderSystem identity; a missing farm maps
     * an empty list, and missing configuration gives an empty list without a session.
     */
    @GET
    @Path("waterings")
    @Produces(MediaType.APPLICATION_JSON)
    public Uni<List<WateringDTO>> listWaterings() {
        UUID farmId = getSystemFarmId();
        if (farmId == null) {
            log.warn("⚠️ System farm not configured");
            return Uni.createFrom().item(List.of());
        }
        return sessionFactory.withSession(session -> {
            IEnterpriseService<?> enterpriseService = IGuiceContext.get(IEnterpriseService.class);
            return enterpriseService.getEnterprise(session, BootConfigServer.applicationName)
                .chain(ent -> IActivityMasterService.getISystem(session, "GraderSystem", ent)
                .chain(system -> IActivityMasterService.getISystemToken(session, "GraderSystem", ent)
                .chain(identityToken -> farmService.getFarm(session, farmId, system, new UUID[]{identityToken})
                .onItem().transform(farm -> toWateringDTOs(farm != null ? farm.getWaterings() : List.of())))));
        });
    }

    /**
     * Adds a watering entry and persists the whole farm. Missing configuration throws
     * BadRequestException before any session opens; a missing farm or blank name throws inside the
     * chain, failing the Uni with NotFoundException or BadRequestException.
     */
    @POST
    @Path("waterings")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Uni<WateringDTO> createWatering(WateringDTO dto) {
        UUID farmId = getSystemFarmId();
        if (farmId == null) {
            log.warn("⚠️ System farm not configured");
            throw new jakarta.ws.rs.BadRequestException("System farm not configured");
        }
        return sessionFactory.withSession(session -> {
            IEnterpriseService<?> enterpriseService = IGuiceContext.get(IEnterpriseService.class);
            return enterpriseService.getEnterprise(session, BootConfigServer.applicationName)
                .chain(ent -> IActivityMasterService.getISystem(session, "GraderSystem", ent)
                .chain(system -> IActivityMasterService.getISystemToken(session, "GraderSystem", ent)
                .chain(identityToken -> farmService.getFarm(session, farmId, system, new UUID[]{identityToken})
                .chain(farm -> {
                    if (farm == null) throw new jakarta.ws.rs.NotFoundException("Farm not found");
                    String name = dto == null ? null : dto.getName();
                    if (name == null || name.isBlank()) {
                        throw new jakarta.ws.rs.BadRequestException("Name is required");
                    }
                    Watering w = new Watering();
                    // The client may choose the id; otherwise a random UUID is assigned. active
                    // defaults to TRUE when omitted, and the name is trimmed. Example: name "
                    // North " with no id and no active flag gives a random id, name "North" and
                    // active true.
                    java.util.UUID id = (dto == null || dto.getId() == null) ? java.util.UUID.randomUUID() : dto.getId();
                    w.setId(id);
                    w.setFarmId(farmId);
                    w.setName(name.trim());
                    w.setActive(dto == null || dto.getActive() == null ? Boolean.TRUE : dto.getActive());
                    w.setNotes(dto == null ? null : dto.getNotes());
                    // A farm without a list gets a new one attached before the entry is appended,
                    // so updateFarm sees the new entry.
                    List<Watering> list = farm.getWaterings();
                    if (list == null) {
                        list = new ArrayList<>();
                        farm.setWaterings(list);
                    }
                    list.add(w);
                    final java.util.UUID fid = farmId;
                    final Watering saved = w;
                    // The returned DTO is built from the in-memory entry, not from the value
                    // updateFarm emits; its farm id comes from the configuration.
                    return farmService.updateFarm(session, farmId, farm, system, new UUID[]{identityToken})
                            .onItem().transform(updated -> {
                                WateringDTO out = new WateringDTO();
                                out.setId(saved.getId());
                                out.setFarmId(fid);
                                out.setName(saved.getName());
                                out.setActive(saved.getActive());
                                out.setNotes(saved.getNotes());
                                return out;
                            });
                }))));
        });
    }

    /**
     * Upserts by path id: an unknown id creates a new entry with that id. Only fields present in
     * the body change; a null or blank name, null active or null notes keep the current value, so
     * notes cannot be cleared to null through this call.
     */
    @PUT
    @Path("waterings/{id}")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Uni<WateringDTO> updateWatering(@PathParam("id") String idRaw, WateringDTO dto) {
        UUID farmId = getSystemFarmId();
        if (farmId == null) {
            log.warn("⚠️ System farm not configured");
            throw new jakarta.ws.rs.BadRequestException("System farm not configured");
        }
        final java.util.UUID id;
        try {
            // A null or malformed id throws BadRequestException from the method itself, since
            // every exception from UUID.fromString is caught, and no session is opened.
            id = java.util.UUID.fromString(idRaw);
        } catch (Exception e) {
            throw new jakarta.ws.rs.BadRequestException("Invalid ID");
        }
        return sessionFactory.withSession(session -> {
            IEnterpriseService<?> enterpriseService = IGuiceContext.get(IEnterpriseService.class);
            return enterpriseService.getEnterprise(session, BootConfigServer.applicationName)
                .chain(ent -> IActivityMasterService.getISystem(session, "GraderSystem", ent)
                .chain(system -> IActivityMasterService.getISystemToken(session, "GraderSystem", ent)
                .chain(identityToken -> farmService.getFarm(session, farmId, system, new UUID[]{identityToken})
                .chain(farm -> {
                    if (farm == null) throw new jakarta.ws.rs.NotFoundException("Farm not found");
                    List<Watering> list = farm.getWaterings();
                    if (list == null) {
                        list = new ArrayList<>();
                        farm.setWaterings(list);
                    }
                    Watering target = null;
                    // The first matching entry is updated; null entries are skipped.
                    for (Watering w : list) {
                        if (w != null && id.equals(w.getId())) {
                            target = w;
                            break;
                        }
                    }
                    if (target == null) {
                        // A newly created entry starts with only its id and farm id, so without a
                        // name in the body it is stored with no name.
                        target = new Watering();
                        target.setId(id);
                        target.setFarmId(farmId);
                        list.add(target);
                    }
                    if (dto != null) {
                        if (dto.getName() != null && !dto.getName().isBlank()) {
                            target.setName(dto.getName().trim());
                        }
                        if (dto.getActive() != null) {
                            target.setActive(dto.getActive());
                        }
                        if (dto.getNotes() != null) {
                            target.setNotes(dto.getNotes());
                        }
                    }
                    final java.util.UUID fid = farmId;
                    final Watering tgt = target;
                    return farmService.updateFarm(session, farmId, farm, system, new UUID[]{identityToken})
                            .onItem().transform(updated -> {
                                WateringDTO out = new WateringDTO();
                                out.setId(tgt.getId());
                                out.setFarmId(fid);
                                out.setName(tgt.getName());
                                out.setActive(tgt.getActive());
                                out.setNotes(tgt.getNotes());
                                return out;
                            });
                }))));
        });
    }

    /**
     * Copies each non-null entry field by field; null or empty input returns an immutable empty
     * list, otherwise a new ArrayList.
     */
    private static List<WateringDTO> toWateringDTOs(List<Watering> list) {
        if (list == null || list.isEmpty()) return List.of();
        List<WateringDTO> out = new ArrayList<>();
        for (Watering w : list) {
            if (w == null) continue;
            WateringDTO dto = new WateringDTO();
            dto.setId(w.getId());
            dto.setFarmId(w.getFarmId());
            dto.setName(w.getName());
            dto.setActive(w.getActive());
            dto.setNotes(w.getNotes());
            out.add(dto);
        }
        return out;
    }

    /** Fails the request with 404 when the configured farm could not be loaded */
    private static void requireFarm(Farm<?> farm) {
        // Called through invoke, so the thrown exception fails the Uni and the following chain
        // steps, including the service call and the cache refresh, are skipped.
        if (farm == null) throw new jakarta.ws.rs.NotFoundException("Farm not found");
    }

    // ===== Watering Systems endpoints =====

    @GET
    @Path("watering-systems")
    @Produces(MediaType.APPLICATION_JSON)
    public Uni<List<String>> listWateringSystems() {
        // Returns the names kept by the watering service, falling back to names found on the
        // farm's blocks when that list is null or empty. The fallback result is not saved.
        UUID farmId = getSystemFarmId();
        if (farmId == null) {
            log.warn("⚠️ System farm not configured");
            return Uni.createFrom().item(List.of());
        }
        return sessionFactory.withSession(session -> {
            IEnterpriseService<?> enterpriseService = IGuiceContext.get(IEnterpriseService.class);
            return enterpriseService.getEnterprise(session, BootConfigServer.applicationName)
                .chain(ent -> IActivityMasterService.getISystem(session, "GraderSystem", ent)
                .chain(system -> IActivityMasterService.getISystemToken(session, "GraderSystem", ent)
                .chain(identityToken -> farmService.getFarm(session, farmId, system, new UUID[]{identityToken})
                .chain(farm -> wateringService.list(session, farm, system, new UUID[]{identityToken})
                    .map(list -> {
                        if (list != null && !list.isEmpty()) return list;
                        // Fall back to the watering systems named on the farm's blocks
                        List<String> values = new java.util.ArrayList<>();
                        // Exceptions while scanning blocks are ignored, and whatever names were
                        // collected so far are returned.
                        try {
                            if (farm != null && farm.getBlocks() != null) {
                                for (Block b : farm.getBlocks()) {
                                    if (b != null && b.getWateringSystem() != null && !b.getWateringSystem().isBlank()) {
                                        values.add(b.getWateringSystem());
                                    }
                                }
                            }
                        } catch (Exception ignored) {}
                        // distinct compares case-sensitively while the sort ignores case and is
                        // stable. Example: block names Drip, Micro, drip give Drip, drip, Micro.
                        return values.stream().distinct().sorted(String.CASE_INSENSITIVE_ORDER).collect(java.util.stream.Collectors.toList());
                    })))));
        });
    }

    /**
     * Adds a watering-system name through the watering service, refreshes the farm cache and
     * returns the service's list. A null body passes a null name on; a missing farm fails the Uni
     * with NotFoundException.
     */
    @POST
    @Path("watering-systems")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Uni<List<String>> addWateringSystem(WateringSystemDTO dto) {
        UUID farmId = getSystemFarmId();
        if (farmId == null) {
            throw new jakarta.ws.rs.BadRequestException("System farm not configured");
        }
        return sessionFactory.withSession(session -> {
            IEnterpriseService<?> enterpriseService = IGuiceContext.get(IEnterpriseService.class);
            return enterpriseService.getEnterprise(session, BootConfigServer.applicationName)
                .chain(ent -> IActivityMasterService.getISystem(session, "GraderSystem", ent)
                .chain(system -> IActivityMasterService.getISystemToken(session, "GraderSystem", ent)
                .chain(identityToken -> farmService.getFarm(session, farmId, system, new UUID[]{identityToken})
                .invoke(UweRestService::requireFarm)
                .chain(farm -> wateringService.add(session, farm.getName(), farm, dto == null ? null : dto.getName(), system, new UUID[]{identityToken})
                    .chain(list -> farmService.updateCache(session, farm.getId(), farm, system, new UUID[]{identityToken}).replaceWith(list))))));
        });
    }

    /**
     * Passes old and new names to the service and refreshes the farm cache; a null body sends null
     * for both names.
     */
    @PUT
    @Path("watering-systems")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Uni<List<String>> renameWateringSystem(WateringSystemDTO dto) {
        UUID farmId = getSystemFarmId();
        if (farmId == null) {
            throw new jakarta.ws.rs.BadRequestException("System farm not configured");
        }
        return sessionFactory.withSession(session -> {
            IEnterpriseService<?> enterpriseService = IGuiceContext.get(IEnterpriseService.class);
            return enterpriseService.getEnterprise(session, BootConfigServer.applicationName)
                .chain(ent -> IActivityMasterService.getISystem(session, "GraderSystem", ent)
                .chain(system -> IActivityMasterService.getISystemToken(session, "GraderSystem", ent)
                .chain(identityToken -> farmService.getFarm(session, farmId, system, new UUID[]{identityToken})
                .invoke(UweRestService::requireFarm)
                .chain(farm -> wateringService.rename(session, farm.getName(), farm, dto == null ? null : dto.getOldName(), dto == null ? null : dto.getNewName(), system, new UUID[]{identityToken})
                    .chain(list -> farmService.updateCache(session, farm.getId(), farm, system, new UUID[]{identityToken}).replaceWith(list))))));
        });
    }

    /**
     * Any failure, including the NotFoundException from requireFarm, is logged and answered with
     * an empty list instead of an error.
     */
    @DELETE
    @Path("watering-systems")
    @Produces(MediaType.APPLICATION_JSON)
    public Uni<List<String>> deleteWateringSystem(@QueryParam("name") String name) {
        UUID farmId = getSystemFarmId();
        if (farmId == null) {
            log.warn("⚠️ System farm not configured");
            return Uni.createFrom().item(List.of());
        }
        return sessionFactory.withSession(session -> {
            IEnterpriseService<?> enterpriseService = IGuiceContext.get(IEnterpriseService.class);
            return enterpriseService.getEnterprise(session, BootConfigServer.applicationName)
                .chain(ent -> IActivityMasterService.getISystem(session, "GraderSystem", ent)
                .chain(system -> IActivityMasterService.getISystemToken(session, "GraderSystem", ent)
                .chain(identityToken -> farmService.getFarm(session, farmId, system, new UUID[]{identityToken})
                .invoke(UweRestService::requireFarm)
                .chain(farm -> wateringService.remove(session, farm.getName(), farm, name, system, new UUID[]{identityToken})
                        .chain(list -> farmService.updateCache(session, farm.getId(), farm, system, new UUID[]{identityToken}).replaceWith(list))))))
                .onFailure().recoverWithItem(err -> {
                    log.warn("Failed to delete watering system {} - {}", name, err.toString());
                    return List.of();
                });
        });
    }

    // ===== Cultivars CRUD endpoints =====

    @POST
    @Path("cultivars")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Uni<CultivarDTO> createCultivar(CultivarDTO dto) {
        // Creates through the service, copies the returned cultivar into the farm's list, then
        // refreshes the farm cache and maps the cultivar to a DTO. A missing farm fails the Uni
        // with NotFoundException.
        UUID farmId = getSystemFarmId();
        if (farmId == null) {
            throw new jakarta.ws.rs.BadRequestException("System farm not configured");
        }
        return sessionFactory.withSession(session -> {
            IEnterpriseService<?> enterpriseService = IGuiceContext.get(IEnterpriseService.class);
            return enterpriseService.getEnterprise(session, BootConfigServer.applicationName)
                .chain(ent -> IActivityMasterService.getISystem(session, "GraderSystem", ent)
                .chain(system -> IActivityMasterService.getISystemToken(session, "GraderSystem", ent)
                .chain(identityToken -> farmService.getFarm(session, farmId, system, new UUID[]{identityToken})
                .invoke(UweRestService::requireFarm)
                .chain(farm -> cultivarService.create(session, farm.getName(), farm, CultivarMapper.INSTANCE.fromDTO(dto), system, new UUID[]{identityToken})
                        .invoke(c -> {
                            try {
                                // Any entry with the returned id is removed before addCultivar, so
                                // the old copy is not left beside the new one. Errors in this copy
                                // step are ignored, and the cache refresh runs with the farm as it
                                // stands.
                                if (farm.getCultivars() != null) farm.getCultivars().removeIf(x -> x != null && x.getId() != null && x.getId().equals(c.getId()));
                                farm.addCultivar(c);
                            } catch (Exception ignored) {}
                        })
                        .chain(c -> farmService.updateCache(session, farm.getId(), farm, system, new UUID[]{identityToken}).replaceWith(c))
                        .onItem().transform(c -> CultivarMapper.INSTANCE.toDTO(c))))));
        });
    }

    /**
     * The id must be a UUID string; otherwise UUID.fromString throws before a session opens. The
     * rest of the flow matches createCultivar, with update in place of create.
     */
    @PUT
    @Path("cultivars/{id}")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Uni<CultivarDTO> updateCultivar(@PathParam("id") String id, CultivarDTO dto) {
        UUID farmId = getSystemFarmId();
        if (farmId == null) {
            throw new jakarta.ws.rs.BadRequestException("System farm not configured");
        }
        // The path id overrides any id in the body before mapping, so the update always targets
        // the cultivar named in the path.
        dto.setId(UUID.fromString(id));
        return sessionFactory.withSession(session -> {
            IEnterpriseService<?> enterpriseService = IGuiceContext.get(IEnterpriseService.class);
            return enterpriseService.getEnterprise(session, BootConfigServer.applicationName)
                .chain(ent -> IActivityMasterService.getISystem(session, "GraderSystem", ent)
                .chain(system -> IActivityMasterService.getISystemToken(session, "GraderSystem", ent)
                .chain(identityToken -> farmService.getFarm(session, farmId, system, new UUID[]{identityToken})
                .invoke(UweRestService::requireFarm)
                .chain(farm -> cultivarService.update(session, farm.getName(), farm, CultivarMapper.INSTANCE.fromDTO(dto), system, new UUID[]{identityToken})
                        .invoke(c -> {
                            try {
                                // The updated cultivar replaces any entry with its id; errors here
                                // are ignored as in createCultivar.
                                if (farm.getCultivars() != null) farm.getCultivars().removeIf(x -> x != null && x.getId() != null && x.getId().equals(c.getId()));
                                farm.addCultivar(c);
                            } catch (Exception ignored) {}
                        })
                        .chain(c -> farmService.updateCache(session, farm.getId(), farm, system, new UUID[]{identityToken}).replaceWith(c))
                        .onItem().transform(c -> CultivarMapper.INSTANCE.toDTO(c))))));
        });
    }

    /**
     * The service's Boolean decides the outcome: only TRUE removes the cultivar from the farm's
     * list and refreshes the cache; FALSE or null gives an error response and leaves the farm
     * unchanged.
     */
    @DELETE
    @Path("cultivars/{id}")
    public Uni<SaveResponse> deleteCultivar(@PathParam("id") String id) {
        UUID farmId = getSystemFarmId();
        if (farmId == null) return Uni.createFrom().item(SaveResponse.error("System farm not configured"));
        // The path id is parsed before the session opens; a malformed value throws
        // IllegalArgumentException from the method itself.
        final java.util.UUID cultivarId = java.util.UUID.fromString(id);
        return sessionFactory.withSession(session -> {
            IEnterpriseService<?> enterpriseService = IGuiceContext.get(IEnterpriseService.class);
            return enterpriseService.getEnterprise(session, BootConfigServer.applicationName)
                .chain(ent -> IActivityMasterService.getISystem(session, "GraderSystem", ent)
                .chain(system -> IActivityMasterService.getISystemToken(session, "GraderSystem", ent)
                .chain(identityToken -> farmService.getFarm(session, farmId, system, new UUID[]{identityToken})
                .invoke(UweRestService::requireFarm)
                .chain(farm -> cultivarService.delete(session, farm.getName(), farm, cultivarId, system, new UUID[]{identityToken})
                        .chain(deleted -> {
                            if (Boolean.TRUE.equals(deleted)) {
                                try {
                                    if (farm.getCultivars() != null) {
                                        farm.getCultivars().removeIf(x -> x != null && cultivarId.equals(x.getId()));
                                    }
                                } catch (Exception ignored) {}
                                return farmService.updateCache(session, farm.getId(), farm, system, new UUID[]{identityToken}).replaceWith(SaveResponse.ok());
                            } else {
                                return Uni.createFrom().item(SaveResponse.error("Cultivar is referenced or cannot be deleted"));
                            }
                        })))));
        });
    }

    /**
     * Like getSeasonReport, but restricted to the requested session ids intersected with the
     * shed's known sessions. Every miss returns an empty SeasonReportDTO.
     */
    @GET
    @Path("seasonReportSelected")
    public Uni<SeasonReportDTO> getSeasonReportSelected(@QueryParam("sessionIds") @NotNull String sessionIds) {
        UUID farmId = getSystemFarmId();
        UUID packingShedId = getSystemPackingShedId();
        if (farmId == null || packingShedId == null) {
            log.warn("⚠️ System farm or packing shed not configured");
            return Uni.createFrom().item(new SeasonReportDTO());
        }

        // Parse and dedupe input IDs
        final Set<UUID> wanted = parseSessionIds(sessionIds);
        // When no requested value parses as a UUID, the empty report is returned without opening a
        // session.
        if (wanted.isEmpty()) {
            return Uni.createFrom().item(new SeasonReportDTO());
        }

        return sessionFactory.withSession(session -> farmService.getFarm(session, farmId, null)
            .chain(farm -> {
                if (farm == null) {
                    log.warn("⚠️ Could not resolve farm {} for season report", farmId);
                    return Uni.createFrom().item(new SeasonReportDTO());
                }
                PackingShed<?> shed = farm.getPackingShed(packingShedId);
                if (shed == null) {
                    log.warn("⚠️ Could not resolve packing shed {} for farm {}", packingShedId, farmId);
                    return Uni.createFrom().item(new SeasonReportDTO());
                }

                // Limit to metadata known for this shed, then filter
                return sessionMetaDataService.getPackingShedSessionMetaData(session, shed)
                    .onItem().ifNull().continueWith(List::of)
                    .chain(metaList -> {
                        Set<UUID> metaIds = new HashSet<>();
                        for (PackingSessionMetaDataDTO m : metaList) {
                            if (m != null && m.getPackingSessionId() != null) metaIds.add(m.getPackingSessionId());
                        }
                        // retainAll narrows the set in place. The empty-set case returned earlier,
                        // so this only changes the HashSet built by parseSessionIds. Example:
                        // requested {A, X} with known {A, B} leaves {A}.
                        wanted.retainAll(metaIds);
                        if (wanted.isEmpty()) return Uni.createFrom().item(new SeasonReportDTO());

                        return seasonDataService.getSeasonData(session, shed)
                            .onItem().ifNull().continueWith(SeasonReportDTO::new)
                            .chain(dto -> {
                                // Same two storage forms as filterSeasonReportByMetadata, filtered
                                // by the requested ids instead of all known ids.
                                if (dto.isMigratedToResourceItems()) {
                                    Map<UUID, UUID> mapping = dto.getSessionReportResourceItems();
                                    if (mapping == null || mapping.isEmpty()) {
                                        SeasonReportDTO out = new SeasonReportDTO();
                                        out.setYear(dto.getYear());
                                        out.setSessionReports(new ArrayList<>());
                                        return Uni.createFrom().item(out);
                                    }
                                    // Example: requested {A} with an index {A→r1, B→r2} loads only
                                    // r1.
                                    List<UUID> riIds = mapping.entrySet().stream()
                                        .filter(e -> wanted.contains(e.getKey()))
                                        .map(Map.Entry::getValue)
                                        .collect(Collectors.toList());
                                    int year = dto.getYear();
                                    return seasonDataService.getSessionReports(session,  riIds)
                                        .map(reports -> {
                                            SeasonReportDTO out = new SeasonReportDTO();
                                            out.setYear(year);
                                            out.setSessionReports(reports);
                                            return out;
                                        });
                                } else {
                                    SeasonReportDTO out = new SeasonReportDTO();
                                    out.setYear(dto.getYear());
                                    List<SessionReportDTO> filtered = dto.getSessionReports() == null ? Collections.emptyList()
                                        : dto.getSessionReports().stream()
                                            .filter(r -> r != null && r.getId() != null && wanted.contains(r.getId()))
                                            .collect(Collectors.toList());
                                    out.setSessionReports(filtered);
                                    return Uni.createFrom().item(out);
                                }
                            });
                    });
            }));
    }

    /**
     * Loads the packing session and its timesheets and maps them with the shed and a copy of the
     * pack instructions through ReportMappings. A missing session gives a null item; missing
     * timesheets become an empty list.
     */
    private Uni<SessionReportDTO> buildSessionReport(Mutiny.Session session, UUID packingSessionId, PackingShed<?> shed, List<PackInstruction> basePackInstructions, Integer startStation, Integer endStation) {
        return packingSessionService.getSession(session, packingSessionId)
                .chain(packingSession -> {
                    if (packingSession == null) {
                        log.warn("⚠️ Could not find packing session {}", packingSessionId);
                        return Uni.createFrom().nullItem();
                    }

                    return staffTimesheetService.toTimesheets(session,packingSessionId)
                            .onItem().ifNull().continueWith(Collections.emptyList())
                            .onItem().transform(timesheets -> {
                                // Copy packInstructions list to avoid side effects
                                List<PackInstruction> packInstructions = new ArrayList<>(basePackInstructions);

                                // The packing session id is passed alongside the session object,
                                // and the list given to the mapper is this call's own copy.
                                SessionReportDTO dto = ReportMappings.INSTANCE.toSessionReportDTO(packingSession, packingSessionId, timesheets, shed, packInstructions);
                                log.debug("✅ Built session report for session: {} (stations {}-{})", packingSessionId, startStation, endStation);
                                return dto;
                            });
                });
    }

    // Parse sessionIds comma/semicolon/space separated into a set of UUIDs
    private Set<UUID> parseSessionIds(String raw) {
        // Null or blank input returns an immutable empty set.
        if (raw == null || raw.trim().isEmpty()) return Collections.emptySet();
        // Splits on runs of commas, semicolons and whitespace. A leading separator produces an
        // empty first token, which the loop skips. Example: " A, B;;A x" gives tokens "", A, B, A,
        // x; the duplicate A collapses and x, not a UUID, is dropped, leaving {A, B}.
        String[] parts = raw.split("[,;\\s]+");
        Set<UUID> out = new HashSet<>();
        for (String p : parts) {
            if (p == null || p.trim().isEmpty()) continue;
            // Tokens that are not UUIDs are skipped without error, so partly bad input still
            // yields the valid ids.
            try { out.add(UUID.fromString(p.trim())); } catch (IllegalArgumentException ignored) {}
        }
        return out;
    }
}
