/*
 * onClick reads comPort, status and flow through getAttributeCI. Only when both comPort and status
 * are non-blank does it parse the port and publish a websocket message carrying it through the
 * StopScannerComPort publisher. The status value gates the request but is not itself sent.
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
import za.co.uweassist.constants.actions.FarmIdentifiableAction;
import za.co.uweassist.constants.actions.UWEServerMessage;

/**
 * Stops a scanner bound to a COM port.
 */
public class StopScannerEvent extends DefaultClick<StopScannerEvent>
{

	@Inject
	@Named("FarmUpdate")
	private VertxEventPublisher<FarmIdentifiableAction<?>> farmUpdateQueue;

	@Inject
	@Named("RegisterScannerComPort")
	private VertxEventPublisher<UWEServerMessage> registerScannerComPortPublisher;

	@Inject
	@Named("StopScannerComPort")
	private VertxEventPublisher<UWEServerMessage> stopScannerComPortPublisher;

	@Override
    public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response) {
        return super.onClick(call, response)
                .chain(() -> {
                    var comPortStr = getAttributeCI(call, "comPort");
                    var status     = getAttributeCI(call, "status");
                    getAttributeCI(call, "flow");
                    // If either comPort or status is missing or blank, the click ends quietly with
                    // nothing published. Status is required even though only its presence is
                    // checked.
                    if (comPortStr == null || comPortStr.isBlank() || status == null || status.isBlank()) {
                        return Uni.createFrom().voidItem();
                    }
                    // For example, " 5" trims to 5 and the data then holds comPort=5. A
                    // non-numeric port throws NumberFormatException, and nothing is published.
                    int comPort = Integer.parseInt(comPortStr.trim());
                    UWEServerMessage ws = UweAssistApplication.getWebSocketMessage(call);
                    ws.getData().put("comPort", comPort);

                    stopScannerComPortPublisher.publish(ws);
                    return Uni.createFrom().voidItem();
                });
	}

}
