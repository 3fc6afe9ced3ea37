package za.co.seltavia.web.assist.events.sessions;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.interfaces.IComponentHierarchyBase;

import io.smallrye.mutiny.Uni;

import lombok.extern.log4j.Log4j2;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.seltavia.web.assist.events.abstractions.SelectedLineClick;
import za.co.uweassist.constants.actions.PackingSessionIdentifiableAction;
import za.co.uweassist.constants.actions.SessionAction;
import za.co.uweassist.constants.actions.UWEServerMessage;

/**
 * Event used for Removing a selected line from a Packing Session
 *
 */
@Log4j2
public class DeleteSessionLineEvent
        extends SelectedLineClick<DeleteSessionLineEvent>
{
	/**
	 * Receives the action wrapper rather than the plain message, unlike the publishers in the
	 * other events.
	 */
	@Inject
	@Named("SessionUpdate")
	private VertxEventPublisher<PackingSessionIdentifiableAction<?>> sessionUpdatePublisher;

	/**
	 * Constructs a DeleteSessionLineEvent with no bound component.
	 */
	public DeleteSessionLineEvent()
	{
	}

	/**
	 * Constructs a DeleteSessionLineEvent bound to a UI component.
	 *
	 * @param component the component (e.g. a button) to attach the click listener to
	 */
	public DeleteSessionLineEvent(IComponentHierarchyBase<?, ?> component)
	{
		super(component);
	}

	/**
	 * Handles deletion of the selected packing session line. Publishes a PackingSessionIdentifiableAction
	 * to the SessionUpdate channel and logs a trace message once published.
	 *
	 * @param call     the ajax call (should be invoked with a selected line component)
	 * @param response the ajax response
	 * @return Uni<Void> replying completion
	 */
	@Override
	public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response)
	{
		return super.onClick(call, response).chain(()->{
			var webSocketMessage = UweAssistApplication.getWebSocketMessage(call);
			// The action is built from this call's message and then marked as a line removal.
			PackingSessionIdentifiableAction<?> sessionAction = new PackingSessionIdentifiableAction(webSocketMessage);
			sessionAction.setSessionAction(SessionAction.RemoveLineFromSessionAction);
			// The selected line is stored under "sessionLine" on the same message the action was
			// built from.
			webSocketMessage.getData()
			           .put("sessionLine", selectedLine);
			sessionUpdatePublisher.publish(sessionAction);
			// Logged once publish returns, which confirms the hand-off only, not that the line was
			// removed.
			log.trace("Published session line removal action successfully");
			return Uni.createFrom().voidItem();
		});
	}
}
