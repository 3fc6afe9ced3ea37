/*
 * Deletes the scanner on a given COM port. After the inherited click handling, it reads the
 * comPort attribute and parses it to an int. It wraps the websocket message in a
 * FarmIdentifiableAction marked DeleteScannerAction and publishes it on the FarmUpdate queue, the
 * same named publisher DetectMonitorsEvent uses.
 */
package za.co.seltavia.web.assist.events;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;

import io.smallrye.mutiny.Uni;

import lombok.extern.log4j.Log4j2;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.seltavia.web.assist.events.abstractions.DefaultClick;
import za.co.uweassist.constants.actions.FarmAction;
import za.co.uweassist.constants.actions.FarmIdentifiableAction;
import za.co.uweassist.constants.actions.UWEServerMessage;

@Log4j2
public class DeleteScannerEvent extends DefaultClick<DeleteScannerEvent>
{
	@Inject
	@Named("FarmUpdate")
	private VertxEventPublisher<FarmIdentifiableAction<?>> farmUpdateQueue;

	public DeleteScannerEvent()
	{
		super();
	}

	@Override
	public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response)
	{
		return super.onClick(call, response)
				.chain(() -> {
					String comPortStr = getAttributeCI(call, "comPort");
					// A missing or blank port is ignored silently, and the click still completes.
					if (comPortStr == null || comPortStr.isBlank())
					{
						return Uni.createFrom()
								.voidItem();
					}
					try
					{
						// Trimming lets " 3 " parse to 3. A value such as "COM3" throws
						// NumberFormatException, which is logged below, and nothing is published.
						int comPort = Integer.parseInt(comPortStr.trim());
						UWEServerMessage ws = UweAssistApplication.getWebSocketMessage(call);
						ws.getData()
								.put("comPort", comPort);
						FarmIdentifiableAction<?> fia = new FarmIdentifiableAction<>(ws);
						fia.setFarmAction(FarmAction.DeleteScannerAction);
						// The port is stored twice, in the message data and as an action property,
						// so both forms travel with the action.
						fia.addProperty("comPort", comPort);
						farmUpdateQueue.publish(fia);
					}
					catch (NumberFormatException e)
					{
						log.warn("Invalid comPort for DeleteScannerEvent: {}", comPortStr);
					}
					return Uni.createFrom()
							.voidItem();
				});
	}
}
