/*
 * Exposes two staff endpoints under rest. A GET lists the farm's packing staff as StaffDTO
 * objects, and a POST hands one staff record to an event publisher for creation or update. In one
 * reactive session, the GET resolves the enterprise named by the boot configuration, the
 * "GraderSystem" system and its token, and the configured farm, then asks the staff service for
 * all staff. The result is copied field by field into DTOs, and failures are logged and end in an
 * empty list. The POST does no database work: it wraps the DTO with the configured farm and shed
 * ids and sends it.
 */
package za.co.seltavia.web.assist.rest;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.activitymaster.fsdm.client.services.IActivityMasterService;
import com.guicedee.activitymaster.fsdm.client.services.IEnterpriseService;
import com.guicedee.services.jsonrepresentation.IJsonRepresentation;
import com.guicedee.vertx.VertxEventPublisher;

import io.smallrye.mutiny.Uni;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.extern.log4j.Log4j2;

import org.hibernate.reactive.mutiny.Mutiny;

import za.co.uweassist.client.staff.PackingStaff;
import za.co.uweassist.config.BootConfigServer;
import za.co.uweassist.config.IUWESystem;
import za.co.uweassist.constants.actions.UWEServerMessage;
import za.co.uweassist.server.services.IFarmService;
import za.co.uweassist.server.services.IStaffService;
import za.co.uweassist.web.dto.StaffDTO;

/**
 * getSystemFarmId and getSystemPackingShedId come through IUWESystem and supply the configured ids
 * that both endpoints check first.
 */
@Log4j2
@Path("rest")
@Produces(MediaType.APPLICATION_JSON)
@Tag(name = "Staff", description = "Staff and staff timesheet endpoints")
public class StaffRestService implements IUWESystem
{
    /**
     * Used only by getStaff; saveStaff never opens a session.
     */
    @Inject
    private Mutiny.SessionFactory sessionFactory;
    @Inject
    private IFarmService<?> farmService;
    @Inject
    private IEnterpriseService<?> enterpriseService;
    @Inject
    private IStaffService<?> staffService;
    /**
     * Publisher bound under the name "CreateStaff", and saveStaff sends both new and edited staff
     * through it.
     */
    @Inject
    @Named("CreateStaff")
    private VertxEventPublisher<UWEServerMessage> createOrUpdateStaffPublisher;

    /**
     * Returns all staff of the configured farm. Only the farm id is required here; the packing
     * shed id is not read.
     */
    @GET
    @Path("staff")
    public Uni<List<StaffDTO>> getStaff()
    {
        UUID farmUUID = getSystemFarmId();
        if (farmUUID == null)
        {
            log.warn("System context not configured (farm is null)");
            return Uni.createFrom().item(List.of());
        }

        // Each lookup needs the previous result. The enterprise scopes the system and token
        // lookups, and the system and token are passed to both the farm and staff service calls,
        // so the chain must run in this order within one session.
        return sessionFactory.withSession(session -> enterpriseService.getEnterprise(session, BootConfigServer.applicationName)
                                                                      .chain(ent -> IActivityMasterService.getISystem(session, "GraderSystem", ent)
                                                                                                          .chain(system -> IActivityMasterService.getISystemToken(session, "GraderSystem", ent)
                                                                                                                                                 .chain(token -> farmService.getFarm(session, farmUUID, system, token)
                                                                                                                                                                            .chain(farm -> {
                                                                                                                                                                                if (farm == null)
                                                                                                                                                                                {
                                                                                                                                                                                    log.warn("Could not resolve farm {} when fetching staff", farmUUID);
                                                                                                                                                                                    // An empty set takes the same path as a real staff
                                                                                                                                                                                    // collection, so the transform below produces an
                                                                                                                                                                                    // empty list.
                                                                                                                                                                                    return Uni.createFrom().item(new HashSet());
                                                                                                                                                                                }
                                                                                                                                                                                return staffService.getAllStaff(session, farm, system, token);
                                                                                                                                                                            })))))
                             .onItem()
                             .transform(staffs -> {
                                 // The outer catch covers the whole mapping. An element that is
                                 // not a PackingStaff fails the cast and turns the entire response
                                 // into an empty list, while a failing getter only leaves its own
                                 // field unset.
                                 try
                                 {
                                     List<StaffDTO> out = new ArrayList<>();
                                     if (staffs == null)
                                     {
                                         return out;
                                     }
                                     for (Object o : staffs)
                                     {
                                         if (o == null)
                                         {
                                             continue;
                                         }
                                         PackingStaff<?> ps = (PackingStaff<?>) o;
                                         StaffDTO dto = new StaffDTO();
                                         try
                                         {
                                             // Each field is copied in its own try so one throwing
                                             // getter does not drop the rest of the record. The
                                             // DTO keeps its default for the skipped field.
                                             dto.setId(ps.getId() != null ? ps.getId().toString() : null);
                                         }
                                         catch (Throwable ignore)
                                         {
                                         }
                                         try
                                         {
                                             dto.setStaffId(ps.getStaffId());
                                         }
                                         catch (Throwable ignore)
                                         {
                                         }
                                         try
                                         {
                                             dto.setLastName(ps.getLastName());
                                         }
                                         catch (Throwable ignore)
                                         {
                                         }
                                         try
                                         {
                                             dto.setFirstName(ps.getFirstName());
                                         }
                                         catch (Throwable ignore)
                                         {
                                         }
                                         try
                                         {
                                             dto.setUserName(ps.getUserName());
                                         }
                                         catch (Throwable ignore)
                                         {
                                         }
                                         try
                                         {
                                             dto.setTitle(ps.getTitle());
                                         }
                                         catch (Throwable ignore)
                                         {
                                         }
                                         try
                                         {
                                             dto.setGender(ps.getGender());
                                         }
                                         catch (Throwable ignore)
                                         {
                                         }
                                         try
                                         {
                                             dto.setRfid(ps.getRfid());
                                         }
                                         catch (Throwable ignore)
                                         {
                                         }
                                         try
                                         {
                                             dto.setStartingStationNumber(ps.getStartingStationNumber());
                                         }
                                         catch (Throwable ignore)
                                         {
                                         }
                                         try
                                         {
                                             dto.setCurrentStationNumber(ps.getCurrentStationNumber());
                                         }
                                         catch (Throwable ignore)
                                         {
                                         }
                                         try
                                         {
                                             dto.setPreviousStationNumber(ps.getPreviousStationNumber());
                                         }
                                         catch (Throwable ignore)
                                         {
                                         }
                                         try
                                         {
                                             dto.setRfTagString(ps.getRfTagString());
                                         }
                                         catch (Throwable ignore)
                                         {
                                         }
                                         try
                                         {
                                             dto.setIdNumber(ps.getIdNumber());
                                         }
                                         catch (Throwable ignore)
                                         {
                                         }
                                         try
                                         {
                                             dto.setContactNumber(ps.getContactNumber());
                                         }
                                         catch (Throwable ignore)
                                         {
                                         }
                                         try
                                         {
                                             dto.setEmergencyContactNumber(ps.getEmergencyContactNumber());
                                         }
                                         catch (Throwable ignore)
                                         {
                                         }
                                         try
                                         {
                                             dto.setEnabled(ps.getEnabled());
                                         }
                                         catch (Throwable ignore)
                                         {
                                         }
                                         try
                                         {
                                             // A null missing-graders value is sent as 0.
                                             dto.setMissingGraders(ps.getMissingGraders() == null ? 0 : ps.getMissingGraders());
                                         }
                                         catch (Throwable ignore)
                                         {
                                         }
                                         try
                                         {
                                             dto.setFullName(ps.getFullName());
                                         }
                                         catch (Throwable ignore)
                                         {
                                         }
                                         // Each non-null staff element yields a DTO, even if all
                                         // its field copies failed.
                                         out.add(dto);
                                     }
                                     return out;
                                 }
                                 catch (Throwable t)
                                 {
                                     log.error("Failed to map staff list", t);
                                     return Collections.<StaffDTO>emptyList();
                                 }
                             })
                             .onFailure()
                             .recoverWithItem(t -> { log.error("Failed to load staff list", t); return List.<StaffDTO>of(); });
    }

    /**
     * JSON body of the save endpoint. status is "success" or "error", and message is empty on
     * success and never null, since error maps a null text to "".
     */
    public static class SaveResponse
    {
        public String status;
        public String message;
        public static SaveResponse ok() { SaveResponse r = new SaveResponse(); r.status = "success"; r.message = ""; return r; }
        public static SaveResponse error(String msg) { SaveResponse r = new SaveResponse(); r.status = "error"; r.message = msg == null ? "" : msg; return r; }
    }

    /**
     * Queues a create-or-update for one staff member and replies at once. The farm and packing
     * shed ids must both be configured and a body must be present. Each missing piece gives an
     * error response with its own message rather than an HTTP error status.
     */
    @POST
    @Path("staff/save")
    @Consumes(MediaType.APPLICATION_JSON)
    public Uni<SaveResponse> saveStaff(StaffDTO staffDTO)
    {
        UUID farmUUID = getSystemFarmId();
        UUID packingShedUUID = getSystemPackingShedId();
        if (farmUUID == null || packingShedUUID == null)
        {
            log.warn("System farm or packing shed not configured");
            return Uni.createFrom().item(SaveResponse.error("System farm or packing shed not configured"));
        }
        if (staffDTO == null)
        {
            return Uni.createFrom().item(SaveResponse.error("No staff data provided"));
        }
        // Logged at debug level before any work, so a request rejected later still shows its staff
        // id and context.
        log.debug("Saving staff: staffId={}, farmId={}, packingShedId={}", staffDTO.getStaffId(), farmUUID, packingShedUUID);
        UWEServerMessage msg = new UWEServerMessage();
        try
        {
            // Each id setter is wrapped on its own, so a failure leaves that id unset and the
            // message is still sent.
            msg.setFarmId(farmUUID);
        }
        catch (Throwable ignored)
        {
        }
        try
        {
            msg.setPackshedId(packingShedUUID);
        }
        catch (Throwable ignored)
        {
        }
        try
        {
            // The shared ObjectMapper turns the DTO into a plain map, so the message carries map
            // data instead of the DTO type. A conversion failure stops the save with "Failed
            // preparing payload".
            Map<String, Object> payload = IJsonRepresentation.getObjectMapper().convertValue(staffDTO, Map.class);
            msg.setData(payload);
        }
        catch (Throwable t)
        {
            log.error("Failed preparing staff payload", t);
            return Uni.createFrom().item(SaveResponse.error("Failed preparing payload"));
        }
        try
        {
            // Success is reported once send returns without throwing. No result of handling the
            // event is read here, so "success" does not confirm that the staff record was stored.
            createOrUpdateStaffPublisher.send(msg);
            log.info("Published CreateStaff event for staffId={}", staffDTO.getStaffId());
        }
        catch (Throwable t)
        {
            log.error("Failed publishing CreateStaff event", t);
            return Uni.createFrom().item(SaveResponse.error("Publish failed"));
        }
        // Wrapped in a Uni only to match the reactive return type, because the work above has
        // already run synchronously.
        return Uni.createFrom().item(SaveResponse.ok());
    }
}
