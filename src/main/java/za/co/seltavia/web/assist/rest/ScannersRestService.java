/*
 * Accepts a JSON body giving a barcode scanner's COM port and an optional flow, checks it, and
 * publishes an AddScannerAction for the configured farm and packing shed on the "FarmUpdate" event
 * publisher. The farm and shed IDs come from the IUWESystem methods. If either ID is missing, or
 * the port is absent or not an integer, an error SaveResponse is returned and nothing is
 * published. A success reply means only that building and sending the action threw nothing.
 */
package za.co.seltavia.web.assist.rest;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.vertx.VertxEventPublisher;

import io.smallrye.mutiny.Uni;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;

import java.util.Map;
import java.util.UUID;

import lombok.extern.log4j.Log4j2;

import za.co.uweassist.config.IUWESystem;
import za.co.uweassist.constants.actions.FarmAction;
import za.co.uweassist.constants.actions.FarmIdentifiableAction;
import za.co.uweassist.constants.actions.UWEServerMessage;

@Path("rest")
@Produces(MediaType.APPLICATION_JSON)
@Tag(name = "Scanners", description = "Barcode scanner endpoints")
@Log4j2
public class ScannersRestService implements IUWESystem
{
    /**
     * Publisher bound by the name "FarmUpdate"; the scanner action leaves this class only through
     * it.
     */
    @Inject
    @Named("FarmUpdate")
    private VertxEventPublisher<FarmIdentifiableAction<?>> farmUpdatePublisher;

    /**
     * JSON reply: status is "success" or "error", and message is never null because error() turns
     * a null message into "".
     */
    public static final class SaveResponse {
        public String status; public String message;
        public static SaveResponse ok() { SaveResponse s = new SaveResponse(); s.status = "success"; s.message = ""; return s; }
        public static SaveResponse error(String msg) { SaveResponse s = new SaveResponse(); s.status = "error"; s.message = msg == null ? "" : msg; return s; }
    }

    @POST
    @Path("scanners/add")
    @Consumes(MediaType.APPLICATION_JSON)
    public Uni<SaveResponse> addScanner(java.util.Map<String, Object> body) {
        // Both IDs are checked first because the outgoing message is addressed by them; without
        // them nothing is validated or sent.
        UUID farmId = getSystemFarmId();
        UUID packingShedId = getSystemPackingShedId();
        if (farmId == null || packingShedId == null) {
            log.warn("System farm or packing shed not configured");
            return Uni.createFrom().item(SaveResponse.error("System farm or packing shed not configured"));
        }
        if (body == null || body.get("comPort") == null) {
            return Uni.createFrom().item(SaveResponse.error("Missing comPort"));
        }
        int comPort;
        try {
            // String.valueOf plus trim accepts both a JSON number and a string such as " 3 "; any
            // text that is not a plain integer, such as "3.0", ends in "Invalid comPort".
            comPort = Integer.parseInt(String.valueOf(body.get("comPort")).trim());
        } catch (NumberFormatException e) {
            return Uni.createFrom().item(SaveResponse.error("Invalid comPort"));
        }
        // Flow is optional; a blank value is treated the same as a missing one when the JSON is
        // built below.
        String flow = body.get("flow") != null ? String.valueOf(body.get("flow")).trim() : null;

        // Publish AddScanner action
        log.debug("Adding scanner via REST: comPort={}, farmId={}", comPort, farmId);
        UWEServerMessage msg = new UWEServerMessage();
        // A throwable from either setter is swallowed, so the message is still sent, only without
        // that ID set.
        try { msg.setFarmId(farmId); } catch (Throwable ignored) {}
        try { msg.setPackshedId(packingShedId); } catch (Throwable ignored) {}
        try {
            // Backslashes are escaped before quotes so the backslashes added for quotes are not
            // doubled again; for example, comPort 3 and flow a"b give {"comPort":3,"flow":"a\"b"}.
            String scannerJson = "{\"comPort\":" + comPort + (flow != null && !flow.isBlank() ? ",\"flow\":\"" + flow.replace("\\", "\\\\").replace("\"", "\\\"") + "\"" : "") + "}";
            FarmIdentifiableAction<?> fia = new FarmIdentifiableAction<>(msg);
            fia.setFarmAction(FarmAction.AddScannerAction);
            // The scanner travels as a JSON string property, not as a nested object.
            fia.addProperty("scanner", scannerJson);
            farmUpdatePublisher.send(fia);
            log.info("Published AddScannerAction for comPort={}", comPort);
        } catch (Throwable t) {
            log.error("Failed publishing AddScannerAction", t);
            return Uni.createFrom().item(SaveResponse.error("Publish failed"));
        }
        return Uni.createFrom().item(SaveResponse.ok());
    }
}
