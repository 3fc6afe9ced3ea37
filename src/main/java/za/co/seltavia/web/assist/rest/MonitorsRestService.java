/*
 * Serves JSON endpoints under "rest" that list, save, start and stop the monitors of the farm and
 * packing shed configured for this system. Each endpoint first reads both ids through the
 * IUWESystem getters and stops early when either is null. Listing and saving open a reactive
 * Hibernate session and resolve the enterprise, the "GraderSystem" system and its token in that
 * order, then look up the farm. Listing maps the shed's monitors to DTOs, while saving only checks
 * that the farm exists and then publishes an UpdateMonitorsAction. Start, stop and save report
 * their outcome as a SaveResponse status and message pair.
 */
package za.co.seltavia.web.assist.rest;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.activitymaster.fsdm.client.services.IActivityMasterService;
import com.guicedee.activitymaster.fsdm.client.services.IEnterpriseService;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.angular.client.annotations.angular.NgDataType;
import com.jwebmp.core.base.angular.client.services.interfaces.INgDataType;

import io.smallrye.mutiny.Uni;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;

import java.util.List;
import java.util.UUID;

import lombok.extern.log4j.Log4j2;

import org.hibernate.reactive.mutiny.Mutiny;

import za.co.uweassist.client.graders.Monitor;
import za.co.uweassist.client.graders.MonitorsList;
import za.co.uweassist.config.BootConfigServer;
import za.co.uweassist.config.IUWESystem;
import za.co.uweassist.constants.actions.FarmAction;
import za.co.uweassist.constants.actions.FarmIdentifiableAction;
import za.co.uweassist.constants.actions.UWEServerMessage;
import za.co.uweassist.server.services.IFarmService;
import za.co.uweassist.web.dto.MonitorDTO;

/**
 * REST endpoints for monitors configuration in the dashboard UI.
 */
@Path("rest")
@Produces(MediaType.APPLICATION_JSON)
@Log4j2
@Tag(name = "Monitors", description = "Dashboard monitor endpoints")
public class MonitorsRestService implements IUWESystem {

    /**
     * getMonitors uses it through withSession, and saveMonitors uses it through withTransaction
     * for its farm lookup.
     */
    @Inject
    private Mutiny.SessionFactory sessionFactory;

    @Inject
    private IFarmService<?> farmService;

    @Inject
    private IEnterpriseService<?> enterpriseService;

    /**
     * Receives the wrapped UpdateMonitorsAction from saveMonitors, and this class never writes
     * monitors to the database itself.
     */
    @Inject
    @Named("FarmUpdate")
    private VertxEventPublisher<FarmIdentifiableAction<?>> farmUpdatePublisher;

    /**
     * Used only by startDashboards, which sends it a message carrying the farm and packing shed
     * ids.
     */
    @Inject
    @Named("StartAllMonitorsEventListener")
    private VertxEventPublisher<UWEServerMessage> startAllMonitorsPublisher;

    /**
     * Used only by stopDashboards, with the same message shape as the start publisher.
     */
    @Inject
    @Named("StopAllDashboardsListener")
    private VertxEventPublisher<UWEServerMessage> stopAllDashboardsPublisher;

    /**
     * Gives an empty list when the ids are unset, the farm or shed cannot be found, or the shed
     * has no monitors list. A mapping error fails the returned Uni with an IllegalStateException.
     */
    @GET
    @Path("monitors")
    public Uni<List<MonitorDTO>> getMonitors() {
        UUID farmId = getSystemFarmId();
        UUID packingShedId = getSystemPackingShedId();

        // Validate configuration before hitting persistence
        if (farmId == null || packingShedId == null) {
            log.warn("System farm or packing shed not configured");
            return Uni.createFrom().item(List.of());
        }

        // The steps run in sequence because each needs an earlier result: the enterprise is needed
        // for the system and the token, and both of those are needed for getFarm.
        return sessionFactory.withSession(session -> enterpriseService
                .getEnterprise(session, BootConfigServer.applicationName)
                .chain(ent -> IActivityMasterService.getISystem(session, "GraderSystem", ent)
                        .chain(system -> IActivityMasterService.getISystemToken(session, "GraderSystem", ent)
                                .chain(token -> farmService.getFarm(session, farmId, system, token)
                                        .onItem()
                                        .transform(farm -> {
                                            if (farm == null) {
                                                log.warn("Could not resolve farm {} for monitors listing", farmId);
                                                return List.of();
                                            }
                                            // The farm may exist without the configured shed, so a
                                            // second lookup by packingShedId is needed.
                                            var shed = farm.getPackingShed(packingShedId);
                                            if (shed == null) {
                                                log.warn("Could not resolve packing shed {} for farm {}", packingShedId, farmId);
                                                return List.of();
                                            }
                                            // Any mapping failure fails the request instead of
                                            // returning an empty list.
                                            try {
                                                MonitorsList list = shed.getMonitors();
                                                if (list != null && list.getMonitors() != null) {
                                                    // Copies the mapped DTOs into a new ArrayList before
                                                    // returning them.
                                                    return new java.util.ArrayList<>(
                                                            za.co.seltavia.web.server.TypeMappings.INSTANCE.toMonitorsListDTO(list.getMonitors()));
                                                }
                                            } catch (Throwable t) {
                                                log.error("Failed to map monitors DTOs", t);
                                                throw new IllegalStateException("Failed to map monitors DTOs", t);
                                            }
                                            // Reached when the shed's MonitorsList or its inner
                                            // list is null, which is treated the same as having no
                                            // monitors.
                                            return java.util.List.of();
                                        }))))
        );
    }

    /**
     * Response body for the three POST endpoints, where status is "success" or "error" and message
     * is empty on success.
     */
    @NgDataType
    public static final class SaveResponse implements INgDataType<SaveResponse> {
        public String status;
        public String message;

        public static SaveResponse ok() {
            SaveResponse r = new SaveResponse();
            r.status = "success";
            r.message = "";
            return r;
        }

        public static SaveResponse error(String msg) {
            SaveResponse r = new SaveResponse();
            r.status = "error";
            // A null message becomes an empty string, so message is never null on either path.
            r.message = msg == null ? "" : msg;
            return r;
        }
    }

    /**
     * POST rest/monitors/start
     * Starts all monitor dashboards.
     */
    @POST
    @Path("monitors/start")
    public Uni<SaveResponse> startDashboards() {
        // The ids are checked before anything is sent, so an unconfigured system gets an error
        // response and nothing is published.
        UUID farmId = getSystemFarmId();
        UUID packingShedId = getSystemPackingShedId();
        if (farmId == null || packingShedId == null) {
            log.warn("System farm or packing shed not configured");
            return Uni.createFrom().item(SaveResponse.error("System farm or packing shed not configured"));
        }
        // Any Throwable from building or sending the message becomes an error response that
        // carries its message. A "success" status means only that send returned without throwing.
        try {
            UWEServerMessage msg = new UWEServerMessage();
            msg.setFarmId(farmId);
            msg.setPackshedId(packingShedId);
            startAllMonitorsPublisher.send(msg);
            log.info("Successfully triggered start all dashboards");
            return Uni.createFrom().item(SaveResponse.ok());
        } catch (Throwable t) {
            log.error("Failed to start dashboards", t);
            return Uni.createFrom().item(SaveResponse.error("Failed to start dashboards: " + t.getMessage()));
        }
    }

    /**
     * POST rest/monitors/stop
     * Stops all monitor dashboards.
     */
    @POST
    @Path("monitors/stop")
    public Uni<SaveResponse> stopDashboards() {
        // Mirrors startDashboards, but sends the message to the stop publisher instead.
        UUID farmId = getSystemFarmId();
        UUID packingShedId = getSystemPackingShedId();
        if (farmId == null || packingShedId == null) {
            log.warn("System farm or packing shed not configured");
            return Uni.createFrom().item(SaveResponse.error("System farm or packing shed not configured"));
        }
        try {
            UWEServerMessage msg = new UWEServerMessage();
            msg.setFarmId(farmId);
            msg.setPackshedId(packingShedId);
            stopAllDashboardsPublisher.send(msg);
            log.info("Successfully triggered stop all dashboards");
            return Uni.createFrom().item(SaveResponse.ok());
        } catch (Throwable t) {
            log.error("Failed to stop dashboards", t);
            return Uni.createFrom().item(SaveResponse.error("Failed to stop dashboards: " + t.getMessage()));
        }
    }

    /**
     * POST rest/monitors/save
     * Replaces the monitors configuration for the currently configured farm/packshed.
     * Validates the farm context and publishes an update action for persistence.
     */
    @POST
    @Path("monitors/save")
    @Consumes(MediaType.APPLICATION_JSON)
    public Uni<SaveResponse> saveMonitors(List<MonitorDTO> monitorDTOs) {
        // Unlike getMonitors, a missing configuration or an unknown farm comes back as an error
        // SaveResponse rather than an empty result.
        UUID farmId = getSystemFarmId();
        UUID packingShedId = getSystemPackingShedId();
        if (farmId == null || packingShedId == null) {
            log.warn("System farm or packing shed not configured");
            return Uni.createFrom().item(SaveResponse.error("System farm or packing shed not configured"));
        }

        // First validate the farm exists in this context
        return sessionFactory.withTransaction(session -> enterpriseService
                .getEnterprise(session, BootConfigServer.applicationName)
                .chain(ent -> IActivityMasterService.getISystem(session, "GraderSystem", ent)
                        .chain(system -> IActivityMasterService.getISystemToken(session, "GraderSystem", ent)
                                .chain(token -> farmService.getFarm(session, farmId, system, token)
                                        .onItem()
                                        .transform(farm -> farm != null)
                                ))))
                .chain(valid -> {
                    // The lookup transaction has already completed at this point, so publishing
                    // happens outside it. When getFarm returns null the request ends here and
                    // nothing is sent.
                    if (!Boolean.TRUE.equals(valid)) {
                        return Uni.createFrom().item(SaveResponse.error("Unknown farm context"));
                    }

            // Publish an UpdateMonitorsAction event with the provided monitors
            za.co.uweassist.constants.actions.UWEServerMessage msg =
                    new za.co.uweassist.constants.actions.UWEServerMessage();
            try {
                msg.setFarmId(farmId);
            } catch (Throwable ignored) {
            }
            try {
                msg.setPackshedId(packingShedId);
            } catch (Throwable ignored) {
            }
            // A missing data map is created as a LinkedHashMap, so the put of "monitors" below has
            // somewhere to go.
            try {
                // Put monitors into message data map for handlers to consume
                if (msg.getData() == null) msg.setData(new java.util.LinkedHashMap<>());
                // Map DTOs to entities for server-side persistence
                List<Monitor> monitors = za.co.seltavia.web.server.TypeMappings.INSTANCE.toMonitors(monitorDTOs);
                // Normalize slideshow order and backrefs
                if (monitors != null) {
                    for (Monitor m : monitors) {
                        if (m == null) continue;
                        // The counter is reset for each monitor, so slide order starts at 1 for
                        // every monitor. For example, two monitors with three and two slides get
                        // orders 1, 2, 3 and 1, 2. A null monitor or a null slideshow is skipped.
                        int idx = 0;
                        var slides = m.getSlideshow();
                        if (slides != null) {
                            for (var dc : slides) {
                                // Slides without an id get a random UUID, so each slide has an
                                // identity before the payload leaves this method. Existing ids are
                                // kept.
                                if (dc.getId() == null) dc.setId(UUID.randomUUID());
                                // Pre-increment makes orders follow list position starting at 1,
                                // and it overwrites whatever order the client sent.
                                dc.setOrder(++idx);
                                // Sets the back-reference to the owning monitor, which the mapped
                                // DTO slides do not carry.
                                dc.setMonitor(m);
                            }
                        }
                    }
                }
                // A null mapping result is stored as an empty list, so handlers always find a list
                // under "monitors".
                msg.getData().put("monitors", monitors == null ? List.of() : monitors);
            } catch (Throwable t) {
                log.error("Failed preparing monitors payload", t);
                return Uni.createFrom().item(SaveResponse.error("Failed preparing payload"));
            }
            try {
                // Wrap the message in a FarmIdentifiableAction with UpdateMonitorsAction
                FarmIdentifiableAction<? extends FarmIdentifiableAction<?>> action = new FarmIdentifiableAction(msg);
                // The action carries UpdateMonitorsAction as its farm action, alongside the
                // message holding the ids and the monitors.
                action.setFarmAction(FarmAction.UpdateMonitorsAction);
                farmUpdatePublisher.send(action);
            } catch (Throwable t) {
                log.error("Failed publishing UpdateMonitorsAction", t);
                return Uni.createFrom().item(SaveResponse.error("Publish failed"));
            }
            // Success is returned as soon as send returns, and the shown code does not wait for
            // any handler to process the update.
            return Uni.createFrom().item(SaveResponse.ok());
        });
    }
}
