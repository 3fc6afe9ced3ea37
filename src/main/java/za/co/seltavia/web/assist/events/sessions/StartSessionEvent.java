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
 * Click handler that publishes this call's web socket message unchanged to StartSession, adding no
 * data.
 */
public class StartSessionEvent
		extends DefaultClick<StartSessionEvent>
		implements IUWESystem
{
	@Inject
	@Named("StartSession")
	private
	VertxEventPublisher<UWEServerMessage> startSessionPublisher;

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
		// Publishing waits on the base click; if that Uni fails, no start message is sent.
		return super.onClick(call, response)
		            .chain(()-> {
			            var webSocketMessage = UweAssistApplication.getWebSocketMessage(call);
			            startSessionPublisher.publish(webSocketMessage);
			            return Uni.createFrom().voidItem();
		            });
	}
}
