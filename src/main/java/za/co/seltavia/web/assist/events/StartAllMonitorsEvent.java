/*
 * Requests that all monitors start. After the DefaultClick parent's handling completes, onClick
 * builds the call's websocket message and publishes it unchanged through the
 * StartAllMonitorsEventListener publisher. It prints a line to standard output before and after
 * publishing.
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
import za.co.uweassist.config.IUWESystem;
import za.co.uweassist.constants.actions.UWEServerMessage;

public class StartAllMonitorsEvent extends DefaultClick<StartAllMonitorsEvent> implements IUWESystem
{

	@Inject
	@Named("StartAllMonitorsEventListener")
	private VertxEventPublisher<UWEServerMessage> startAllMonitorsEventListener;

    @Override
    public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response) {
        return super.onClick(call, response)
                .chain(() -> {
                    // Output goes to standard output rather than a logger. The second line appears
                    // only if publish returns without throwing.
                    System.out.println("Start All Monitors Event");
                    var webSocketMessage = UweAssistApplication.getWebSocketMessage(call);
                    // No data is added, so the receiver gets only what getWebSocketMessage placed
                    // on the message.
                    startAllMonitorsEventListener.publish(webSocketMessage);
                    System.out.println("Sent start all monitors request");

                    return Uni.createFrom().voidItem();
                });
    }

}
