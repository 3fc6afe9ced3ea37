/*
 * Handles a click by running the parent SelectedGradersClick handler first. It then builds a
 * websocket message from the ajax call, attaches the inherited selectedGraders under the key
 * selectedGraders, and sends it through the publisher bound as ClearInstructions.
 */
package za.co.seltavia.web.assist.events.graders;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.interfaces.IComponentHierarchyBase;

import io.smallrye.mutiny.Uni;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.seltavia.web.assist.events.abstractions.SelectedGradersClick;
import za.co.uweassist.constants.actions.UWEServerMessage;

public class StartClearInstructionsEvent extends SelectedGradersClick<StartClearInstructionsEvent>
{
	/**
	 * Guice supplies this from the ClearInstructions binding, and it is the only destination for
	 * messages from this handler.
	 */
	@Inject
	@Named("ClearInstructions")
	private VertxEventPublisher<UWEServerMessage> clearInstructionsPublisher;
	
	public StartClearInstructionsEvent()
	{
		//No config needed
	}
	
	/**
	 * Constructs a new instance
	 *
	 * @param component
		 * 	The component
	 */
	public StartClearInstructionsEvent(IComponentHierarchyBase<?, ?> component)
	{
		super(component);
	}
	
	
	@Override
	public Uni<Void> onClick(AjaxCall<?> stringAjaxCall, AjaxResponse<?> stringAjaxResponse)
	{
		// The message is only built once the parent's Uni has completed; a failure there
		// propagates and skips the send.
		return super.onClick(stringAjaxCall, stringAjaxResponse)
		            .chain(() ->
		            {
			
			            UWEServerMessage callMessage = UweAssistApplication.getWebSocketMessage(stringAjaxCall);
			            callMessage.getData().put("selectedGraders", selectedGraders);
			            clearInstructionsPublisher.send(callMessage);
			            return Uni.createFrom().voidItem();
		            });
	}
}
