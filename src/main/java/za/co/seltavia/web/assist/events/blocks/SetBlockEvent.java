/*
 * Click handler that sends pack instructions to the SetPackInstruction publisher. When there are
 * selected blocks, they go out as selectedInstructions. Otherwise the blockid attribute becomes a
 * single entry that holds just its id.
 */
package za.co.seltavia.web.assist.events.blocks;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.interfaces.IComponentHierarchyBase;

import io.smallrye.mutiny.Uni;

import java.util.HashMap;
import java.util.UUID;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.uweassist.constants.actions.UWEServerMessage;

public class SetBlockEvent
		extends SelectedBlocksClick<SetBlockEvent>
{
	@Inject
	@Named("SetPackInstruction")
	private VertxEventPublisher<UWEServerMessage> setPackInstructionPublisher;

	public SetBlockEvent()
	{
	}

	public SetBlockEvent(IComponentHierarchyBase<?, ?> componentHierarchyBase)
	{
		super(componentHierarchyBase);
	}


	@Override
	public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response)
	{
		return super.onClick(call, response)
				.chain(() -> {
					var message = UweAssistApplication.getWebSocketMessage(call);
					String blockId = getAttributeCI(call, "blockid");
					// A blockid that is not null but blank is still put as packInstructionId.
					if (blockId != null)
					{
						message.getData()
								.put("packInstructionId", blockId);
					}
					// The selection wins over blockid. With blocks [A, B] and blockid X,
					// selectedInstructions is [A, B], and X is only the packInstructionId.
					if (selectedBlocks != null && selectedBlocks.length > 0)
					{
						message.getData()
								.put("selectedInstructions", selectedBlocks);
					}
					else if (blockId != null && !blockId.isBlank())
					{
						var single = new HashMap<String, Object>();
						// UUID.fromString throws on text that is not a UUID, so the send below is
						// never reached.
						single.put("id", UUID.fromString(blockId));
						message.getData()
								.put("selectedInstructions", new Object[]{single});
					}
					setPackInstructionPublisher.send(message);
					return Uni.createFrom()
							.voidItem();
				});
	}
}
