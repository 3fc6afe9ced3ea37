/*
 * Turns a click into a request to start the servers' COM ports: after the inherited click handling
 * finishes, it builds the websocket message for the call and publishes it unchanged on the
 * StartServerComPorts channel.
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

public class ConnectAllServersEvent extends DefaultClick<ConnectAllServersEvent> implements IUWESystem
{
	/**
	 * The field is injected by name, so the binding named StartServerComPorts decides where the
	 * message goes.
	 */
	@Inject
	@Named("StartServerComPorts")
	private VertxEventPublisher<UWEServerMessage> startServerComPortsPublisher;

	@Override
	public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response)
	{
		return super.onClick(call, response)
				.chain(() -> {
					UWEServerMessage message = UweAssistApplication.getWebSocketMessage(call);
					startServerComPortsPublisher.publish(message);
					return Uni.createFrom()
							.voidItem();
				});
	}
}
