/*
 * Click handler that takes the blocks parsed by SelectedBlocksClick and sends them under
 * selectedBlocks to the publisher named ResetAllBlockChecksum. The message lists only the selected
 * blocks, or null when none were parsed.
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

public class ResetSelectedBlockChecksumsEvent
		extends SelectedBlocksClick<ResetSelectedBlockChecksumsEvent>
{
	/**
	 * Named binding ResetAllBlockChecksum; one message is sent per click.
	 */
	@Inject
	@Named("ResetAllBlockChecksum")
	private VertxEventPublisher<UWEServerMessage> resetAllBlockChecksum;

	public ResetSelectedBlockChecksumsEvent()
	{
	}

	public ResetSelectedBlockChecksumsEvent(IComponentHierarchyBase<?, ?> componentHierarchyBase)
	{
		super(componentHierarchyBase);
	}

	@Override
	public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response)
	{
		// chain waits for the parent's Uni, and a JSON parse failure there fails this Uni and
		// skips the send. No selection arrives as an empty array, because the binding defaults to
		// [].
		return super.onClick(call, response)
				.chain(() -> {
					var message = UweAssistApplication.getWebSocketMessage(call);
					message.getData()
							.put("selectedBlocks", selectedBlocks);
					resetAllBlockChecksum.send(message);
					return Uni.createFrom()
							.voidItem();
				});
	}
}
