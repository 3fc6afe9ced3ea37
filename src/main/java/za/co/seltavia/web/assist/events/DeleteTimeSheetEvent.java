/*
 * Deletes a timesheet. After the inherited click handling, it reads the timesheetid attribute from
 * the call and puts it in the websocket message data as timeSheetId. It then publishes the message
 * on the DeleteTimesheetRequestListener channel.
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
import za.co.uweassist.constants.actions.UWEServerMessage;

public class DeleteTimeSheetEvent extends DefaultClick<DeleteTimeSheetEvent>
{
	@Inject
	@Named("DeleteTimesheetRequestListener")
	private VertxEventPublisher<UWEServerMessage> deleteTimesheetRequestListener;

	@Override
	public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response)
	{
		return super.onClick(call, response)
				.chain(() -> {
					// The attribute is read by its exact lower-case name and is not checked. A
					// click without it still publishes, carrying whatever value getAttribute
					// gives.
					String timeSheetId = call.getAttribute("timesheetid");

					UWEServerMessage serverMessage = UweAssistApplication.getWebSocketMessage(call);

					serverMessage.getData()
							.put("timeSheetId", timeSheetId);

					deleteTimesheetRequestListener.publish(serverMessage);
					return Uni.createFrom()
							.voidItem();
				});
	}
}
