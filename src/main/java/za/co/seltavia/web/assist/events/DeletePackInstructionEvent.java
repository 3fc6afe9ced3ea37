/*
 * Asks for one pack instruction to be deleted. After the inherited SelectedInstructionsClick
 * handling completes, it reads the instruction id from the call's packinstructionid attribute. It
 * stores the id in the websocket message data as packInstructionId and publishes the message on
 * the DeletePackInstruction channel.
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

public class DeletePackInstructionEvent extends SelectedInstructionsClick<DeletePackInstructionEvent>
{
	@Inject
	@Named("DeletePackInstruction")
	private VertxEventPublisher<UWEServerMessage> deletePackInstructionPublisher;

	public DeletePackInstructionEvent()
	{
		super();
	}

	public DeletePackInstructionEvent(IComponentHierarchyBase<?,?> component)
	{
		super(component);
	}

	@Override
	public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response)
	{
		return super.onClick(call, response)
				.chain(() -> {
					UWEServerMessage message = UweAssistApplication.getWebSocketMessage(call);
					// The value stays a string and is not validated or parsed here. The message is
					// published whether or not the attribute was present.
					String packInstructionId = getAttributeCI(call, "packinstructionid");
					message.getData()
							.put("packInstructionId", packInstructionId);
					deletePackInstructionPublisher.publish(message);
					return Uni.createFrom()
							.voidItem();
				});
	}
}
