/*
 * onClick reads the comPort and flow attributes through getAttributeCI. When comPort is present,
 * it parses the port and publishes a websocket message through StartScannerComPort. The message
 * data carries the port both at the top level and inside a scanner map, together with flow when
 * one is given.
 */
package za.co.seltavia.web.assist.events;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;

import io.smallrye.mutiny.Uni;

import java.util.HashMap;
import java.util.Map;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.seltavia.web.assist.events.abstractions.DefaultClick;
import za.co.uweassist.constants.actions.UWEServerMessage;

/**
 * Starts a scanner bound to a COM port. Reads from the clicked component's attributes:
 * - comPort (int)
 * - optional flow
 */
public class StartScannerEvent extends DefaultClick<StartScannerEvent>
{

	@Inject
	@Named("StartScannerComPort")
	private VertxEventPublisher<UWEServerMessage> startScannerComPortPublisher;

	@Override
    public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response) {
        return super.onClick(call, response)
                .chain(() -> {
                    var comPortStr = getAttributeCI(call, "comPort");
                    var flow = getAttributeCI(call, "flow");
                    // A missing or blank comPort ends the click quietly with nothing published,
                    // and the flow value is then ignored.
                    if (comPortStr == null || comPortStr.isBlank()) {
                        return Uni.createFrom().voidItem();
                    }
                    // Surrounding spaces are trimmed, so " 3 " becomes 3. A non-numeric value
                    // makes parseInt throw NumberFormatException, and nothing is published.
                    int comPort = Integer.parseInt(comPortStr.trim());
                    UWEServerMessage  ws = UweAssistApplication.getWebSocketMessage(call);
                    Map<String, Object> scanner = new HashMap<>();
                    scanner.put("comPort", comPort);
                    ws.getData().put("comPort", comPort);
                    // A blank flow is left out, and a present one is stored untrimmed. For comPort
                    // 3 and flow "in", the data holds comPort=3 and scanner={comPort=3, flow=in}.
                    if (flow != null && !flow.isBlank()) {
                        scanner.put("flow", flow);
                    }
                    ws.getData().put("scanner", scanner);
                    startScannerComPortPublisher.publish(ws);
                    return Uni.createFrom().voidItem();
                });
	}

}
