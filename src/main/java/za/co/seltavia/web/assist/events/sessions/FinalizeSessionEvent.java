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
 * Click handler that publishes this call's web socket message unchanged to FinalizeSession; it
 * adds no data of its own.
 */
public class FinalizeSessionEvent
		extends DefaultClick<FinalizeSessionEvent>
		implements IUWESystem
{
	@Inject
	@Named("FinalizeSession")
	private VertxEventPublisher<UWEServerMessage> finalizeSessionPublisher;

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
		// The message is only published once the base click succeeds; a failure there skips
		// publishing.
		return super.onClick(call, response)
		            .chain(()-> {
			            var webSocketMessage = UweAssistApplication.getWebSocketMessage(call);
			            finalizeSessionPublisher.publish(webSocketMessage);
			            return Uni.createFrom().voidItem();
		            });
	}
}
