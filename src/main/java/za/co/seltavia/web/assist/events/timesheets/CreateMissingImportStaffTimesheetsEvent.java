/*
 * Handles a click by letting the base DefaultClick handling finish, then taking the click's
 * web-socket message, setting listener-name to sessionTimesheetsCreate and createType to
 * missingImportStaff in its data, and publishing it through the publisher named
 * CreateTimesheetRequestListener. The unallocated-staff event uses the same publisher and the same
 * listener-name, so createType is the only field that tells the two requests apart.
 */
package za.co.seltavia.web.assist.events.timesheets;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;

import io.smallrye.mutiny.Uni;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.seltavia.web.assist.events.abstractions.DefaultClick;
import za.co.uweassist.constants.actions.UWEServerMessage;

/**
 * Click event to create missing timesheets for import staff (calls backend to create)
 *
 */
public class CreateMissingImportStaffTimesheetsEvent extends DefaultClick<CreateMissingImportStaffTimesheetsEvent> {

    private static final Logger log = LogManager.getLogger(CreateMissingImportStaffTimesheetsEvent.class);

    @Inject
    @Named("CreateTimesheetRequestListener")
    private VertxEventPublisher<UWEServerMessage> createTimesheetRequestListener;

    @Override
    public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response) {
        return super.onClick(call, response).chain(() -> {
            UWEServerMessage uwsm = UweAssistApplication.getWebSocketMessage(call);
            Map<String, Object> data = uwsm.getData();
            data.put("listener-name", "sessionTimesheetsCreate");
            // The put calls need the message's data map to be writable, and this key overwrites
            // any createType already present.
            data.put("createType", "missingImportStaff");
            log.info("📤 Sending create missing import staff timesheets request for session {}", packingSessionId);
            createTimesheetRequestListener.send(uwsm);
            // Completes with no item right after send, without waiting on a reply.
            return Uni.createFrom().voidItem();
        });
    }
}
