/*
 * Handles a click that sets a pack instruction, building one message from the call and sending it
 * on the publisher bound as SetPackInstruction. Both data keys are optional, and the message is
 * sent after the superclass click handling completes, whatever was added.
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

public class SetPackInstructionEvent
		extends SelectedInstructionsClick<SetPackInstructionEvent>
{
	@Inject
	@Named("SetPackInstruction")
	private VertxEventPublisher<UWEServerMessage> setPackInstructionPublisher;

	public SetPackInstructionEvent()
	{
	}

	public SetPackInstructionEvent(IComponentHierarchyBase<?, ?> component)
	{
		super(component);
	}


	@Override
	public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response)
	{
		return super.onClick(call, response).chain(() -> {
			UWEServerMessage message = UweAssistApplication.getWebSocketMessage(call);
			// The packinstructionid attribute becomes packInstructionId only when it is present.
			// The selection is added only when it has at least one entry, so a click with neither
			// still sends a message without either key.
			String packInstructionId = getAttributeCI(call, "packinstructionid");
			if (packInstructionId != null)
			{
				message.getData()
						.put("packInstructionId", packInstructionId);
			}
			if (selectedInstructions != null && selectedInstructions.length > 0)
			{
				message.getData()
						.put("selectedInstructions", selectedInstructions);
			}
            setPackInstructionPublisher.send(message);
			return Uni.createFrom()
					.voidItem();
		});
	}
}
