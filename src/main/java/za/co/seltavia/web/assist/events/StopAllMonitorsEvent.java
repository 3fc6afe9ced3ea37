/*
 * Sends a stop request for all dashboards. After the DefaultClick parent's handling completes,
 * onClick prints a line to standard output and publishes the call's websocket message unchanged
 * through the StopAllDashboardsListener publisher.
 */
package za.co.seltavia.web.assist.events;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.vertx.VertxEventDefinition;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;

import io.smallrye.mutiny.Uni;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.seltavia.web.assist.events.abstractions.DefaultClick;
import za.co.uweassist.config.IUWESystem;
import za.co.uweassist.constants.actions.UWEServerMessage;

public class StopAllMonitorsEvent extends DefaultClick<StopAllMonitorsEvent> implements IUWESystem
{

	/**
	 * Both annotations use the same StopAllDashboardsListener string. Changing one without the
	 * other would make the injection name and the event definition refer to different things.
	 */
	@Inject
	@Named("StopAllDashboardsListener")
	@VertxEventDefinition("StopAllDashboardsListener")
	private VertxEventPublisher<UWEServerMessage> stopAllDashboardsListener;

	/**
	 * Only this no-argument constructor is declared, so unlike the selection events this one
	 * cannot be constructed around a component.
	 */
	public StopAllMonitorsEvent()
	{

	}

    @Override
    public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response) {
        return super.onClick(call, response)
                .chain(() -> {
                    System.out.println("Stop Monitors Event");
                    // No data is added before publishing; the receiver sees only what
                    // getWebSocketMessage built for this call.
                    var webSocketMessage = UweAssistApplication.getWebSocketMessage(call);
                    stopAllDashboardsListener.publish(webSocketMessage);
                    return Uni.createFrom().voidItem();
                });
    }
}
