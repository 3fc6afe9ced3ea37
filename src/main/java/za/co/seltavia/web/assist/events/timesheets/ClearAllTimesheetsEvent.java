/*
 * Handles a click by first letting the base DefaultClick handling finish, then taking the click's
 * web-socket message, tagging its data with listener-name sessionTimesheetsClearAll and publishing
 * it through the publisher named ClearAllTimesheetsRequestListener. The publish sits inside chain,
 * so it runs only after the base Uni emits, and a failure there skips it.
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
 * Click event to clear all timesheets for the current session
 *
 */
public class ClearAllTimesheetsEvent extends DefaultClick<ClearAllTimesheetsEvent> {

    private static final Logger log = LogManager.getLogger(ClearAllTimesheetsEvent.class);

    /**
     * Injection resolves this through the binding named ClearAllTimesheetsRequestListener, which
     * is separate from the create-timesheet publisher.
     */
    @Inject
    @Named("ClearAllTimesheetsRequestListener")
    private VertxEventPublisher<UWEServerMessage> clearAllTimesheetsRequestListener;

    @Override
    public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response) {
        return super.onClick(call, response).chain(() -> {
            UWEServerMessage uwsm = UweAssistApplication.getWebSocketMessage(call);
            Map<String, Object> data = uwsm.getData();
            data.put("listener-name", "sessionTimesheetsClearAll");
            log.info("📤 Sending clear all timesheets request for session {}", packingSessionId);
            // The returned Uni completes with no item as soon as send returns, and no reply is
            // awaited here.
            clearAllTimesheetsRequestListener.send(uwsm);
            return Uni.createFrom().voidItem();
        });
    }
}
