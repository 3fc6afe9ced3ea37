/*
 * Asks the farm side to reset its monitors. After the inherited click handling, it prints a line
 * to standard output and wraps the call's websocket message in a FarmIdentifiableAction set to
 * ResetMonitorsFarmAction. It publishes that action on the FarmUpdate queue and reads no
 * attributes from the click.
 */
package za.co.seltavia.web.assist.events;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;

import io.smallrye.mutiny.Uni;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.seltavia.web.assist.events.abstractions.DefaultClick;
import za.co.uweassist.config.IUWESystem;
import za.co.uweassist.constants.actions.FarmAction;
import za.co.uweassist.constants.actions.FarmIdentifiableAction;
import za.co.uweassist.constants.actions.UWEServerMessage;

public class DetectMonitorsEvent extends DefaultClick<DetectMonitorsEvent> implements IUWESystem
{
	@Inject
	@Named("FarmUpdate")
	private VertxEventPublisher<FarmIdentifiableAction<?>> farmUpdateQueue;

	@Override
	public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response)
	{
		return super.onClick(call, response)
				.chain(() -> {
					System.out.println("Reset Monitors");
					UWEServerMessage webSocketMessage = UweAssistApplication.getWebSocketMessage(call);
					// The action type, not the channel, tells this request apart from others on
					// FarmUpdate, such as DeleteScannerEvent's DeleteScannerAction.
					FarmIdentifiableAction<?> fia = new FarmIdentifiableAction<>(webSocketMessage);
					fia.setFarmAction(FarmAction.ResetMonitorsFarmAction);
					farmUpdateQueue.publish(fia);
					return Uni.createFrom()
							.voidItem();
				});
	}
}
