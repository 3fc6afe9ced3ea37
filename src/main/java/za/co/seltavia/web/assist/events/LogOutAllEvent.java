/*
 * Logs users out of the selected graders. Once SelectedGradersClick's handling emits, it adds the
 * inherited selectedGraders to the websocket message and publishes it on the LogOutAllFromGraders
 * channel.
 */
package za.co.seltavia.web.assist.events;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;

import io.smallrye.mutiny.Uni;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.seltavia.web.assist.events.abstractions.SelectedGradersClick;
import za.co.uweassist.constants.actions.UWEServerMessage;

public class LogOutAllEvent extends SelectedGradersClick<LogOutAllEvent>
{
	@Inject
	@Named("LogOutAllFromGraders")
	private VertxEventPublisher<UWEServerMessage> publisher;

	@Override
	public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response)
	{
		return super.onClick(call, response)
				.invoke(v -> {
					UWEServerMessage message = UweAssistApplication.getWebSocketMessage(call);
					message.getData()
							.put("selectedGraders", selectedGraders);
					publisher.publish(message);
				});
	}
}
