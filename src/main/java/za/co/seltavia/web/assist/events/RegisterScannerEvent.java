/*
 * Handles a click by reading the comPort, status and optional flow attributes from the call. It
 * builds a small JSON scanner description and publishes it on the FarmUpdate queue as an
 * AddScannerAction. The work runs only after the parent click handling's Uni completes. When
 * comPort or status is missing or blank, nothing is published.
 */
package za.co.seltavia.web.assist.events;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;

import io.smallrye.mutiny.Uni;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.seltavia.web.assist.events.abstractions.DefaultClick;
import za.co.uweassist.constants.actions.FarmAction;
import za.co.uweassist.constants.actions.FarmIdentifiableAction;
import za.co.uweassist.constants.actions.UWEServerMessage;

/**
 * Registers a scanner at the server by comPort, requiring a status to be present.
 */
public class RegisterScannerEvent extends DefaultClick<RegisterScannerEvent>
{
    /**
     * Carries farm-scoped actions, and the receiver tells them apart by the FarmAction set on each
     * one.
     */
    @Inject
    @Named("FarmUpdate")
    private VertxEventPublisher<FarmIdentifiableAction<?>> farmUpdateQueue;

    @Override
    public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response)
    {
        return super.onClick(call, response).chain(() ->
        {
            String comPortStr = getAttributeCI(call, "comPort");
            String status = getAttributeCI(call, "status");
            String flow = getAttributeCI(call, "flow");

            // status is checked only for presence; its value is not read again.
            if (comPortStr == null || comPortStr.isBlank() || status == null || status.isBlank())
            {
                return Uni.createFrom().voidItem();
            }

            // Surrounding spaces are trimmed first; non-numeric text makes parseInt throw
            // NumberFormatException, so nothing is published.
            int comPort = Integer.parseInt(comPortStr.trim());
            UWEServerMessage ws = UweAssistApplication.getWebSocketMessage(call);
            FarmIdentifiableAction<?> fia = new FarmIdentifiableAction<>(ws);
            fia.setFarmAction(FarmAction.AddScannerAction);
            // Escape the flow value so it cannot break out of the JSON string
            String scannerJson = "{\"comPort\":" + comPort +
                                 (flow != null && !flow.isBlank() ? ",\"flow\":\"" + flow.replace("\\", "\\\\").replace("\"", "\\\"") + "\"" : "") +
                                 "}";
            // For example, comPort " 3 " with flow a"b gives {"comPort":3,"flow":"a\"b"}, and with
            // no flow it gives {"comPort":3}.
            fia.addProperty("scanner", scannerJson);
            farmUpdateQueue.publish(fia);
            return Uni.createFrom().voidItem();
        });
    }
}
