/*
 * Click handler that sends every parsed selected block, under selectedInstructions, to the
 * SetAllPackInstructions publisher.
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

public class SetSelectedBlockEvent
		extends SelectedBlocksClick<SetSelectedBlockEvent>
{
	/**
	 * Named binding SetAllPackInstructions. Unlike SetBlockEvent, this handler tries no blockid
	 * fallback.
	 */
	@Inject
	@Named("SetAllPackInstructions")
	private VertxEventPublisher<UWEServerMessage> setAllPackInstructions;

	public SetSelectedBlockEvent()
	{
	}

	public SetSelectedBlockEvent(IComponentHierarchyBase<?, ?> componentHierarchyBase)
	{
		super(componentHierarchyBase);
	}

	@Override
	public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response)
	{
		return super.onClick(call, response)
				.chain(() -> {
					var message = UweAssistApplication.getWebSocketMessage(call);
					// Put every time. selectedInstructions is null when the blocks attribute was
					// absent or blank, and an empty array when nothing was selected.
					message.getData()
							.put("selectedInstructions", selectedBlocks);
					setAllPackInstructions.send(message);
					return Uni.createFrom()
							.voidItem();
				});
	}
}
