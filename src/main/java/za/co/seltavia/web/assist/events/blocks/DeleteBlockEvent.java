/*
 * Click handler that waits for the inherited handler to parse the selected blocks. It then puts
 * them under selectedBlocks in a websocket message and sends that message to the publisher named
 * DeleteBlock.
 */
package za.co.seltavia.web.assist.events.blocks;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.interfaces.IComponentHierarchyBase;

import io.smallrye.mutiny.Uni;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.uweassist.constants.actions.UWEServerMessage;

public class DeleteBlockEvent
		extends SelectedBlocksClick<DeleteBlockEvent>
{
	/**
	 * Bound by the name DeleteBlock; each click sends one message through it.
	 */
	@Inject
	@Named("DeleteBlock")
	private VertxEventPublisher<UWEServerMessage> deleteBlockPublisher;

	public DeleteBlockEvent()
	{
	}

	public DeleteBlockEvent(IComponentHierarchyBase<?, ?> componentHierarchyBase)
	{
		super(componentHierarchyBase);
	}


	@Override
	public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response)
	{
		// chain runs only if the parent's parsing succeeded, so a parse failure skips the send.
		// selectedBlocks is null when the attribute was missing or blank.
		return super.onClick(call, response)
				.chain(() -> {
					var message = UweAssistApplication.getWebSocketMessage(call);
					message.getData()
							.put("selectedBlocks", selectedBlocks);
					deleteBlockPublisher.send(message);
					return Uni.createFrom()
							.voidItem();
				});
	}
}
