/*
 * REST endpoints for the grader servers of a packing shed. list and get read servers from the farm
 * loaded through the enterprise, system and token chain. patch, save, start and stop change a
 * server by publishing UpdatePropertiesServerAction or SetServerStatusAction on the "FarmUpdate"
 * publisher. withFarm is the shared load path for list, get and setServerEnabled, and patch
 * repeats the same chain inline. save turns a loose JSON body into the patch shape and delegates
 * to patch. A bad id, failed validation or a missing farm configuration, shed, server or port ends
 * with an empty completion rather than an error.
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
import jakarta.ws.rs.PATCH;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.MediaType;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.extern.log4j.Log4j2;

import org.hibernate.reactive.mutiny.Mutiny;

import za.co.seltavia.web.server.TypeMappings;
import za.co.uweassist.client.farms.Farm;
import za.co.uweassist.client.graders.Server;
import za.co.uweassist.client.packshed.PackingShed;
import za.co.uweassist.config.BootConfigServer;
import za.co.uweassist.config.IUWESystem;
import za.co.uweassist.constants.actions.FarmAction;
import za.co.uweassist.constants.actions.FarmIdentifiableAction;
import za.co.uweassist.constants.actions.UWEServerMessage;
import za.co.uweassist.server.services.IFarmService;
import za.co.uweassist.web.dto.ServerDTO;

@Path("rest")
@Tag(name = "Servers", description = "Server discovery and status endpoints")
@Log4j2
public class ServersRestService implements IUWESystem
{

    /**
     * Each farm load runs in one session from this factory.
     */
    @Inject
    private Mutiny.SessionFactory sessionFactory;

    /**
     * Loads the farm once the grader system and token are resolved.
     */
    @Inject
    private IFarmService<?> farmService;

    /**
     * First step of the load chain: finds the enterprise named by
     * BootConfigServer.applicationName.
     */
    @Inject
    private IEnterpriseService<?> enterpriseService;

    /**
     * Publisher bound by the name "FarmUpdate"; every change made here is sent through it.
     */
    @Inject
    @Named("FarmUpdate")
    private VertxEventPublisher<FarmIdentifiableAction<?>> farmUpdatePublisher;

    /**
     * tasks returns this with an empty map only.
     */
    public record TasksDTO(Map<String, Object> perSender) {}

    /**
     * Reply for save: status is "success" or "error", and message is never null because error()
     * turns null into "".
     */
    public static final class SaveResponse {
        public String status; public String message;
        public static SaveResponse ok() { SaveResponse r = new SaveResponse(); r.status = "success"; r.message = ""; return r; }
        public static SaveResponse error(String msg) { SaveResponse r = new SaveResponse(); r.status = "error"; r.message = msg == null ? "" : msg; return r; }
    }

    @GET
    @Path("servers")
    public Uni<List<ServerDTO>> list(@QueryParam("shedId") String shedId)
    {
        UUID farmId = getSystemFarmId();
        // A non-blank shedId overrides the system shed. An unparsable one becomes null, so the
        // request yields an empty list and does not fall back to the system shed.
        UUID packingShedId = shedId != null && !shedId.isBlank() ? parseUUIDSafe(shedId) : getSystemPackingShedId();
        if (farmId == null || packingShedId == null)
        {
            log.warn("System farm or packing shed not configured");
            return Uni.createFrom().item(List.of());
        }
        // A missing shed or server list yields an empty list, not an error.
        return withFarm(farmId).onItem().transform(farm -> {
            PackingShed<?> shed = farm.getPackingShed(packingShedId);
            if (shed == null || shed.getServers() == null) return List.of();
            List<Server> servers = shed.getServers();
            return TypeMappings.INSTANCE.toServerListDTO(servers);
        });
    }

    @GET
    @Path("servers/{id}")
    public Uni<ServerDTO> get(@PathParam("id") String id)
    {
        // The path id must be a plain integer server number; "abc" or " 2" gives a null item.
        Integer serverNumber = parseIntSafe(id);
        if (serverNumber == null) return Uni.createFrom().nullItem();
        UUID farmId = getSystemFarmId();
        UUID shedId = getSystemPackingShedId();
        if (farmId == null || shedId == null) return Uni.createFrom().nullItem();
        return withFarm(farmId).onItem().transform(farm -> {
            PackingShed<?> shed = farm.getPackingShed(shedId);
            if (shed == null) return null;
            Server server = shed.getServer(serverNumber);
            if (server == null) return null;
            return TypeMappings.INSTANCE.toServerDTO(server);
        });
    }

    @PATCH
    @Path("servers/{id}")
    @Consumes(MediaType.APPLICATION_JSON)
    public Uni<Void> patch(@PathParam("id") String id, Map<String, Object> patch)
    {
        Integer serverNumber = parseIntSafe(id);
        // Every early return here completes with no error, so the caller sees the same result as a
        // published change.
        if (serverNumber == null) return Uni.createFrom().voidItem();
        UUID farmId = getSystemFarmId();
        UUID shedId = getSystemPackingShedId();
        if (farmId == null || shedId == null) return Uni.createFrom().voidItem();

        // Quick payload validation
        try
        {
            // Validate firstStation <= lastStation if both provided
            if (patch.containsKey("firstStation") && patch.containsKey("lastStation"))
            {
                // asInt accepts numbers or numeric strings. The order check runs only when both
                // keys are present: firstStation 5 with lastStation 3 drops the whole patch.
                Integer first = asInt(patch.get("firstStation"));
                Integer last = asInt(patch.get("lastStation"));
                if (first != null && last != null && first > last)
                {
                    return Uni.createFrom().voidItem(); // validation failure => ignore and return success
                }
            }
            // Validate comPort negative when provided via connection
            if (patch.containsKey("connection") && patch.get("connection") instanceof Map<?, ?> conn
                    && conn.get("comPort") != null)
            {
                // A negative comPort drops the whole patch; zero passes.
                Integer cp = asInt(conn.get("comPort"));
                if (cp != null && cp < 0)
                {
                    return Uni.createFrom().voidItem();
                }
            }
        } catch (Throwable ignored)
        {
            // Any exception raised while inspecting the payload also ends the call quietly.
            return Uni.createFrom().voidItem();
        }

        // Load server so we can enrich missing fields (e.g., comPort) from current farm state if not provided
        return sessionFactory.withSession(s -> enterpriseService.getEnterprise(s, BootConfigServer.applicationName)
                .chain(ent -> IActivityMasterService
                        .getISystem(s, "GraderSystem", ent)
                        .chain(system -> IActivityMasterService
                                .getISystemToken(s, "GraderSystem", ent)
                                .chain(token -> farmService.getFarm(s, farmId, system, token)
                                ))))
                .onItem().transformToUni(farm -> {
                    // A missing farm, shed or server means nothing is sent.
                    if (farm == null) return Uni.createFrom().voidItem();
                    PackingShed<?> shed = farm.getPackingShed(shedId);
                    if (shed == null) return Uni.createFrom().voidItem();
                    Server server = shed.getServer(serverNumber);
                    if (server == null) return Uni.createFrom().voidItem();

                    // The port comes from the patch's connection map if it has a comPort,
                    // otherwise from the server's current connection. For example,
                    // {"enabled":false} on a server using port 4 sends "4". With neither source,
                    // nothing is sent.
                    Integer comPort = null;
                    Object cp = patch.get("connection");
                    if (cp instanceof Map<?, ?> conn && conn.get("comPort") != null)
                    {
                        comPort = asInt(((Map<?, ?>) patch.get("connection")).get("comPort"));
                    } else
                    {
                        if (server.getConnection() != null)
                        {
                            comPort = server.getConnection().getComPort();
                        }
                    }
                    if (comPort == null) return Uni.createFrom().voidItem();
                    UWEServerMessage msg = new UWEServerMessage();
                    try { msg.setFarmId(farmId); } catch (Throwable ignored) {}
                    try { msg.setPackshedId(shedId); } catch (Throwable ignored) {}
                    // Creates the data map if the message has none before anything is put into it.
                    if (msg.getData() == null) msg.setData(new LinkedHashMap<>());
                    msg.getData().put("serverNumber", serverNumber);
                    // comPort goes out as a string, while serverNumber stays an Integer.
                    msg.getData().put("comPort", comPort.toString());
                    // Only keys present in the patch are forwarded. enabled is passed raw, and the
                    // stations go through asInt, so "7" becomes 7 and "x" becomes null.
                    if (patch.containsKey("enabled"))
                        msg.getData().put("enabled", patch.get("enabled"));
                    if (patch.containsKey("firstStation"))
                        msg.getData().put("firstStation", asInt(patch.get("firstStation")));
                    if (patch.containsKey("lastStation"))
                        msg.getData().put("lastStation", asInt(patch.get("lastStation")));
                    // properties is always present in the message: the patch's map, or an empty
                    // map when absent or not a map.
                    Object propsVal = patch.get("properties");
                    if (propsVal instanceof Map<?, ?> props)
                    {
                        msg.getData().put("properties", props);
                    } else
                    {
                        msg.getData().put("properties", new LinkedHashMap<>());
                    }
                    FarmIdentifiableAction<?> action = new FarmIdentifiableAction<>(msg);
                    action.setFarmAction(FarmAction.UpdatePropertiesServerAction);
                    // This send is not wrapped, so if it throws, the returned Uni fails; save
                    // turns that failure into an error reply.
                    farmUpdatePublisher.send(action);
                    return Uni.createFrom().voidItem();
                });
    }

    @POST
    @Path("servers/save")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Uni<SaveResponse> save(Map<String, Object> body)
    {
        // null or {} gives "Missing payload".
        if (body == null || body.isEmpty()) return Uni.createFrom().item(SaveResponse.error("Missing payload"));
        // Map body fields into a patch map supported by patch()
        Integer serverNumber = asInt(body.get("serverNumber"));
        // Falls back to "id" when "serverNumber" is absent or not an integer, so {"id":"2"} gives
        // 2.
        if (serverNumber == null) serverNumber = asInt(body.get("id"));
        if (serverNumber == null) return Uni.createFrom().item(SaveResponse.error("Missing serverNumber"));

        // The patch keeps only recognised keys. The stations are converted here. connection is
        // reduced to its comPort and dropped when the port is not an integer, so patch then uses
        // the server's current port.
        Map<String, Object> patch = new LinkedHashMap<>();
        if (body.containsKey("enabled")) patch.put("enabled", body.get("enabled"));
        if (body.containsKey("firstStation")) patch.put("firstStation", asInt(body.get("firstStation")));
        if (body.containsKey("lastStation")) patch.put("lastStation", asInt(body.get("lastStation")));
        if (body.get("connection") instanceof Map<?, ?> conn)
        {
            Integer comPort = asInt(conn.get("comPort"));
            if (comPort != null)
            {
                Map<String, Object> connection = new LinkedHashMap<>();
                connection.put("comPort", comPort);
                patch.put("connection", connection);
            }
        }
        if (body.get("properties") instanceof Map<?, ?> props)
        {
            patch.put("properties", props);
        }

        // The quiet no-op paths of patch still give "success"; only a failed Uni becomes "error",
        // with a null message mapped to "" by error().
        return patch(String.valueOf(serverNumber), patch)
                .onItem().transform(v -> SaveResponse.ok())
                .onFailure().recoverWithItem(err -> SaveResponse.error(err.getMessage()));
    }

    @POST
    @Path("servers/{id}/start")
    public Uni<Void> start(@PathParam("id") String id)
    {
        // start and stop differ only in the enabled flag passed on.
        return setServerEnabled(id, true).replaceWithVoid();
    }

    @POST
    @Path("servers/{id}/stop")
    public Uni<Void> stop(@PathParam("id") String id)
    {
        return setServerEnabled(id, false).replaceWithVoid();
    }

    /**
     * Returns an empty TasksDTO for any id, without checking that the server exists.
     */
    @GET
    @Path("servers/{id}/tasks")
    public Uni<TasksDTO> tasks(@PathParam("id") String id)
    {
        // Minimal stub
        return Uni.createFrom().item(new TasksDTO(Collections.emptyMap()));
    }

    /**
     * The steps run one after another in one session, each starting when the previous item
     * arrives: enterprise, then the "GraderSystem" system, then its token, then the farm.
     */
    private Uni<Farm<?>> withFarm(UUID farmId)
    {
        return sessionFactory.withSession(s -> enterpriseService.getEnterprise(s, BootConfigServer.applicationName)
                .chain(ent -> IActivityMasterService
                        .getISystem(s, "GraderSystem", ent)
                        .chain(system -> IActivityMasterService
                                .getISystemToken(s, "GraderSystem", ent)
                                .chain(token -> farmService.getFarm(s, farmId, system, token)
                                ))));
    }

    /**
     * Unlike patch, this always uses the server's current port. It sends enabled, serverNumber,
     * comPort as a string and a comPortStatus, and it logs and swallows a failed publish.
     */
    private Uni<Void> setServerEnabled(String id, boolean enabled)
    {
        Integer serverNumber = parseIntSafe(id);
        if (serverNumber == null) return Uni.createFrom().voidItem();
        UUID farmId = getSystemFarmId();
        UUID shedId = getSystemPackingShedId();
        if (farmId == null || shedId == null) return Uni.createFrom().voidItem();
        return withFarm(farmId).onItem().transformToUni(farm -> {
            PackingShed<?> shed = farm.getPackingShed(shedId);
            if (shed == null) return Uni.createFrom().voidItem();
            Server server = shed.getServer(serverNumber);
            if (server == null) return Uni.createFrom().voidItem();

            // Resolve comPort from the server connection
            Integer comPort = server.getConnection() == null ? null : server.getConnection().getComPort();
            if (comPort == null) return Uni.createFrom().voidItem();

            UWEServerMessage msg = new UWEServerMessage();
            try
            {
                msg.setFarmId(farmId);
            } catch (Throwable ignored) {}
            try
            {
                msg.setPackshedId(shedId);
            } catch (Throwable ignored) {}
            if (msg.getData() == null) msg.setData(new LinkedHashMap<>());
            msg.getData().put("enabled", enabled);
            msg.getData().put("serverNumber", serverNumber);
            msg.getData().put("comPort", comPort.toString());
            // Sets the status to "Opening" when enabling and "Offline" when disabling.
            msg.getData().put("comPortStatus", enabled ? "Opening" : "Offline");
            FarmIdentifiableAction<?> action = new FarmIdentifiableAction<>(msg);
            action.setFarmAction(FarmAction.SetServerStatusAction);
            try
            {
                farmUpdatePublisher.send(action);
            } catch (Throwable e)
            {
                log.error("Failed to publish SetServerStatusAction", e);
                return Uni.createFrom().voidItem();
            }
            return Uni.createFrom().voidItem();
        });
    }

    private static UUID parseUUIDSafe(String s)
    {
        // Any throwable, including the NullPointerException UUID.fromString throws on null, gives
        // null.
        try { return UUID.fromString(s); } catch (Throwable t) { return null; }
    }

    private static Integer parseIntSafe(String s)
    {
        // There is no trimming, so " 3" and null both give null.
        try { return Integer.parseInt(s); } catch (Throwable t) { return null; }
    }

    /**
     * An Integer is returned as is, and any other Number is cut down by intValue, so 3.9 gives 3.
     * Anything else is parsed from its text, so "12" gives 12, while "12.0" and true give null.
     */
    private static Integer asInt(Object o)
    {
        if (o == null) return null;
        if (o instanceof Integer i) return i;
        if (o instanceof Number n) return n.intValue();
        try { return Integer.parseInt(String.valueOf(o)); } catch (Throwable t) { return null; }
    }
}
