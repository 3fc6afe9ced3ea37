/*
 * Serves JSON REST endpoints under "rest" that list, save and delete a farm's pack instructions
 * and run grader operations on them. Each endpoint first reads the configured system farm id, and
 * the grader endpoints also the packing shed id, and replies with an error Status or an empty list
 * when one is missing. Endpoints that touch the farm open a reactive Hibernate session and
 * resolve, in order, the enterprise, the "GraderSystem" system, its token and then the farm. Saves
 * and grader marks end by refreshing the farm cache. Delete, upload and checksum-reset only
 * publish messages on injected Vert.x publishers, and most failures come back as an "error" Status
 * rather than a failed response.
 */
package za.co.seltavia.web.assist.rest;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.activitymaster.fsdm.client.services.IActivityMasterService;
import com.guicedee.activitymaster.fsdm.client.services.IEnterpriseService;
import com.guicedee.client.IGuiceContext;
import com.guicedee.vertx.VertxEventPublisher;

import io.smallrye.mutiny.Uni;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.extern.log4j.Log4j2;

import org.hibernate.reactive.mutiny.Mutiny;

import za.co.seltavia.web.server.PackInstructionMappings;
import za.co.seltavia.web.server.TypeMappings;
import za.co.uweassist.client.packinstruction.Block;
import za.co.uweassist.client.packinstruction.PackInstruction;
import za.co.uweassist.client.session.PackingSession;
import za.co.uweassist.config.BootConfigServer;
import za.co.uweassist.config.IUWESystem;
import za.co.uweassist.constants.actions.FarmAction;
import za.co.uweassist.constants.actions.FarmIdentifiableAction;
import za.co.uweassist.constants.actions.UWEServerMessage;
import za.co.uweassist.server.PackingSessionService;
import za.co.uweassist.server.services.IFarmService;
import za.co.uweassist.server.services.IPackInstructionService;
import za.co.uweassist.web.dto.PackInstructionDTO;

/**
 * Implementing IUWESystem supplies getSystemFarmId, getSystemPackingShedId and
 * getSystemPackingSessionId, which pick the farm, shed and session every endpoint works on; no
 * endpoint takes a farm id from the caller.
 */
@Path("rest")
@Produces(MediaType.APPLICATION_JSON)
@Log4j2
public class PackInstructionsRestService implements IUWESystem {
    /**
     * Reads and the grader mark use withSession, while save and the delete farm check use
     * withTransaction, so their chained work commits when the returned Uni completes.
     */
    @Inject
    private Mutiny.SessionFactory sessionFactory;
    /**
     * getFarm loads the farm model with the system and token, and updateCache is handed the
     * modified farm after a save or grader mark.
     */
    @Inject
    private IFarmService<?> farmService;
    @Inject
    private IEnterpriseService<?> enterpriseService;
    /**
     * The "FarmUpdate" name picks the publisher that carries FarmIdentifiableAction messages
     * tagged as add or delete pack instruction actions.
     */
    @Inject
    @Named("FarmUpdate")
    private VertxEventPublisher<FarmIdentifiableAction<?>> farmUpdatePublisher;
  /**
   * Carries the single-instruction upload request built by uploadToGraders.
   */
  @Inject
  @Named("SetAllPackInstructions")
  private VertxEventPublisher<UWEServerMessage> setAllPackInstructionsPublisher;
  /**
   * Carries the checksum reset request built by resetGraderChecksums; its message has the same
   * shape as the upload one, and only the channel differs.
   */
  @Inject
  @Named("ResetAllPackInstructionChecksum")
  private VertxEventPublisher<UWEServerMessage> resetAllPackInstructionChecksumPublisher;

    /**
     * JSON body returned by the write endpoints: status is "success" or "error", and message is
     * never null, so clients can read it without a null check.
     */
    public static final class Status {
        public String status;
        public String message;

        /**
         * A success carries an empty message.
         */
        public static Status ok() {
            var s = new Status();
            s.status = "success";
            s.message = "";
            return s;
        }

        /**
         * A null message becomes an empty string, so error(null) yields status "error" with
         * message "".
         */
        public static Status error(String m) {
            var s = new Status();
            s.status = "error";
            s.message = m == null ? "" : m;
            return s;
        }
    }

    /**
     * Returns the farm's pack instructions that are not marked deleted, as DTOs, after filling in
     * their missing grader information. A missing farm id, an unknown farm, an unknown container
     * type or a mapping failure all yield an empty list, so an empty result can mean either no
     * instructions or a failure that was only logged.
     */
    @GET
    @Path("instructions")
    public Uni<List<PackInstructionDTO>> listInstructions() {
        // Checked before a session opens, so a missing configuration costs no database work.
        UUID farmId = getSystemFarmId();
        if (farmId == null) {
            log.warn("System farm not configured");
            return Uni.createFrom().item(List.of());
        }
        // Each lookup is nested in the previous one's chain because the system and token lookups
        // need the enterprise, and getFarm needs both the system and the token.
        return sessionFactory.withSession(session ->
                enterpriseService.getEnterprise(session, BootConfigServer.applicationName)
                        .chain(ent -> IActivityMasterService.getISystem(session, "GraderSystem", ent)
                                .chain(system -> IActivityMasterService.getISystemToken(session, "GraderSystem", ent)
                                        .chain(token -> farmService.getFarm(session, farmId, system, token)
                                                .onItem()
                                                .transform(farm -> {
                                                    // A farm that cannot be resolved is logged and gives
                                                    // an empty list rather than a failed Uni.
                                                    if (farm == null) {
                                                        log.warn("Could not resolve farm {} for instructions listing", farmId);
                                                        return List.<PackInstructionDTO>of();
                                                    }
                                                    try {
                                                        // The container is inspected at runtime: a
                                                        // Collection is used as is, and a Map contributes
                                                        // its values.
                                                        Object src = farm.getPackInstructions();
                                                        Collection<PackInstruction> col;
                                                        if (src instanceof Collection<?> c) {
                                                            col = (Collection<PackInstruction>) c;
                                                        } else if (src instanceof Map<?, ?> m) {
                                                            col = (Collection<PackInstruction>) m.values();
                                                        } else {
                                                            // Reflective fallback for other map-like types
                                                            try {
                                                                // Any other object with a public no-argument
                                                                // values() method is called reflectively; a null
                                                                // source or a type without that method ends in the
                                                                // catch and gives an empty list.
                                                                var m = src.getClass().getMethod("values");
                                                                Object vals = m.invoke(src);
                                                                col = (Collection<PackInstruction>) vals;
                                                            } catch (Throwable t) {
                                                                log.warn("Unknown pack instructions container type: {}", src == null ? null : src.getClass());
                                                                return List.<PackInstructionDTO>of();
                                                            }
                                                        }
                                                        // Filter out deleted instructions if a getter exists
                                                        java.util.List<PackInstruction> active = new java.util.ArrayList<>();
                                                        // The deleted flag is read reflectively, trying
                                                        // getDeleted and then isDeleted, and only a Boolean
                                                        // result counts; for example, TRUE skips the
                                                        // instruction, while null or a non-Boolean value
                                                        // keeps it.
                                                        for (PackInstruction pi : col) {
                                                            // Null entries are dropped before any reflection.
                                                            if (pi == null) continue;
                                                            boolean isDeleted = false;
                                                            try {
                                                                try {
                                                                    var m1 = pi.getClass().getMethod("getDeleted");
                                                                    Object v = m1.invoke(pi);
                                                                    if (v instanceof Boolean b) isDeleted = b;
                                                                } catch (NoSuchMethodException ignored) {
                                                                    // Reached only when getDeleted does not exist; if
                                                                    // isDeleted is missing too, the outer catch leaves
                                                                    // the instruction active.
                                                                    var m2 = pi.getClass().getMethod("isDeleted");
                                                                    Object v = m2.invoke(pi);
                                                                    if (v instanceof Boolean b) isDeleted = b;
                                                                }
                                                            } catch (Throwable ignored) {
                                                                // If no such method, treat as active
                                                            }
                                                            if (!isDeleted) active.add(pi);
                                                        }
                                                        // Compute missing grader/material info based on current Packing Shed and optional active packing session
                                                        var packingShed = farm.getSystemPackingShed();
                                                        // The cached packing session is optional: with no
                                                        // configured session id or no cache entry, null is
                                                        // passed to the grader calculation.
                                                        PackingSession<?> systemSession = null;
                                                        UUID systemSessionId = getSystemPackingSessionId();
                                                        if (systemSessionId != null) {
                                                            systemSession = PackingSessionService.getCachedSession(systemSessionId).orElse(null);
                                                        }
                                                        // Without a system packing shed the grader step is
                                                        // skipped; a failure for one instruction is
                                                        // swallowed so that it does not empty the whole
                                                        // list.
                                                        if (packingShed != null) {
                                                            for (PackInstruction pi : active) {
                                                                try {
                                                                    // The return value is discarded, so only changes the
                                                                    // call makes on the instruction itself reach the
                                                                    // mapped DTOs.
                                                                    pi.getMissingGraderInformation(packingShed, systemSession);
                                                                } catch (Throwable ignored) { }
                                                            }
                                                        }
                                                        // Mapping is the last step inside the try, so a
                                                        // mapper failure also ends in the empty-list
                                                        // fallback.
                                                        var list = PackInstructionMappings.INSTANCE.toPackInstructionsDTO(active);
                                                        // Copied into a new ArrayList before it is returned.
                                                        return new ArrayList<>(list);
                                                    } catch (Throwable t) {
                                                        log.warn("Failed to map pack instructions: {}", t.getMessage());
                                                        return java.util.List.<PackInstructionDTO>of();
                                                    }
                                                })
                                        ))));
    }

    /**
     * Creates or updates one pack instruction from the DTO inside a transaction, sets its three
     * images, regenerates its checksum and grader information, refreshes the farm cache and
     * publishes an AddPackInstructionAction. Any failure in the chain, an unknown farm included,
     * becomes Status.error carrying the exception message, or "Save failed" when that message is
     * blank.
     */
    @POST
    @Path("instructions/save")
    @Consumes(MediaType.APPLICATION_JSON)
    public Uni<Status> saveInstruction(PackInstructionDTO dto) {
        var farmId = getSystemFarmId();
        // Both guards run before a transaction opens, and the farm configuration is checked before
        // the payload.
        if (farmId == null) return Uni.createFrom().item(Status.error("System farm not configured"));
        if (dto == null) return Uni.createFrom().item(Status.error("Missing payload"));
        return sessionFactory.withTransaction(session -> enterpriseService.getEnterprise(session, BootConfigServer.applicationName)
                .chain(ent -> IActivityMasterService.getISystem(session, "GraderSystem", ent)
                        .chain(system -> IActivityMasterService.getISystemToken(session, "GraderSystem", ent)
                                .chain(identityToken -> farmService.getFarm(session,farmId, system, identityToken)
                                        .chain(farm -> {
                                            // Null and non-null farms both pass through unchanged;
                                            // the null case is turned into a failure in the next
                                            // stage.
                                            if (farm == null) return Uni.createFrom().item((za.co.uweassist.client.farms.Farm) null);
                                            return Uni.createFrom().item(farm);
                                        })
                                        .onItem().transformToUni(farm -> {
                                            // A failed Uni here reaches recoverWithItem at the
                                            // end, which replies with error "Unknown farm
                                            // context".
                                            if (farm == null) return Uni.createFrom().failure(new IllegalStateException("Unknown farm context"));
                                            // Optionally replace image DTOs with fully resolved material graphs prior to mapping
                                            try {
                                                // An image that carries an id is replaced by the
                                                // mapped DTO of the farm material with that id; a
                                                // malformed UUID or a failed lookup leaves the image
                                                // DTO as sent.
                                                if (dto.getImage1() != null && dto.getImage1().getId() != null) {
                                                    try { var mat = farm.getMaterialByID(UUID.fromString(dto.getImage1().getId())); dto.setImage1(TypeMappings.INSTANCE.toMaterialDTO(mat)); } catch (Throwable ignored) { }
                                                }
                                                if (dto.getImage2() != null && dto.getImage2().getId() != null) {
                                                    try { var mat = farm.getMaterialByID(UUID.fromString(dto.getImage2().getId())); dto.setImage2(TypeMappings.INSTANCE.toMaterialDTO(mat)); } catch (Throwable ignored) { }
                                                }
                                                if (dto.getImage3() != null && dto.getImage3().getId() != null) {
                                                    try { var mat = farm.getMaterialByID(UUID.fromString(dto.getImage3().getId())); dto.setImage3(TypeMappings.INSTANCE.toMaterialDTO(mat)); } catch (Throwable ignored) { }
                                                }
                                            // The mapped domain object is built on every save, but
                                            // only the create path passes it to the service; the
                                            // update path uses the farm's existing object instead.
                                            var packInstruction = PackInstructionMappings.INSTANCE.toPackInstruction(dto);
                                            // Try to resolve existing instruction by ID or file number on the farm
                                            PackInstruction onObject = null;
                                            boolean updating = false;
                                            // An existing instruction is looked up by id first,
                                            // then by the file number parsed as an integer; a
                                            // non-numeric file number throws, is ignored, and the
                                            // instruction is then treated as new.
                                            if (dto.getId() != null) {
                                                try { onObject = farm.getPackInstruction(dto.getId()); } catch (Throwable ignored) {}
                                            }
                                            if (onObject == null && dto.getFileNumber() != null) {
                                                try { onObject = farm.getPackInstruction(Integer.parseInt(dto.getFileNumber())); } catch (Throwable ignored) {}
                                            }
                                            // When a match is found, the DTO is mapped onto the
                                            // farm's existing object instead of replacing it.
                                            if (onObject != null) {
                                                updating = true;
                                                // Preserve identity of the domain object; just update fields from DTO
                                                PackInstructionMappings.INSTANCE.updatePackInstruction(dto, onObject);
                                            }
                                            // Assign next file number for new instructions if not provided
                                            if (!updating && (dto.getFileNumber() == null || dto.getFileNumber().isBlank())) {
                                                // A new instruction with a null or blank file number
                                                // gets the farm's next number; if that call throws,
                                                // the file number from the mapping stays.
                                                try { packInstruction.setFileNumber(farm.getNextInstructionFileNumber()); } catch (Throwable ignored) {}
                                            }
                                            // The instruction service is fetched from the Guice
                                            // context on each save instead of being injected.
                                            IPackInstructionService<?> packInstructionService = IGuiceContext.get(IPackInstructionService.class);
                                            Uni<PackInstruction> piUni;
                                            if (!updating) {
                                                // On creation, the returned instruction has its
                                                // deleted flag cleared and its deleted date nulled
                                                // before the later steps run.
                                                piUni = packInstructionService.createPackInstruction(session,farm.getName(), farm, packInstruction.getName(), packInstruction, system, identityToken)
                                                        .onItem().invoke(pi -> {
                                                            // Ensure undeleted
                                                            pi.setDeleted(false);
                                                            pi.setDeletedDate(null);
                                                        });
                                            } else {
                                                // The update passes the existing object and its
                                                // current name, not the freshly mapped copy.
                                                piUni = packInstructionService.updatePackInstruction(session,farm.getName(), farm, onObject.getName(), onObject, system, identityToken);
                                            }
                                            // created is whatever instance the service returned,
                                            // on either path.
                                            return piUni.chain(created -> {
                                                try {
                                                    // Assign materials to images if provided by file numbers
                                                    var defaultMat = farm.getMaterialByNumber(0);
                                                    if (dto.getImage1() != null) {
                                                        Integer num = dto.getImage1().getFile();
                                                        var m = num != null ? farm.getMaterialByNumber(num) : defaultMat;
                                                        created.setImage1(m != null ? m : defaultMat);
                                                    } else created.setImage1(defaultMat);
                                                    if (dto.getImage2() != null) {
                                                        Integer num = dto.getImage2().getFile();
                                                        var m = num != null ? farm.getMaterialByNumber(num) : defaultMat;
                                                        created.setImage2(m != null ? m : defaultMat);
                                                    } else created.setImage2(defaultMat);
                                                    if (dto.getImage3() != null) {
                                                        Integer num = dto.getImage3().getFile();
                                                        var m = num != null ? farm.getMaterialByNumber(num) : defaultMat;
                                                        created.setImage3(m != null ? m : defaultMat);
                                                    } else created.setImage3(defaultMat);
                                                } catch (Throwable t) {
                                                    // An assignment failure is only logged, and the save
                                                    // still goes on to the checksum and the cache
                                                    // refresh.
                                                    log.warn("Image assignment failed: {}", t.getMessage());
                                                }
                                                // Compute checksum and missing grader info
                                                try {
                                                    // Runs after image assignment, so the checksum is
                                                    // computed on the final image values.
                                                    created.generateChecksum();
                                                    PackingSession<?> ps = null;
                                                    UUID psId = getSystemPackingSessionId();
                                                    if (psId != null) {
                                                        ps = PackingSessionService.getCachedSession(psId).orElse(null);
                                                    }
                                                    // Uses the farm's system packing shed and the
                                                    // optional cached session, as the listing does;
                                                    // failures here are logged and the save continues.
                                                    created.getMissingGraderInformation(farm.getSystemPackingShed(), ps);
                                                } catch (Throwable t) {
                                                    log.warn("Post-process failed: {}", t.getMessage());
                                                }
                                                // Refresh farm cache and publish update action
                                                return farmService.updateCache(session, farm.getId(), farm, system, identityToken)
                                                        .onItem().transform(updatedFarm -> {
                                                            // Publishing runs only after updateCache succeeds; a
                                                            // publish failure is logged, and the response is
                                                            // still success.
                                                            try {
                                                                var msg = new UWEServerMessage();
                                                                try { msg.setFarmId(farmId); } catch (Throwable ignored) {}
                                                                // The data map is created only when the message has
                                                                // none, and the service's domain object, not a DTO,
                                                                // is stored under "packInstruction".
                                                                if (msg.getData() == null) msg.setData(new LinkedHashMap<String, Object>());
                                                                msg.getData().put("packInstruction", created);
                                                                FarmIdentifiableAction<?> fia = new FarmIdentifiableAction(msg);
                                                                fia.setFarmAction(FarmAction.AddPackInstructionAction);
                                                                farmUpdatePublisher.send(fia);
                                                            } catch (Throwable t) {
                                                                log.error("Failed publishing AddPackInstructionAction", t);
                                                            }
                                                            return Status.ok();
                                                        });
                                            });
                                            } catch (Throwable t) {
                                                // Exceptions thrown while the rest of the chain is
                                                // being built become a failed Uni, so the same
                                                // recovery turns them into an error Status.
                                                return Uni.createFrom().failure(t);
                                            }
                                        })))))
                .onFailure().recoverWithItem(err -> {
                    // Recovery wraps the whole transaction Uni, so a null error or a blank message
                    // becomes "Save failed".
                    String msg = err == null ? "" : err.getMessage();
                    if (msg == null || msg.isBlank()) msg = "Save failed";
                    return Status.error(msg);
                });
    }

    /**
     * Confirms inside a transaction that the system farm resolves, then publishes one
     * DeletePackInstructionAction per selected DTO that has an id. The instruction ids go to
     * subscribers of the FarmUpdate channel, and nothing is removed from the farm in this method
     * itself.
     */
    @POST
    @Path("instructions/delete")
    @Consumes(MediaType.APPLICATION_JSON)
    public Uni<Status> deleteInstructions(List<PackInstructionDTO> selected) {
        var farmId = getSystemFarmId();
        if (farmId == null) return Uni.createFrom().item(Status.error("System farm not configured"));
        // A null or empty selection is rejected before any database work.
        if (selected == null || selected.isEmpty()) return Uni.createFrom().item(Status.error("No instructions selected"));
        return sessionFactory.withTransaction(session -> enterpriseService.getEnterprise(session, BootConfigServer.applicationName)
                .chain(ent -> IActivityMasterService.getISystem(session, "GraderSystem", ent)
                        .chain(system -> IActivityMasterService.getISystemToken(session, "GraderSystem", ent)
                                .chain(token -> farmService.getFarm(session,farmId, system, token)
                                        .onItem().transform(farm -> farm != null)))))
                .chain(valid -> {
                    // The transaction only yields whether the farm was found; publishing happens
                    // in this later stage, after the transaction stage has completed.
                    if (!Boolean.TRUE.equals(valid)) return Uni.createFrom().item(Status.error("Unknown farm context"));
                    try {
                        for (var pi : selected) {
                            // DTOs without an id are skipped silently, so a selection made only of
                            // such DTOs still returns ok with nothing published.
                            if (pi == null || pi.getId() == null) continue;
                            var msg = new UWEServerMessage();
                            try { msg.setFarmId(farmId); } catch (Throwable ignored) {}
                            if (msg.getData() == null) msg.setData(new LinkedHashMap<String, Object>());
                            msg.getData().put("packInstructionId", pi.getId());
                            FarmIdentifiableAction<?> fia = new FarmIdentifiableAction(msg);
                            fia.setFarmAction(FarmAction.DeletePackInstructionAction);
                            farmUpdatePublisher.send(fia);
                        }
                    } catch (Throwable t) {
                        // A failure partway through the loop stops further sends, leaves messages
                        // already sent in place and reports "Publish failed" for the whole call.
                        log.error("Failed to publish DeletePackInstructionAction(s)", t);
                        return Uni.createFrom().item(Status.error("Publish failed"));
                    }
                    return Uni.createFrom().item(Status.ok());
                });
    }

    // Grader operations

    public static final class GraderOperationRequest {
        /**
         * The handlers parse it with UUID.fromString; a malformed value throws and becomes an
         * error Status.
         */
        public String instructionId;
        /**
         * Must be non-null and non-empty; each entry is the number of a grader the operation
         * targets.
         */
        public int[] graderNumbers;
    }

  /**
   * Publishes a request to send one instruction to the listed graders without reading the
   * database. The message holds the farm and shed ids, a one-element DTO array that carries only
   * the instruction id, and the grader numbers array as received.
   */
  @POST
  @Path("instructions/upload-graders")
  @Consumes(MediaType.APPLICATION_JSON)
  public Uni<Status> uploadToGraders(GraderOperationRequest request) {
    var farmId = getSystemFarmId();
    var packingShedId = getSystemPackingShedId();
    if (farmId == null || packingShedId == null) {
      return Uni.createFrom().item(Status.error("System farm or packing shed not configured"));
    }
    if (request == null || request.instructionId == null || request.graderNumbers == null || request.graderNumbers.length == 0) {
      return Uni.createFrom().item(Status.error("Missing instructionId or graderNumbers"));
    }
    try {
      var msg = new UWEServerMessage();
      msg.setFarmId(farmId);
      msg.setPackshedId(packingShedId);
      var dto = new PackInstructionDTO();
      // A malformed instructionId throws here and is reported as "Publish failed".
      dto.setId(UUID.fromString(request.instructionId));
      // Only the id is set on the DTO placed in the array.
      msg.getData().put("selectedInstructions", new PackInstructionDTO[]{dto});
      msg.getData().put("targetGraderNumbers", request.graderNumbers);
      setAllPackInstructionsPublisher.send(msg);
      log.info("Published upload-graders for instruction={}, graders={}", request.instructionId, request.graderNumbers);
    } catch (Throwable t) {
      log.error("Failed to publish upload-graders", t);
      return Uni.createFrom().item(Status.error("Publish failed"));
    }
    return Uni.createFrom().item(Status.ok());
  }

  /**
   * Uses the same validation and the same message shape as uploadToGraders, but sends on the
   * ResetAllPackInstructionChecksum channel.
   */
  @POST
  @Path("instructions/reset-grader-checksums")
  @Consumes(MediaType.APPLICATION_JSON)
  public Uni<Status> resetGraderChecksums(GraderOperationRequest request) {
    var farmId = getSystemFarmId();
    var packingShedId = getSystemPackingShedId();
    if (farmId == null || packingShedId == null) {
      return Uni.createFrom().item(Status.error("System farm or packing shed not configured"));
    }
    if (request == null || request.instructionId == null || request.graderNumbers == null || request.graderNumbers.length == 0) {
      return Uni.createFrom().item(Status.error("Missing instructionId or graderNumbers"));
    }
    try {
      var msg = new UWEServerMessage();
      msg.setFarmId(farmId);
      msg.setPackshedId(packingShedId);
      var dto = new PackInstructionDTO();
      dto.setId(UUID.fromString(request.instructionId));
      msg.getData().put("selectedInstructions", new PackInstructionDTO[]{dto});
      msg.getData().put("targetGraderNumbers", request.graderNumbers);
      resetAllPackInstructionChecksumPublisher.send(msg);
      log.info("Published reset-grader-checksums for instruction={}, graders={}", request.instructionId, request.graderNumbers);
    } catch (Throwable t) {
      log.error("Failed to publish reset-grader-checksums", t);
      return Uni.createFrom().item(Status.error("Publish failed"));
    }
    return Uni.createFrom().item(Status.ok());
  }

  /**
   * Records on the farm model that the given graders hold the current checksum of an instruction
   * or a block, then recomputes grader information and refreshes the farm cache. The id is matched
   * against pack instructions first, and against blocks only when no instruction has it.
   */
  @POST
  @Path("instructions/mark-graders-present")
  @Consumes(MediaType.APPLICATION_JSON)
  public Uni<Status> markGradersPresent(GraderOperationRequest request) {
    var farmId = getSystemFarmId();
    var packingShedId = getSystemPackingShedId();
    if (farmId == null || packingShedId == null) {
      return Uni.createFrom().item(Status.error("System farm or packing shed not configured"));
    }
    if (request == null || request.instructionId == null || request.graderNumbers == null || request.graderNumbers.length == 0) {
      return Uni.createFrom().item(Status.error("Missing instructionId or graderNumbers"));
    }
    // Only a session is opened here, not a transaction; the modified farm reaches the farm service
    // through updateCache.
    return sessionFactory.withSession(session -> enterpriseService.getEnterprise(session, BootConfigServer.applicationName)
        .chain(ent -> IActivityMasterService.getISystem(session, "GraderSystem", ent)
            .chain(system -> IActivityMasterService.getISystemToken(session, "GraderSystem", ent)
                .chain(token -> farmService.getFarm(session, farmId, system, token)
                    .chain(farm -> {
                      if (farm == null) return Uni.createFrom().item(Status.error("Farm not found"));
                      try {
                        var piId = UUID.fromString(request.instructionId);
                        var pi = farm.getPackInstruction(piId);
                        Block block = null;
                        if (pi == null) block = farm.getBlock(piId);
                        if (pi == null && block == null) return Uni.createFrom().item(Status.error("Instruction/block not found"));
                        // The expected checksum is computed once and stored for every listed
                        // grader; for example, graders [1,3] with checksum 42 call
                        // addGraderChecksum(1,42) and then addGraderChecksum(3,42).
                        int expectedChecksum = pi != null ? pi.generateChecksum() : block.generateChecksum();
                        for (int grader : request.graderNumbers) {
                          if (pi != null) pi.addGraderChecksum(grader, expectedChecksum);
                          else block.addGraderChecksum(grader, expectedChecksum);
                        }
                        // Unlike the listing, this uses the shed named by the configured packing
                        // shed id rather than the farm's system packing shed.
                        var packingShed = farm.getPackingShed(packingShedId);
                        PackingSession<?> systemSession = null;
                        UUID systemSessionId = getSystemPackingSessionId();
                        if (systemSessionId != null) {
                          systemSession = PackingSessionService.getCachedSession(systemSessionId).orElse(null);
                        }
                        if (pi != null) pi.getMissingGraderInformation(packingShed, systemSession);
                        else block.getMissingGraderInformation(packingShed, systemSession);
                        // Status.ok comes only after the cache update completes; exceptions before
                        // that point, a malformed UUID included, return an error Status carrying
                        // the exception message.
                        return farmService.updateCache(session, farm.getId(), farm, system, token)
                            .onItem().transform(v -> Status.ok());
                      } catch (Throwable t) {
                        log.error("Failed to mark graders present", t);
                        return Uni.createFrom().item(Status.error(t.getMessage()));
                      }
                    })))));
  }
}
