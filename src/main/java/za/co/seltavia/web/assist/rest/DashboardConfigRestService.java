/*
 * Serves and saves the dashboard configuration for the farm and packing shed ids that
 * getSystemFarmId and getSystemPackingShedId return. The GET path opens a reactive Hibernate
 * session and chains three lookups: the enterprise for the application name, then the
 * "GraderSystem" system and its token. With the system and token it loads the farm, then picks a
 * config for an optional monitor and slide, or falls back to the shed default. A missing id, farm
 * or shed, or a mapping error, gives an empty DTO rather than an error. The POST path only checks
 * that the farm resolves, then publishes the payload as a farm action and answers with a status
 * map.
 */
package za.co.seltavia.web.assist.rest;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.activitymaster.fsdm.client.services.IActivityMasterService;
import com.guicedee.activitymaster.fsdm.client.services.IEnterpriseService;
import com.guicedee.vertx.VertxEventPublisher;

import io.smallrye.mutiny.Uni;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.MediaType;

import java.util.Map;
import java.util.UUID;

import lombok.extern.log4j.Log4j2;

import org.hibernate.reactive.mutiny.Mutiny;

import za.co.seltavia.web.server.TypeMappings;
import za.co.uweassist.client.dashboards.DashboardConfig;
import za.co.uweassist.client.graders.Monitor;
import za.co.uweassist.client.graders.MonitorsList;
import za.co.uweassist.client.packshed.PackingShed;
import za.co.uweassist.config.BootConfigServer;
import za.co.uweassist.config.IUWESystem;
import za.co.uweassist.constants.actions.FarmIdentifiableAction;
import za.co.uweassist.server.services.IFarmService;
import za.co.uweassist.web.dto.DashboardConfigDTO;

@Tag(name = "Dashboard Configuration", description = "Dashboard configuration endpoints")
@Path("rest")
@Produces(MediaType.APPLICATION_JSON)
@Log4j2
public class DashboardConfigRestService implements IUWESystem {

    /**
     * Opens the reactive sessions and transactions that both endpoints run their lookup chains in.
     */
    @Inject
    private Mutiny.SessionFactory sessionFactory;
    @Inject
    private IFarmService<?> farmService;
    @Inject
    private IEnterpriseService<?> enterpriseService;

    /**
     * The save endpoint never stores the config itself; it sends an action through this publisher,
     * and whatever consumes "FarmUpdate" events does the storing.
     */
    @Inject
    @Named("FarmUpdate")
    private VertxEventPublisher<FarmIdentifiableAction<?>> farmUpdatePublisher;

    @Path("/dashboard-config")
    @GET
    public Uni<DashboardConfigDTO> getDashboardConfig(
        @QueryParam("monitor") String monitor,
        @QueryParam("slide") Integer slide
    ) {
        UUID farmId = getSystemFarmId();
        UUID packingShedId = getSystemPackingShedId();
        // Returns an empty DTO before any database work when the system context lacks either id.
        if (farmId == null || packingShedId == null) {
            log.warn("System farm or packing shed not configured");
            return Uni.createFrom().item(new DashboardConfigDTO());
        }
        // Each step needs the one before it: getFarm takes both the system and the token, and both
        // are looked up for the enterprise. All steps share one session.
        return sessionFactory.withSession(session ->
            enterpriseService.getEnterprise(session, BootConfigServer.applicationName)
                .chain(ent -> IActivityMasterService.getISystem(session, "GraderSystem", ent)
                    .chain(system -> IActivityMasterService.getISystemToken(session, "GraderSystem", ent)
                        .chain(token -> farmService.getFarm(session, farmId, system, token)
                            .onItem().transform(farm -> {
                                if (farm == null) {
                                    log.warn("Could not resolve farm {} for dashboard-config", farmId);
                                    return new DashboardConfigDTO();
                                }
                                PackingShed<?> shed = farm.getPackingShed(packingShedId);
                                if (shed == null) {
                                    log.warn("Could not resolve packing shed {} for farm {}", packingShedId, farmId);
                                    return new DashboardConfigDTO();
                                }
                                // Any exception from monitor resolution or mapping is logged and
                                // turned into an empty DTO, so bad config data never fails the
                                // request.
                                try {
                                    DashboardConfigDTO cfgDto = resolveMonitorConfigDTO(shed, monitor, slide);
                                    // A null result means no monitor was given or nothing matched,
                                    // and only then is the shed default used.
                                    if (cfgDto != null) {
                                        return cfgDto;
                                    }
                                    DashboardConfig cfg = shed.getDefaultConfig();
                                    if (cfg == null) return new DashboardConfigDTO();
                                    return TypeMappings.INSTANCE.toConfigDTO(cfg);
                                } catch (Throwable t) {
                                    log.warn("Failed to map dashboard config: {}", t.getMessage());
                                    return new DashboardConfigDTO();
                                }
                            })
                        )
                    )
                )
        );
    }

    // Finds the monitor by id, number or name and returns its config for the requested slide, or null
    private DashboardConfigDTO resolveMonitorConfigDTO(PackingShed<?> shed, String monitorParam, Integer slide) {
        // The outer catch and the catch around each stage mean an exception never escapes; a
        // failing stage returns null or passes on to the next stage.
        try {
            if (monitorParam == null || monitorParam.isBlank() || shed == null) return null;
            java.util.UUID matchId = null;
            Integer matchNumber = null;
            String matchName = monitorParam.trim();
            // The parameter is tried as a UUID first, then as an integer only if it is not a UUID,
            // and it is always kept as a name. For example, "3" gives matchNumber 3 and also
            // matches a monitor named "3", ignoring case.
            try { matchId = java.util.UUID.fromString(monitorParam.trim()); } catch (Exception ignored) {}
            if (matchId == null) {
                try { matchNumber = Integer.parseInt(monitorParam.trim()); } catch (Exception ignored) {}
            }
            Monitor target = null;
            try {
                MonitorsList list = shed.getMonitors();
                if (list != null && list.getMonitors() != null) {
                    // The first monitor in list order that matches by id, number or name is taken.
                    // Each monitor is checked in that order before the loop moves on.
                    for (var m : list.getMonitors()) {
                        if (m == null) continue;
                        if (matchId != null && matchId.equals(m.getId())) { target = m; break; }
                        if (matchNumber != null && matchNumber.equals(m.getMonitorNumber())) { target = m; break; }
                        String mn = m.getMonitorName();
                        if (mn != null && matchName != null && mn.equalsIgnoreCase(matchName)) { target = m; break; }
                    }
                }
            } catch (Throwable ignored) {}
            // The matched monitor is needed here even though the next stage searches shed configs
            // by their own monitor; it is used again only for the slideshow stage.
            if (target == null) return null;
            try {
                // Stage two scans the shed's configs whose monitor matches the same criteria.
                // Without a slide, the first match in iteration order wins; with a slide, its
                // order must equal the slide exactly.
                java.util.Set<za.co.uweassist.client.dashboards.DashboardConfig> set = shed.getDashboardConfigurations();
                if (set != null && !set.isEmpty()) {
                    za.co.uweassist.client.dashboards.DashboardConfig best = null;
                    for (var dc : set) {
                        if (dc == null) continue;
                        var mon = dc.getMonitor();
                        if (mon == null) continue;
                        boolean matches = false;
                        if (matchId != null && matchId.equals(mon.getId())) matches = true;
                        else if (matchNumber != null && matchNumber.equals(mon.getMonitorNumber())) matches = true;
                        else if (matchName != null && mon.getMonitorName() != null && mon.getMonitorName().equalsIgnoreCase(matchName)) matches = true;
                        if (!matches) continue;
                        if (slide == null) { best = dc; break; }
                        var order = dc.getOrder();
                        if (order != null && order.intValue() == slide.intValue()) { best = dc; break; }
                    }
                    if (best != null) return za.co.seltavia.web.server.TypeMappings.INSTANCE.toConfigDTO(best);
                }
            } catch (Throwable ignored) {}
            try {
                // Stage three uses the target monitor's slideshow, a TreeSet, so iteration follows
                // that set's ordering.
                java.util.TreeSet<za.co.uweassist.client.dashboards.DashboardConfig> show = target.getSlideshow();
                if (show == null || show.isEmpty()) return null;
                if (slide != null) {
                    // An exact order match is tried before the slide is treated as a position.
                    for (var dc : show) {
                        if (dc == null) continue;
                        var order = dc.getOrder();
                        if (order != null && order.intValue() == slide.intValue()) return TypeMappings.INSTANCE.toConfigDTO(dc);
                    }
                    // The slide is then treated as a 1-based position. Slide 2 returns the second
                    // element, and 0 or a negative slide is clamped to 1. A slide past the end
                    // falls through to null.
                    int idx = Math.max(1, slide);
                    int i = 1;
                    for (var dc : show) { if (i == idx) return TypeMappings.INSTANCE.toConfigDTO(dc); i++; }
                    return null;
                } else {
                    // With no slide, the lowest element in the TreeSet ordering is used.
                    var first = show.first();
                    if (first == null) return null;
                    return TypeMappings.INSTANCE.toConfigDTO(first);
                }
            } catch (Throwable ignored) {}
        } catch (Throwable ignored) {
        }
        return null;
    }

    @Path("/save-dashboard-config")
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    public Uni<Map<String, String>> saveDashboardConfig(DashboardConfigDTO config) {
        UUID farmId = getSystemFarmId();
        UUID packingShedId = getSystemPackingShedId();
        // Failures come back as a status map in the response body, not as an HTTP error.
        if (farmId == null || packingShedId == null) {
            log.warn("System farm or packing shed not configured");
            return Uni.createFrom().item(Map.of("status", "error", "message", "System context not configured"));
        }
        if (config == null) {
            return Uni.createFrom().item(Map.of("status", "error", "message", "Missing config payload"));
        }
        // The transaction only proves the farm can be loaded; its result is reduced to a boolean.
        return sessionFactory.withTransaction(session ->
            enterpriseService.getEnterprise(session, BootConfigServer.applicationName)
                .chain(ent -> IActivityMasterService.getISystem(session, "GraderSystem", ent)
                    .chain(system -> IActivityMasterService.getISystemToken(session, "GraderSystem", ent)
                        .chain(token -> farmService.getFarm(session, farmId, system, token)
                            .onItem().transform(farm -> farm != null)
                        )
                    )
                )
        ).chain(valid -> {
            // Boolean.TRUE.equals also treats a null result as unknown.
            if (!Boolean.TRUE.equals(valid)) {
                return Uni.createFrom().item(Map.of("status", "error", "message", "Unknown farm"));
            }
            try {
                var msg = new za.co.uweassist.constants.actions.UWEServerMessage();
                // Each setter is guarded separately, so a failure in one still lets the message be
                // published.
                try { msg.setFarmId(farmId); } catch (Throwable ignore) {}
                try { msg.setPackshedId(packingShedId); } catch (Throwable ignore) {}
                // The DTO is turned into a map of its JSON properties by the mapper bound under
                // the DefaultObjectMapper key.
                var om = (com.fasterxml.jackson.databind.ObjectMapper)
                    com.guicedee.client.IGuiceContext.get(com.guicedee.client.implementations.ObjectBinderKeys.DefaultObjectMapper);
                @SuppressWarnings("unchecked") java.util.Map<String, Object> asMap = om.convertValue(config, java.util.Map.class);
                // The data map is created if absent; payload entries overwrite existing keys with
                // the same name.
                if (msg.getData() == null) msg.setData(new java.util.LinkedHashMap<>());
                msg.getData().putAll(asMap);
                var action = new za.co.uweassist.constants.actions.FarmIdentifiableAction(msg);
                action.setFarmAction(za.co.uweassist.constants.actions.FarmAction.DashboardConfigAction);
                farmUpdatePublisher.send(action);
            } catch (Throwable t) {
                log.error("Failed to publish dashboard config save", t);
                return Uni.createFrom().item(Map.of("status", "error", "message", "Publish failed"));
            }
            // "ok" is returned once send returns; nothing here waits for the consumer to store the
            // config.
            return Uni.createFrom().item(Map.of("status", "ok"));
        });
    }
}
