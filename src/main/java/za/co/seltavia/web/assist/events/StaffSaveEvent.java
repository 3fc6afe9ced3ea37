/*
 * Saves a staff record entered on the client. init binds the component's staff() value, rendered
 * through the json pipe, to a staff attribute. onClick deserialises that attribute into a StaffDTO
 * and converts it to a plain map. It then sets the map as the data of the call's websocket message
 * and publishes the message through the CreateStaff publisher.
 */
package za.co.seltavia.web.assist.events;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.services.jsonrepresentation.IJsonRepresentation;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.interfaces.IComponentHierarchyBase;

import io.smallrye.mutiny.Uni;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.seltavia.web.assist.events.abstractions.DefaultClick;
import za.co.uweassist.constants.actions.UWEServerMessage;
import za.co.uweassist.web.dto.StaffDTO;

/**
 * Handles the staff save click and publishes the staff payload to the server.
 */
public class StaffSaveEvent extends DefaultClick<StaffSaveEvent> {

    /**
     * This logger records the identifiers being published at debug level and any save failure at
     * error level.
     */
    private static final Logger log = LogManager.getLogger(StaffSaveEvent.class);
    @Inject
    @Named("CreateStaff")
    private VertxEventPublisher<UWEServerMessage> createOrUpdateStaffPublisher;

    public StaffSaveEvent() {
    }

    public StaffSaveEvent(IComponentHierarchyBase<?, ?> base) {
        super(base);
    }

    @Override
    protected void init() {
        // The binding is skipped when there is no component, and it is added before super.init()
        // runs.
        if (getComponent() != null) {
            getComponent().asAttributeBase().addAttribute("[attr.staff]", "staff() | json");
        }
        super.init();
    }

	@Override
	public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response) {
		return super.onClick(call, response)
				.chain(() -> {
					try {
						var ws = UweAssistApplication.getWebSocketMessage(call);
						// readValue throws if the staff attribute is missing or is not JSON that
						// maps onto StaffDTO; the catch below receives that failure.
						StaffDTO dto = IJsonRepresentation.getObjectMapper()
								.readerFor(new TypeReference<StaffDTO>() {
								})
								.readValue(call.getAttribute("staff"));
						// convertValue turns the DTO into a map of field names to values, which
						// setData then installs as the message payload.
						Map<String, Object> payload = IJsonRepresentation.getObjectMapper().convertValue(dto, Map.class);
						ws.setData(payload);
						log.debug("Publishing CreateStaff with staffID={} farmId={} packshedId={}", dto.getStaffId(), ws.getFarmId(), ws.getPackshedId());
						createOrUpdateStaffPublisher.publish(ws);
					} catch (Exception e) {
						log.error("Failed to publish staff save event", e);
						throw new RuntimeException(e);
					}
					return Uni.createFrom().voidItem();
				});
	}

}
