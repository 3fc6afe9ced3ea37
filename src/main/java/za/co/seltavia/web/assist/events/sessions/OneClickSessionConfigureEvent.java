package za.co.seltavia.web.assist.events.sessions;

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

/**
 * Click handler that publishes this call's web socket message unchanged to ConfigureEntireSession,
 * without adding any data.
 */
public class OneClickSessionConfigureEvent
		extends DefaultClick<OneClickSessionConfigureEvent>
		implements IUWESystem
{
	@Inject
	@Named("ConfigureEntireSession")
	private VertxEventPublisher<UWEServerMessage> configureEntireSessionPublisher;

	/**
	 * On Click
	 *
	 * @param call     The ajax caller that performed the event
	 * @param response A response used to apply result handlers, and other components
	 * @return completion of the click handling
	 */
	@Override
	public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response)
	{
		// Chained after the base click, so a failed base Uni means no configure message is sent.
		return super.onClick(call, response)
		            .chain(()-> {
			            var webSocketMessage = UweAssistApplication.getWebSocketMessage(call);
			            configureEntireSessionPublisher.publish(webSocketMessage);
			            return Uni.createFrom().voidItem();
		            });
	}
}
