/*
 * Serves the system farm's blocks as JSON and accepts new blocks over REST. The list call gets the
 * farm ID from IUWESystem. Inside one reactive session it then looks up the enterprise, the
 * GraderSystem system and its identity token to load the farm, and converts each live block with a
 * distinct file number to a BlockDTO. The save call does no database work: it wraps the posted
 * block in a UWEServerMessage tagged with the system farm and packing shed, and sends it as a
 * FarmAction.AddBlock event on the FarmUpdate publisher. Both calls answer with an
 * already-completed Uni when configuration or input is missing.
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import lombok.extern.log4j.Log4j2;

import org.hibernate.reactive.mutiny.Mutiny;

import za.co.uweassist.client.packinstruction.Block;
import za.co.uweassist.client.session.PackingSession;
import za.co.uweassist.config.BootConfigServer;
import za.co.uweassist.config.IUWESystem;
import za.co.uweassist.constants.actions.FarmAction;
import za.co.uweassist.constants.actions.FarmIdentifiableAction;
import za.co.uweassist.constants.actions.UWEServerMessage;
import za.co.uweassist.server.PackingSessionService;
import za.co.uweassist.server.services.IFarmService;
import za.co.uweassist.web.dto.BlockDTO;

/**
 * All paths sit under rest, giving GET rest/blocks and POST rest/blocks/save; every response is
 * JSON, SaveResponse included.
 */
@Path("rest")
@Produces(MediaType.APPLICATION_JSON)
@Tag(name = "Blocks", description = "Farm block lookups and persistence")
@Log4j2
public class BlocksRestService
        implements IUWESystem
{
    /**
     * Opens the reactive session that the enterprise, system, token and farm lookups in listBlocks
     * all share.
     */
    @Inject
    private Mutiny.SessionFactory sessionFactory;

    @Inject
    private IFarmService<?> farmService;

    @Inject
    private IEnterpriseService<?> enterpriseService;

    /**
     * Injected by the name FarmUpdate; the AddBlock actions built in saveBlock go out through this
     * publisher.
     */
    @Inject
    @Named("FarmUpdate")
    private VertxEventPublisher<FarmIdentifiableAction<?>> farmUpdatePublisher;

    @GET
    @Path("blocks")
    @Produces(MediaType.APPLICATION_JSON)
    public Uni<List<BlockDTO>> listBlocks()
    {
        // The farm ID is checked before any session is opened, so an unconfigured system costs no
        // database work.
        UUID farmId = getSystemFarmId();
        if (farmId == null)
        {
            log.warn("⚠️ System farm not configured");
            // An unconfigured farm yields an empty list rather than an error, so callers can't
            // tell it apart from a farm with no blocks.
            return Uni.createFrom().item(List.of());
        }
        // Holds file numbers already emitted so that only the first block with a given file number
        // is returned; e.g. live blocks with file numbers 7, 7, 9 give two DTOs. It is created
        // once per call, outside the session lambda.
        Set<Integer> fileNumbers = new HashSet<>();
        // Each lookup needs the result of the one before: the enterprise named by the boot
        // config's application name selects the GraderSystem system and its identity token, and
        // both are passed to getFarm. A failure in any stage fails the whole Uni.
        return sessionFactory.withSession(session -> enterpriseService.getEnterprise(session, BootConfigServer.applicationName)
                                                                      .chain(ent -> IActivityMasterService
                                                                              .getISystem(session, "GraderSystem", ent)
                                                                              .chain(system -> IActivityMasterService
                                                                                      .getISystemToken(session, "GraderSystem", ent)
                                                                                      .chain(identityToken -> farmService.getFarm(session, farmId, system, identityToken)
                                                                                                                         .map(farm -> {
                                                                                                                             // A missing farm gives an empty list, the same as an
                                                                                                                             // unconfigured one.
                                                                                                                             if (farm == null)
                                                                                                                             {
                                                                                                                                 return List.of();
                                                                                                                             }
                                                                                                                             // The packing shed and packing session are read once
                                                                                                                             // per farm and reused for every block below.
                                                                                                                             var packingShed = farm.getSystemPackingShed();
                                                                                                                             PackingSession<?> ps = null;
                                                                                                                             // The packing session comes only from
                                                                                                                             // PackingSessionService's cache; when the ID isn't
                                                                                                                             // set or isn't cached, ps stays null and is passed
                                                                                                                             // on as null.
                                                                                                                             UUID psId = getSystemPackingSessionId();
                                                                                                                             if (psId != null)
                                                                                                                             {
                                                                                                                                 ps = PackingSessionService
                                                                                                                                         .getCachedSession(psId)
                                                                                                                                         .orElse(null);
                                                                                                                             }
                                                                                                                             List<BlockDTO> dtos = new ArrayList<>();
                                                                                                                             for (Block b : farm.getBlocks())
                                                                                                                             {
                                                                                                                                 // Null and deleted blocks are skipped before their
                                                                                                                                 // file number is recorded, so a deleted block never
                                                                                                                                 // hides a live one with the same file number.
                                                                                                                                 if (b == null || b.isDeleted() || fileNumbers
                                                                                                                                         .contains(b.getFileNumber()))
                                                                                                                                 {
                                                                                                                                     continue;
                                                                                                                                 }
                                                                                                                                 // The number is recorded before conversion, so a
                                                                                                                                 // block that then fails to convert still keeps later
                                                                                                                                 // blocks with that file number out.
                                                                                                                                 fileNumbers.add(b.getFileNumber());
                                                                                                                                 try
                                                                                                                                 {
                                                                                                                                     if (packingShed != null)
                                                                                                                                     {
                                                                                                                                         // Its return value is unused; it runs before
                                                                                                                                         // conversion, so anything it changes on the block
                                                                                                                                         // shows up in the DTO. It is skipped when the farm
                                                                                                                                         // has no system packing shed.
                                                                                                                                         b.getMissingGraderInformation(packingShed, ps);
                                                                                                                                     }
                                                                                                                                     // The block is mapped to BlockDTO through the shared
                                                                                                                                     // Jackson mapper by matching properties, not by a
                                                                                                                                     // hand-written copy.
                                                                                                                                     BlockDTO dto = IJsonRepresentation.getObjectMapper()
                                                                                                                                                                       .convertValue(b, BlockDTO.class);
                                                                                                                                     dtos.add(dto);
                                                                                                                                 }
                                                                                                                                 catch (Throwable t)
                                                                                                                                 {
                                                                                                                                     // Errors are caught per block, so one bad block is
                                                                                                                                     // logged and left out while the rest are still
                                                                                                                                     // returned.
                                                                                                                                     log.error("Failed converting block to DTO", t);
                                                                                                                                 }
                                                                                                                             }
                                                                                                                             return dtos;
                                                                                                                         })))));
    }

    // Simple status/message response for save requests
    public static final class SaveResponse
    {
        /**
         * Set only by ok and error: status is success or error, and message is empty on success
         * and never null, since error maps a null text to an empty string.
         */
        public String status;
        public String message;

        public static SaveResponse ok()
        {
            SaveResponse s = new SaveResponse();
            s.status = "success";
            s.message = "";
            return s;
        }

        public static SaveResponse error(String msg)
        {
            SaveResponse s = new SaveResponse();
            s.status = "error";
            s.message = msg == null ? "" : msg;
            return s;
        }
    }

    /**
     * Saves a block.
     * Expects a BlockDTO JSON and publishes FarmAction.AddBlock for the system farm and packing shed.
     */
    @POST
    @Path("blocks/save")
    @Consumes(MediaType.APPLICATION_JSON)
    public Uni<SaveResponse> saveBlock(BlockDTO blockDTO)
    {
        // Both IDs go onto the event's message, so both must be configured before anything else is
        // done.
        UUID farmId = getSystemFarmId();
        UUID packingShedId = getSystemPackingShedId();
        if (farmId != null && packingShedId != null)
        {
            // A null body, e.g. an empty POST, is answered with an error response rather than an
            // exception.
            if (blockDTO == null)
            {
                return Uni.createFrom().item(SaveResponse.error("No block data provided"));
            }
            log.debug("Saving block via REST: name={}, blockNumber={}, farmId={}", blockDTO.getName(), blockDTO.getBlockNumber(), farmId);
            // Prepare payload for the farm update event
            UWEServerMessage msg = new UWEServerMessage();
            try
            {
                msg.setFarmId(farmId);
            }
            catch (Throwable ignored) {}
            try
            {
                msg.setPackshedId(packingShedId);
            }
            catch (Throwable ignored) {}
            try
            {
                // The DTO goes into the message data as a plain map under the key block, so the
                // event carries JSON-shaped data rather than the DTO type; a conversion failure
                // returns an error and nothing is published.
                Map<String, Object> blockMap = IJsonRepresentation.getObjectMapper().convertValue(blockDTO, Map.class);
                msg.getData()
                   .put("block", blockMap);
            }
            catch (Throwable t)
            {
                log.error("Failed preparing block payload", t);
                return Uni.createFrom().item(SaveResponse.error("Failed preparing payload"));
            }
            try
            {
                // The action wraps the message and is tagged AddBlock; any exception from building
                // or sending it becomes a Publish failed response.
                FarmIdentifiableAction<?> fia = new FarmIdentifiableAction<>(msg);
                fia.setFarmAction(FarmAction.AddBlock);
                farmUpdatePublisher.send(fia);
                log.info("Published FarmAction.AddBlock for block name={}", blockDTO.getName());
            }
            catch (Throwable t)
            {
                log.error("Failed publishing AddBlock event", t);
                return Uni.createFrom().item(SaveResponse.error("Publish failed"));
            }
            // Success is reported as soon as send returns without throwing; no stored block is
            // read back.
            return Uni.createFrom().item(SaveResponse.ok());
        }
        // Reached when either ID is missing; the body isn't inspected in that case.
        log.warn("System farm or packing shed not configured");
        return Uni.createFrom().item(SaveResponse.error("System farm or packing shed not configured"));
    }
}
