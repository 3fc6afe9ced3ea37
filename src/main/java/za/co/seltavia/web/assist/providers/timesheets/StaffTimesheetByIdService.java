/*
 * Requests one staff timesheet by copying the optional timesheetId and packingSessionId attributes
 * from the call into the web socket message. The message is then published on
 * "StaffTimeSheetToWeb", tagged with the listener name "staff-timesheet-by-id" for routing the
 * reply.
 */
package za.co.seltavia.web.assist.providers.timesheets;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.angular.client.DynamicData;
import com.jwebmp.core.base.angular.client.annotations.angular.NgDataService;
import com.jwebmp.core.base.angular.client.services.interfaces.INgDataService;

import java.util.UUID;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.uweassist.constants.actions.UWEServerMessage;

@NgDataService(value = "staffTimesheetById", listenerName = "staff-timesheet-by-id")
public class StaffTimesheetByIdService implements INgDataService<StaffTimesheetByIdService> {

    @Inject
    @Named("StaffTimeSheetToWeb")
    private VertxEventPublisher<UWEServerMessage> staffTimeSheetToWeb;

    @Override
    public DynamicData getData(AjaxCall<?> ajaxCall, AjaxResponse<?> ajaxResponse) {
        UWEServerMessage message = UweAssistApplication.getWebSocketMessage(ajaxCall);
        message.getData().put("listener-name", "staff-timesheet-by-id");
        // pass timesheetId through if the call carries it as an attribute
        Object tsId = ajaxCall.getAttribute("timesheetId");
        if (tsId != null) {
            // The id is passed on as text under the key "timeSheetId", whose capital S differs
            // from the attribute name "timesheetId".
            message.getData().put("timeSheetId", tsId.toString());
        }
        // mark host packing session if available as attribute
        Object psId = ajaxCall.getAttribute("packingSessionId");
        if (psId != null) {
            // A packing session id that is not a valid UUID is silently dropped and the message
            // keeps its existing value. For example, "abc" makes UUID.fromString throw, the
            // exception is swallowed, and publishing still goes ahead.
            try {
                message.setPackingSessionId(UUID.fromString(psId.toString()));
            } catch (Exception ignore) {}
        }
        staffTimeSheetToWeb.publish(message);
        return null;
    }

    @Override
    public void receiveData(AjaxCall<?> ajaxCall, AjaxResponse<?> ajaxResponse) {
        // not used in single get
    }
}
