/*
 * Handles a click that moves the selected pack instructions by publishing them, under
 * selectedInstructions, in one message built from the Ajax call. The publish happens inside chain,
 * so only after the superclass click handling completes, and the result is an empty Uni once send
 * returns.
 */
package za.co.seltavia.web.assist.events;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.interfaces.IComponentHierarchyBase;

import io.smallrye.mutiny.Uni;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.seltavia.web.assist.events.abstractions.SelectedInstructionsClick;
import za.co.uweassist.constants.actions.UWEServerMessage;

public class MovePackInstructionToBlockEvent
		extends SelectedInstructionsClick<MovePackInstructionToBlockEvent>
{
	@Inject
	@Named("MovePackInstructionToBlock")
	private VertxEventPublisher<UWEServerMessage> movePackInstructionToBlockPublisher;

	public MovePackInstructionToBlockEvent()
	{
	}

	public MovePackInstructionToBlockEvent(IComponentHierarchyBase<?, ?> component)
	{
		super(component);
	}


	@Override
	public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response)
	{
		return super.onClick(call, response).chain(() -> {
			UWEServerMessage message = UweAssistApplication.getWebSocketMessage(call);
			// The array is put as it is, with no null or empty check, so a message is sent even
			// when nothing is selected.
			message.getData()
					.put("selectedInstructions", selectedInstructions);
            movePackInstructionToBlockPublisher.send(message);
			return (Uni.createFrom()
					.voidItem());
		});
	}
}
