/*
 * Relays Angular data requests about pack instructions onto two named Vert.x event publishers.
 * getData builds a websocket message from the AJAX call, copies an optional packInstructionId
 * parameter into it, attaches the serialised call history as state, and publishes it on
 * PackInstructionToWeb. receiveData publishes the call's message on CreatePackInstruction. Neither
 * method returns data to the client directly.
 */
package za.co.seltavia.web.assist.providers.instructions;

import com.google.common.base.Strings;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.guicedservlets.websockets.options.IGuicedWebSocket;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.angular.client.DynamicData;
import com.jwebmp.core.base.angular.client.annotations.angular.NgDataService;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.services.interfaces.INgDataService;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.uweassist.config.IUWESystem;
import za.co.uweassist.constants.actions.UWEServerMessage;
import za.co.uweassist.web.dto.PackInstructionDTO;

@NgDataService("packInstructionCreateService")
@NgComponentReference(value = PackInstructionDTO.class)
public class PackInstructionCreateService implements INgDataService<PackInstructionCreateService>, IUWESystem
{
	/**
	 * Publisher for the PackInstructionToWeb name, used only by getData.
	 */
	@Inject
	@Named("PackInstructionToWeb")
	private VertxEventPublisher<UWEServerMessage> packInstructionToWeb;
	@Inject
	@Named("CreatePackInstruction")
	private VertxEventPublisher<UWEServerMessage> createPackInstruction;

	@Inject
	private IGuicedWebSocket webSocket;

	@Override
	public DynamicData getData(AjaxCall<?> call, AjaxResponse<?> response)
	{
		// The message's data map must be non-null here, because the put below writes straight into
		// it.
		UWEServerMessage serverMessage = UweAssistApplication.getWebSocketMessage(call);
		// Only a non-null, non-empty packInstructionId parameter is copied; a missing or empty one
		// leaves the message data as built.
		if (!Strings.isNullOrEmpty(call.getParameters()
		                               .get("packInstructionId")))
		{
			serverMessage.getData()
			             .put("packInstructionId", call.getParameters()
			                                           .get("packInstructionId"));
		}
		// addData returns a message, so the state entry is added and the message is published in
		// one expression; state is the call history as written by writeValueAsString.
		packInstructionToWeb.publish(serverMessage.addData("state", writeValueAsString(call.getHistory())));
		return null;
	}


	@Override
	public void receiveData(AjaxCall<?> call, AjaxResponse<?> response)
	{
		// The message is published as built from the call, with no parameter copying or state
		// entry as in getData.
		createPackInstruction.publish(UweAssistApplication.getWebSocketMessage(call));
		AjaxResponse ajaxResponse = new AjaxResponse();
	}

}
