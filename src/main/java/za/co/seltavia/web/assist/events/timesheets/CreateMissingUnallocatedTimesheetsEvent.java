/*
 * Handles a click by letting the base DefaultClick handling finish, then taking the click's
 * web-socket message, setting listener-name to sessionTimesheetsCreate and createType to
 * missingUnallocated in its data, and publishing it through the publisher named
 * CreateTimesheetRequestListener. The import-staff event sends through the same publisher with the
 * same listener-name, so missingUnallocated is the only value that marks this request as its own.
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
 * Click event to create missing timesheets for unallocated staff (calls backend to create)
 *
 */
public class CreateMissingUnallocatedTimesheetsEvent extends DefaultClick<CreateMissingUnallocatedTimesheetsEvent> {

    private static final Logger log = LogManager.getLogger(CreateMissingUnallocatedTimesheetsEvent.class);

    @Inject
    @Named("CreateTimesheetRequestListener")
    private VertxEventPublisher<UWEServerMessage> createTimesheetRequestListener;

    @Override
    public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response) {
        // chain calls the lambda only once the base onClick emits an item, so nothing is sent if
        // the base handling fails.
        return super.onClick(call, response).chain(() -> {
            UWEServerMessage uwsm = UweAssistApplication.getWebSocketMessage(call);
            Map<String, Object> data = uwsm.getData();
            data.put("listener-name", "sessionTimesheetsCreate");
            data.put("createType", "missingUnallocated");
            log.info("📤 Sending create missing unallocated timesheets request for session {}", packingSessionId);
            createTimesheetRequestListener.send(uwsm);
            // Completes with no item right after send, without waiting on a reply.
            return Uni.createFrom().voidItem();
        });
    }
}
