/*
 * Click handler that saves one block. It reads the block attribute as JSON and turns it into a
 * BlockDTO with the object mapper from the Guice context. It puts the result into the websocket
 * message and sends it to the FarmUpdate publisher as an AddBlock action. When the attribute is
 * missing or blank, the action is still sent, only without a block entry.
 */
package za.co.seltavia.web.assist.events.blocks;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.client.IGuiceContext;
import com.guicedee.client.implementations.ObjectBinderKeys;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;

import io.smallrye.mutiny.Uni;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.seltavia.web.assist.events.abstractions.DefaultClick;
import za.co.uweassist.constants.actions.FarmAction;
import za.co.uweassist.constants.actions.FarmIdentifiableAction;
import za.co.uweassist.constants.actions.UWEServerMessage;
import za.co.uweassist.web.dto.BlockDTO;

public class SaveBlockEvent
		extends DefaultClick<SaveBlockEvent>
{
	@Inject
	@Named("FarmUpdate")
	private VertxEventPublisher<FarmIdentifiableAction<?>> farmUpdateQueue;

	@Override
	public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response)
	{
		return super.onClick(call, response)
				.chain(() -> {
					String blockJson = getAttributeCI(call, "block");
					var ws = UweAssistApplication.getWebSocketMessage(call);
					// Blank or absent JSON skips parsing rather than failing the click.
					if (blockJson != null && !blockJson.isBlank())
					{
						try
						{
							var blockDto = IGuiceContext.get(ObjectBinderKeys.DefaultObjectMapper)
									.readValue(blockJson, BlockDTO.class);
							ws.getData()
									.put("block", blockDto);
						}
						catch (Exception e)
						{
							return Uni.createFrom()
									.failure(e);
						}
					}
					FarmIdentifiableAction<?> fia = new FarmIdentifiableAction(ws);
					fia.setFarmAction(FarmAction.AddBlock);
					farmUpdateQueue.send(fia);
					return Uni.createFrom()
							.voidItem();
				});
	}
}
