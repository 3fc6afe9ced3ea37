/*
 * Click handler that asks for the block list. It flags the websocket message with listBlocks set
 * to true, wraps it in a FarmIdentifiableAction tagged AddBlock and sends it to the FarmUpdate
 * publisher.
 */
package za.co.seltavia.web.assist.events.blocks;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;

import io.smallrye.mutiny.Uni;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.seltavia.web.assist.events.abstractions.DefaultClick;
import za.co.uweassist.constants.actions.FarmAction;
import za.co.uweassist.constants.actions.FarmIdentifiableAction;
import za.co.uweassist.constants.actions.UWEServerMessage;

public class ListBlocksEvent
		extends DefaultClick<ListBlocksEvent>
{
	/**
	 * Same named publisher as SaveBlockEvent, which also sends AddBlock actions; the two messages
	 * differ in the data keys they carry.
	 */
	@Inject
	@Named("FarmUpdate")
	private VertxEventPublisher<FarmIdentifiableAction<?>> farmUpdateQueue;

	@Override
	public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response)
	{
		// Runs only after the parent's click handling completes; a failure there means nothing is
		// sent.
		return super.onClick(call, response)
				.chain(() -> {
					var ws = UweAssistApplication.getWebSocketMessage(call);
					ws.getData()
							.put("listBlocks", true);
					FarmIdentifiableAction<?> fia = new FarmIdentifiableAction(ws);
					fia.setFarmAction(FarmAction.AddBlock);
					farmUpdateQueue.send(fia);
					return Uni.createFrom()
							.voidItem();
				});
	}
}
