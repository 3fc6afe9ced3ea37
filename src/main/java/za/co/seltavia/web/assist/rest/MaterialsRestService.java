/*
 * Serves the packing-material REST endpoints under "rest" for the farm returned by
 * getSystemFarmId: listing category names, listing materials, creating categories and creating a
 * material from an uploaded image. Each endpoint that reads or writes opens one reactive Hibernate
 * session and resolves, in order, the enterprise named by BootConfigServer.applicationName, the
 * "GraderSystem" system, its identity token and then the farm. Every later call takes that system
 * and token. Creating a material shrinks the image into JPEG form, checksums it, ensures its
 * category exists, picks a number with determineMaterialNumber, persists the material and then its
 * image, and publishes a FarmUpdate action. Outcomes of create calls are reported in a
 * SaveResponse body rather than as HTTP error codes.
 */
package za.co.seltavia.web.assist.rest;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.activitymaster.fsdm.client.services.IActivityMasterService;
import com.guicedee.activitymaster.fsdm.client.services.IEnterpriseService;
import com.guicedee.client.IGuiceContext;
import com.guicedee.vertx.VertxEventPublisher;

import io.smallrye.mutiny.Uni;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import lombok.extern.log4j.Log4j2;

import org.hibernate.reactive.mutiny.Mutiny;

import za.co.uweassist.client.farms.Farm;
import za.co.uweassist.client.materials.Material;
import za.co.uweassist.client.materials.MaterialCategory;
import za.co.uweassist.client.materials.MaterialImage;
import za.co.uweassist.client.materials.MaterialMissingGraderDetails;
import za.co.uweassist.config.BootConfigServer;
import za.co.uweassist.config.IUWESystem;
import za.co.uweassist.constants.actions.FarmAction;
import za.co.uweassist.constants.actions.FarmIdentifiableAction;
import za.co.uweassist.constants.actions.PropagationPolicy;
import za.co.uweassist.constants.actions.UWEServerMessage;
import za.co.uweassist.constants.actions.UweServerMessagePropagation;
import za.co.uweassist.server.services.IFarmService;
import za.co.uweassist.server.services.IMaterialsService;
import za.co.uweassist.web.dto.MaterialDTO;
import za.co.uweassist.web.dto.MaterialMissingGraderDetailsDTO;

/**
 * Guice injects the fields. lastHighestNumber is the only mutable state, and it lives per
 * instance, so its effect across requests depends on how the instance is scoped.
 */
@Path("rest")
@Tag(name = "Materials", description = "Packing materials endpoints")
@Log4j2
public class MaterialsRestService implements IUWESystem {

    /**
     * Each endpoint calls withSession once, so every lookup and write of one request shares a
     * single session.
     */
    @Inject
    private Mutiny.SessionFactory sessionFactory;

    @Inject
    private IFarmService<?> farmService;

    @Inject
    private IMaterialsService<?> materialsService;

    /**
     * Receives the AddMaterialImage actions built in createMaterialWithImage. A send failure there
     * is logged and does not change the response.
     */
    @Inject
    @Named("FarmUpdate")
    private VertxEventPublisher<FarmIdentifiableAction<?>> farmUpdatePublisher;

    /**
     * Starts at 0 and is read or written only inside the synchronized determineMaterialNumber,
     * which raises it with each number handed out.
     */
    private int lastHighestNumber;

    @GET
    @Path("material-categories")
    @Produces(MediaType.APPLICATION_JSON)
    public Uni<List<String>> listMaterialCategories() {
        // A missing system farm id gives an empty list without opening a session.
        UUID farmId = getSystemFarmId();
        if (farmId == null) {
            log.warn("\u26a0\ufe0f System farm not configured");
            return Uni.createFrom().item(List.of());
        }

        // Each step in this chain needs the result of the one before: the enterprise is needed to
        // find the system and token, and both are passed to getFarm.
        return sessionFactory.withSession(session -> {
            IEnterpriseService<?> enterpriseService = IGuiceContext.get(IEnterpriseService.class);
            return enterpriseService.getEnterprise(session, BootConfigServer.applicationName)
                .chain(ent -> IActivityMasterService.getISystem(session, "GraderSystem", ent)
                    .chain(system -> IActivityMasterService.getISystemToken(session, "GraderSystem", ent)
                        .chain(identityToken -> farmService.getFarm(session, farmId, system, identityToken)
                            .map(farm -> {
                                // A farm that cannot be found also yields an empty list, so
                                // callers cannot tell it apart from a farm with no categories.
                                if (farm == null) return List.<String>of();
                                return farm.getMaterialCategories().stream()
                                    .filter(mc -> mc != null && mc.getName() != null)
                                    .map(MaterialCategory::getName)
                                    .distinct()
                                    .sorted(String.CASE_INSENSITIVE_ORDER)
                                    .collect(Collectors.toList());
                            }))));
        });
    }

    @GET
    @Path("materials")
    @Produces(MediaType.APPLICATION_JSON)
    public Uni<List<MaterialDTO>> listMaterials() {
        UUID farmId = getSystemFarmId();
        if (farmId == null) {
            log.warn("\u26a0\ufe0f System farm not configured");
            return Uni.createFrom().item(List.of());
        }

        return sessionFactory.withSession(session -> {
            IEnterpriseService<?> enterpriseService = IGuiceContext.get(IEnterpriseService.class);
            return enterpriseService.getEnterprise(session, BootConfigServer.applicationName)
                .chain(ent -> IActivityMasterService.getISystem(session, "GraderSystem", ent)
                    .chain(system -> IActivityMasterService.getISystemToken(session, "GraderSystem", ent)
                        .chain(identityToken -> farmService.getFarm(session, farmId, system, identityToken)
                            .map(farm -> {
                                if (farm == null) return List.<MaterialDTO>of();
                                return toMaterialDTOs(farm.getMaterialCategories());
                            }))));
        });
    }

    /**
     * JSON body for POST material-categories. Only the name is read.
     */
    public static class CreateCategoryRequest {
        public String name;
    }

    @POST
    @Path("material-categories")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Uni<SaveResponse> createMaterialCategory(CreateCategoryRequest req) {
        // Null bodies and blank names are rejected before any database work. Names are not
        // trimmed, so " Boxes" is kept as sent.
        if (req == null || req.name == null || req.name.isBlank()) {
            return Uni.createFrom().item(SaveResponse.error("Missing category name"));
        }

        UUID farmId = getSystemFarmId();
        if (farmId == null) {
            log.warn("\u26a0\ufe0f System farm not configured");
            return Uni.createFrom().item(SaveResponse.error("System farm not configured"));
        }

        return sessionFactory.withSession(session -> {
            IEnterpriseService<?> enterpriseService = IGuiceContext.get(IEnterpriseService.class);
            return enterpriseService.getEnterprise(session, BootConfigServer.applicationName)
                .chain(ent -> IActivityMasterService.getISystem(session, "GraderSystem", ent)
                    .chain(system -> IActivityMasterService.getISystemToken(session, "GraderSystem", ent)
                        .chain(identityToken -> farmService.getFarm(session, farmId, system, identityToken)
                            .chain(farm -> {
                                if (farm == null) {
                                    return Uni.createFrom().item(SaveResponse.error("System farm not found"));
                                }
                                // Check if category already exists on the farm
                                MaterialCategory existing = farm.getMaterialCategory(req.name);
                                if (existing != null) {
                                    log.debug("Material category '{}' already exists on farm \u2014 returning existing", req.name);
                                    // The existing category is still reported as success. The id
                                    // is null in the response when the entity has none.
                                    return Uni.createFrom().item(SaveResponse.ok(existing.getId() != null ? existing.getId().toString() : null));
                                }

                                // The new category is linked to the loaded farm before
                                // materialsService persists it under the farm's name with the
                                // resolved system and token.
                                MaterialCategory category = new MaterialCategory();
                                category.setName(req.name);
                                category.setFarm(farm);

                                String farmName = farm.getName();

                                return materialsService.createMaterialCategory(session, farmName, farm, req.name, category, system, identityToken)
                                    .map(created -> SaveResponse.ok(created != null && created.getId() != null ? created.getId().toString() : null));
                            }))));
        });
    }

    /**
     * JSON body for POST materials, holding the category, name and description.
     */
    public static class CreateMaterialRequest {
        public String categoryName;
        public String name;
        public String description;
    }

    @POST
    @Path("materials")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Uni<SaveResponse> createMaterial(CreateMaterialRequest req) {
        // Enforce image-first flow: direct material creation is not supported
        return Uni.createFrom().item(SaveResponse.error(
            "Material creation requires a validated image. Use POST /rest/materials-with-image"));
    }

    /**
     * Body for POST materials-with-image. The categoryName is optional, and data must be plain
     * base64 image bytes.
     */
    public static class MaterialImageCreateRequest {
        public String categoryName;
        public String fileName;
        public String data; // base64
    }

    @POST
    @Path("materials-with-image")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Uni<SaveResponse> createMaterialWithImage(MaterialImageCreateRequest req) {
        // Both fileName and data are required. The category name is not, because a default is
        // applied next.
        if (req == null || req.fileName == null || req.fileName.isBlank() || req.data == null || req.data.isBlank()) {
            return Uni.createFrom().item(SaveResponse.error("Missing fileName or data (base64)"));
        }

        // A null or blank category falls back to "Default Category", which is created on the farm
        // if it does not exist.
        String categoryName = (req.categoryName == null || req.categoryName.isBlank()) ? "Default Category" : req.categoryName;

        UUID farmId = getSystemFarmId();
        if (farmId == null) {
            log.warn("\u26a0\ufe0f System farm not configured");
            return Uni.createFrom().item(SaveResponse.error("System farm not configured"));
        }

        return sessionFactory.withSession(session -> {
            IEnterpriseService<?> enterpriseService = IGuiceContext.get(IEnterpriseService.class);
            return enterpriseService.getEnterprise(session, BootConfigServer.applicationName)
                .chain(ent -> IActivityMasterService.getISystem(session, "GraderSystem", ent)
                    .chain(system -> IActivityMasterService.getISystemToken(session, "GraderSystem", ent)
                        .chain(identityToken -> farmService.getFarm(session, farmId, system, identityToken)
                            .chain(farm -> {
                                // Only exceptions raised while building the pipeline are caught
                                // here, such as bad base64 or a failing checksum. Failures inside
                                // the later chained steps propagate through the returned Uni
                                // instead.
                                try {
                                    // The basic decoder rejects characters outside the base64
                                    // alphabet, so a data-URL prefix such as
                                    // "data:image/png;base64," throws IllegalArgumentException and
                                    // ends up as an error SaveResponse.
                                    byte[] data = Base64.getDecoder().decode(req.data);
                                    // Keep original bytes; compute checksum for original transform
                                    byte[] originalData = data;
                                    // A checksum of the grader hex of the uploaded bytes is
                                    // computed first, so a value exists even if compression fails
                                    // or cannot read the image.
                                    String hexString = materialsService.toGraderHex(data);
                                    Integer checksum = new MaterialImage<>().processImageForChecksum(hexString.getBytes(StandardCharsets.UTF_8));

                                    // Ensure stored (processed) hex stays under the grader hex limit:
                                    // resize-and-pad to 150 with decreasing quality, then iterative downscaling.
                                    try {
                                        // The limit applies to the length of the toGraderHex
                                        // string, not to the byte count.
                                        final int maxHexLen = 5000; // Trigger threshold
                                        // Any image that ImageIO can read is re-encoded onto a
                                        // 150x150 JPEG canvas even when the upload is already
                                        // small. A null result, meaning the image is unreadable,
                                        // keeps the uploaded bytes unchanged.
                                        byte[] compressed = ensureUnderHexThreshold(materialsService, data, maxHexLen);
                                        if (compressed != null) {
                                            data = compressed;
                                            hexString = materialsService.toGraderHex(data);
                                            // The hex and checksum are recomputed so that the
                                            // stored checksum describes the bytes actually saved,
                                            // not the upload.
                                            checksum = new MaterialImage<>().processImageForChecksum(hexString.getBytes(StandardCharsets.UTF_8));
                                        }
                                    } catch (Exception ex) {
                                        // Log and continue with original image if compression fails
                                        log.warn("Image compression/resize attempt failed, proceeding with original image: {}", ex.getMessage());
                                    }

                                    // Final copies are needed because the lambdas below capture
                                    // these values.
                                    final byte[] processedData = data;
                                    final Integer processedChecksum = checksum;
                                    // Ensure category exists on the farm object
                                    MaterialCategory category = farm.getMaterialCategory(categoryName);
                                    Uni<MaterialCategory> categoryUni;
                                    if (category != null) {
                                        categoryUni = Uni.createFrom().item(category);
                                    } else {
                                        MaterialCategory toCreate = new MaterialCategory();
                                        toCreate.setName(categoryName);
                                        toCreate.setFarm(farm);
                                        categoryUni = materialsService.createMaterialCategory(session, farm.getName(), farm, categoryName, toCreate, system, identityToken);
                                    }

                                    return categoryUni.chain(materialCategory -> {
                                        // The number is drawn before the material is persisted. It
                                        // becomes the material code, the number in its name and
                                        // the image number.
                                        int number = determineMaterialNumber(farm);
                                        Material<?> material = new Material<>();
                                        material.setCategory(materialCategory);
                                        // NumberFormat.getInstance follows the default locale with
                                        // at least two integer digits. For example, 7 gives
                                        // "Material 07" with code "7", and in an English locale
                                        // 1234 would give "Material 1,234".
                                        java.text.NumberFormat numberFormat = java.text.NumberFormat.getInstance();
                                        numberFormat.setMinimumIntegerDigits(2);
                                        material.setName("Material " + numberFormat.format(number));
                                        material.setDescription("Material " + numberFormat.format(number));
                                        material.setCode(Integer.toString(number));

                                        final int finalNumber = number;
                                        // The image is created only after the material exists,
                                        // because createMaterialImage takes the created material
                                        // and its name.
                                        return materialsService.createMaterial(session, farm.getName(), farm, materialCategory.getName(), materialCategory, material.getName(), material, system, identityToken)
                                            .chain(createdMaterial -> {
                                                // The type and extension are fixed to jpg, matching
                                                // the JPEG output of ensureUnderHexThreshold. The
                                                // checksum and image number come from the steps
                                                // above.
                                                MaterialImage<?> materialImage = new MaterialImage<>();
                                                materialImage.setFileName(req.fileName);
                                                materialImage.setImageNumber(finalNumber);
                                                materialImage.setChecksum(processedChecksum);
                                                materialImage.setChecksumTimestamp(LocalDateTime.now());
                                                materialImage.setDeleted(false);
                                                materialImage.setFileType("jpg");
                                                materialImage.setExtension("jpg");
                                                materialImage.setSelected(false);

                                                // The processed bytes, not the upload, are what the
                                                // materials service stores for this image.
                                                return materialsService.createMaterialImage(session, farm.getName(), farm, materialCategory.getName(), createdMaterial.getName(), createdMaterial, finalNumber, materialImage, processedData, system, identityToken)
                                                    .chain(createdImage -> {
                                                        // Attaches the image to the created material so that
                                                        // the material in the message below carries its
                                                        // image metadata.
                                                        createdMaterial.setImages(createdImage);
                                                        // Drop raw bytes from the entity; the image is sent as base64 below
                                                        createdImage.setData(null);

                                                        // Build server message carrying the material and its image
                                                        String contentB64 = Base64.getEncoder().encodeToString(processedData);
                                                        // The asset file name is the image id plus the
                                                        // extension, for example "42.jpg". A null id yields
                                                        // "null.jpg" through String.valueOf.
                                                        String assetExtension = "jpg";
                                                        if (createdImage.getExtension() != null) {
                                                            assetExtension = createdImage.getExtension();
                                                        }
                                                        String assetFileName = String.valueOf(createdImage.getId()) + "." + assetExtension;

                                                        // The message carries the material, its category
                                                        // name and the same base64 content under both "data"
                                                        // and "imageData".
                                                        UWEServerMessage ms = new UWEServerMessage();
                                                        ms.setFarmId(farm.getId());
                                                        ms.setFarmName(farm.getName());
                                                        ms.getData().put("material", createdMaterial);
                                                        ms.getData().put("materialCategoryName", materialCategory.getName());
                                                        // Image asset data in the same message
                                                        ms.getData().put("data", contentB64);
                                                        ms.getData().put("fileName", assetFileName);
                                                        ms.getData().put("imageData", contentB64);

                                                        // Fill in propagation fields that are not yet set
                                                        UweServerMessagePropagation.populate(ms, ms, PropagationPolicy.SET_IF_ABSENT);

                                                        // Wrap into a FarmIdentifiableAction for the FarmUpdate publisher
                                                        FarmIdentifiableAction<?> fia = new FarmIdentifiableAction(ms)
                                                            .setFarmAction(FarmAction.AddMaterialImage);
                                                        // The material and category name are also set as
                                                        // action properties, alongside the wrapped message.
                                                        fia.addProperty("material", createdMaterial);
                                                        fia.addProperty("materialCategoryName", materialCategory.getName());
                                                        // Throwable is caught so that a publishing problem
                                                        // never fails a request whose material and image
                                                        // were already created. The response still reports
                                                        // success.
                                                        try {
                                                            farmUpdatePublisher.send(fia);
                                                            log.trace("Published FarmUpdate action for material {} in category {}", createdMaterial.getName(), materialCategory.getName());
                                                        } catch (Throwable t) {
                                                            // Non-fatal for persistence; log for visibility
                                                            log.warn("Failed to publish FarmUpdate action: {}", t.getMessage());
                                                        }

                                                        // Success carries the material id, or null when the
                                                        // created entity has none.
                                                        return Uni.createFrom().item(SaveResponse.ok(createdMaterial.getId() != null ? createdMaterial.getId().toString() : null));
                                                    });
                                            });
                                    });
                                } catch (Exception e) {
                                    // The exception message goes back to the client as the error
                                    // text, and an empty string replaces a null message.
                                    log.error("\u274c Error creating material from image", e);
                                    return Uni.createFrom().item(SaveResponse.error(e.getMessage()));
                                }
                            }))));
        });
    }

    /**
     * Response body shared by the create endpoints. The status is "success" or "error", the
     * message is empty on success, and the id is set only when an entity id is known.
     */
    public static final class SaveResponse {
        public String status; // success | error
        public String message;
        public String id;
        public static SaveResponse ok() {
            SaveResponse s = new SaveResponse();
            s.status = "success";
            s.message = "";
            return s;
        }
        public static SaveResponse ok(String id) {
            SaveResponse s = ok();
            s.id = id;
            return s;
        }
        public static SaveResponse error(String msg) {
            SaveResponse s = new SaveResponse();
            s.status = "error";
            // A null message is turned into an empty string, so the field is never null on errors.
            s.message = msg == null ? "" : msg;
            return s;
        }
    }

    /**
     * Flattens the visible materials of every category into DTOs tagged with their category id,
     * copying image fields only when an image exists. The result is sorted by file number and then
     * by name.
     */
    private static List<MaterialDTO> toMaterialDTOs(Set<MaterialCategory> categories) {
        // A null or empty set gives an immutable empty list, while the normal path returns a
        // mutable ArrayList.
        if (categories == null || categories.isEmpty()) return List.of();
        List<MaterialDTO> out = new ArrayList<>();
        for (MaterialCategory cat : categories) {
            if (cat == null) continue;
            UUID catId = cat.getId();
            for (Material<?> m : cat.getMaterialsVisible()) {
                if (m == null) continue;
                MaterialDTO dto = new MaterialDTO();
                dto.setId(m.getId() != null ? m.getId().toString() : null);
                dto.setName(m.getName());
                // Image-derived fields are copied one by one with null checks. A material without
                // an image produces a DTO holding only its id, name and category id.
                if (m.getImages() != null) {
                    if (m.getImages().getId() != null) {
                        dto.setImageId(m.getImages().getId().toString());
                    }
                    dto.setExtension(m.getImages().getExtension());
                    if (m.getImages().getOriginalFileChecksum() != null) {
                        dto.setOriginalFileChecksum(m.getImages().getOriginalFileChecksum());
                    }
                    if (m.getImages().getChecksum() != null) {
                        dto.setChecksum(m.getImages().getChecksum());
                    }
                    // The file number comes from the image number. It is the primary sort key
                    // below, so DTOs without one depend on the default that MaterialDTO gives its
                    // file field.
                    if (m.getImages().getImageNumber() != null) {
                        dto.setFile(m.getImages().getImageNumber());
                    }
                    if (m.getImages().getFileSize() != null) {
                        dto.setSize(m.getImages().getFileSize());
                    }
                    dto.setMissingGraders(m.getImages().getMissingGraders());
                    dto.setDeleted(m.getImages().isDeleted());
                    /* Populate missing grader information */
                    if (m.getImages().getMissingGraderInformation() != null && 
                        !m.getImages().getMissingGraderInformation().isEmpty()) {
                        /* Iterate over a copy of the collection */
                        List<MaterialMissingGraderDetailsDTO> detailsList = new ArrayList<>();
                        // Copying into a new list means the loop iterates over a snapshot, not the
                        // entity's own collection. Null entries are skipped.
                        List<MaterialMissingGraderDetails> snapshot = new ArrayList<>(m.getImages().getMissingGraderInformation());
                        for (MaterialMissingGraderDetails detail : snapshot) {
                            if (detail != null) {
                                MaterialMissingGraderDetailsDTO detailDTO = new MaterialMissingGraderDetailsDTO();
                                detailDTO.setStationNumber(detail.getStationNumber());
                                detailDTO.setGraderId(detail.getGraderId());
                                detailDTO.setGraderNumber(detail.getGraderNumber());
                                detailDTO.setLineId(detail.getLineId());
                                detailDTO.setLineName(detail.getLineName());
                                detailDTO.setStatus(detail.getStatus());
                                detailDTO.setNote(detail.getNote());
                                detailsList.add(detailDTO);
                            }
                        }
                        dto.setMissingGraderInformation(detailsList);
                    }
                }
                if (catId != null) {
                    dto.setMaterialCategoryId(catId.toString());
                }
                out.add(dto);
            }
        }
        // The DTOs are ordered by file number and then by name, ignoring case and treating a null
        // name as "". For example, (3,"b"), (2,"z") and (3,"A") sort as (2,"z"), (3,"A"), (3,"b").
        out.sort((a, b) -> {
            int f = Integer.compare(a.getFile(), b.getFile());
            return f != 0 ? f : String.CASE_INSENSITIVE_ORDER.compare(a.getName() != null ? a.getName() : "", b.getName() != null ? b.getName() : "");
        });
        return out;
    }
    /**
     * Try to reduce stored image size so that toGraderHex(bytes) stays under maxHexLen.
     * Strategy:
     * 1) Quality steps at 150x150 (0.9..0.5)
     * 2) Iterative downscale with 0.85..0.35 quality for each scale step: 128,112,96,80,72,64
     * Returns the last attempt if all attempts exceed maxHexLen, or null if the image cannot be read.
     */
    private byte[] ensureUnderHexThreshold(IMaterialsService<?> materialsService, byte[] originalData, int maxHexLen) throws Exception {
        final int TARGET = 150;
        // ImageIO.read returns null when no installed reader recognises the bytes, and then the
        // method returns null so that the caller keeps the original.
        BufferedImage src = ImageIO.read(new ByteArrayInputStream(originalData));
        if (src == null) return null;
        byte[] best = null;

        // Pass 1: fixed canvas size 150x150, vary quality
        BufferedImage baseContent = resizeToFit(src, TARGET, TARGET);
        // resizeToFit never enlarges the image. A 300x200 image becomes 150x100 and is then padded
        // with 25 white rows at the top and bottom, while a 100x50 image is only padded.
        BufferedImage basePadded = padToCanvas(baseContent, TARGET, TARGET);
        // Quality steps down by 0.05 from 0.90 towards 0.50. The first attempt whose hex fits the
        // limit is returned at once.
        for (float q = 0.90f; q >= 0.50f; q -= 0.05f) {
            byte[] attempt = compressJpeg(basePadded, q);
            if (attempt != null) {
                int hexLen = materialsService.toGraderHex(attempt).length();
                // best is replaced on every attempt, so after a failed pass it holds the last
                // attempt, which is the smallest and lowest quality, not the shortest hex seen.
                best = attempt;
                if (hexLen <= maxHexLen) {
                    return attempt;
                }
            }
        }

        // Pass 2: progressively smaller sizes, padded to a square canvas of each step size
        int[] moreScales = new int[]{128, 112, 96, 80, 72, 64};
        for (int max : moreScales) {
            // Each scale step resamples the unpadded 150-bounded content, not the previous step.
            // For example, 150x100 at max 96 scales by 0.64 to 96x64 and is padded to 96x96.
            BufferedImage stepContent = resizeToFit(baseContent, max, max);
            BufferedImage stepPadded = padToCanvas(stepContent, max, max);
            for (float q = 0.85f; q >= 0.35f; q -= 0.05f) {
                byte[] attempt = compressJpeg(stepPadded, q);
                if (attempt != null) {
                    int hexLen = materialsService.toGraderHex(attempt).length();
                    best = attempt;
                    if (hexLen <= maxHexLen) {
                        return attempt;
                    }
                }
            }
        }
        // The result is null if no JPEG writer exists, because no attempt was ever recorded.
        return best; // best effort
    }

    /**
     * Encodes the image as JPEG at the given quality, or returns null when no "jpg" writer is
     * registered.
     */
    private byte[] compressJpeg(BufferedImage image, float quality) throws Exception {
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpg");
        if (!writers.hasNext()) return null;
        ImageWriter writer = writers.next();
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
             MemoryCacheImageOutputStream ios = new MemoryCacheImageOutputStream(baos)) {
            writer.setOutput(ios);
            ImageWriteParam param = writer.getDefaultWriteParam();
            // Explicit compression mode is required for setCompressionQuality to take effect. The
            // quality is clamped to the range 0 to 1.
            if (param.canWriteCompressed()) {
                param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                param.setCompressionQuality(Math.max(0f, Math.min(1f, quality)));
            }
            // No thumbnails or metadata are written, only the pixels with the chosen quality.
            writer.write(null, new IIOImage(image, null, null), param);
            writer.dispose();
            return baos.toByteArray();
        }
    }

    /**
     * Scales uniformly by the smaller of the two ratios so that the image fits inside maxWidth by
     * maxHeight.
     */
    private BufferedImage resizeToFit(BufferedImage src, int maxWidth, int maxHeight) {
        int w = src.getWidth();
        int h = src.getHeight();
        float scale = Math.min((float) maxWidth / w, (float) maxHeight / h);
        // An image that already fits is returned as the same object, not a copy, so callers must
        // not modify it.
        if (scale >= 1f) return src; // no upscaling
        // Math.max keeps very thin images from rounding a side to zero. For example, 1000x2 into
        // 150 scales by 0.15 and gives a height of round(0.3), which becomes 1.
        int newW = Math.max(1, Math.round(w * scale));
        int newH = Math.max(1, Math.round(h * scale));
        BufferedImage dst = new BufferedImage(newW, newH, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = dst.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.drawImage(src, 0, 0, newW, newH, null);
        } finally {
            g.dispose();
        }
        return dst;
    }

    /**
     * Pads the source image onto a fixed-size canvas (center aligned), filling with white.
     */
    private BufferedImage padToCanvas(BufferedImage src, int targetW, int targetH) {
        // An image already at the target size is returned unchanged and is not copied.
        if (src.getWidth() == targetW && src.getHeight() == targetH) return src;
        BufferedImage canvas = new BufferedImage(targetW, targetH, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g2 = canvas.createGraphics();
        try {
            g2.setColor(java.awt.Color.WHITE);
            g2.fillRect(0, 0, targetW, targetH);
            // Integer division centres the image, so an odd leftover pixel lands at the bottom or
            // right. For example, 99 rows on a 150 canvas start at row 25, leaving 26 white rows
            // below.
            int x = (targetW - src.getWidth()) / 2;
            int y = (targetH - src.getHeight()) / 2;
            g2.drawImage(src, x, y, null);
        } finally {
            g2.dispose();
        }
        return canvas;
    }

    /**
     * Determine the next material number.
     * Strategy:
     * 1) Examine existing materials on the farm; collect active and deleted image numbers.
     * 2) If any deleted numbers exist, take the smallest one.
     * 3) Otherwise pick the smallest number not used by an active material.
     * 4) If the candidate is not above the last highest assigned number, use the next number after it that no active material uses instead.
     */
    private synchronized int determineMaterialNumber(Farm<?> farm) {
        // Numbers are collected from every material, visible or not, with image numbers split by
        // the image's deleted flag.
        Set<Integer> activeUsed = new HashSet<>();
        Set<Integer> deletedAvailable = new HashSet<>();
        // Any exception during the scan is swallowed, and whatever was collected up to that point
        // is used.
        try {
            for (var cat : farm.getMaterialCategories()) {
                for (Material<?> entry : cat.getMaterials()) {
                    // Materials without an image or an image number do not reserve a number.
                    if (entry.getImages() == null) continue;
                    Integer imgNum = entry.getImages().getImageNumber();
                    if (imgNum == null) continue;
                    if (entry.getImages().isDeleted()) {
                        deletedAvailable.add(imgNum);
                    } else {
                        activeUsed.add(imgNum);
                    }
                }
            }
        } catch (Exception ignored) {}

        // For example, on a fresh instance with active {1,2,3} and nothing deleted, chosen is 4
        // and lastHighestNumber becomes 4. A concurrent call that sees the same farm also picks 4,
        // finds 4 not above lastHighestNumber and moves on to 5.
        int chosen;
        if (!deletedAvailable.isEmpty()) {
            // Reuse smallest deleted number
            chosen = Collections.min(deletedAvailable);
        } else {
            // Pick smallest unused number not in active set
            chosen = 1;
            while (activeUsed.contains(chosen)) chosen++;
        }
        // Keep assigned numbers increasing relative to lastHighestNumber
        if (lastHighestNumber >= chosen) {
            // Because lastHighestNumber usually exceeds any deleted number, a deleted number is
            // reused only while the counter is still below it. For example, deleted {2} with the
            // counter at 5 yields 6, skipping any number held by an active material.
            chosen = ++lastHighestNumber; // move forward to maintain progression
            while (activeUsed.contains(chosen)) chosen = ++lastHighestNumber;
        } else {
            // The counter only ever rises, and only inside this synchronized method, so two calls
            // on one instance never return the same number.
            lastHighestNumber = chosen; // update highest when we raise
        }
        return chosen;
    }
}
