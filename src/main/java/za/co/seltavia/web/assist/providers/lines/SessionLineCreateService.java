/*
 * Backs the sessionLineCreateService Angular data service for packing-session lines. getData hands
 * the client a new SessionLine with a random UUID unless the call carries a packingSessionLineId
 * attribute, in which case it returns empty data. receiveData publishes the websocket message
 * built from the call on the CreateLineListener publisher.
 */
package za.co.seltavia.web.assist.providers.lines;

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

import java.util.Map;
import java.util.UUID;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.uweassist.client.session.SessionLine;
import za.co.uweassist.constants.actions.UWEServerMessage;
import za.co.uweassist.web.dto.session.PackingSessionLineDTO;

@NgDataService("sessionLineCreateService")
@NgComponentReference(PackingSessionLineDTO.class)
public class SessionLineCreateService
		implements
		INgDataService<SessionLineCreateService>
{

	@Inject
	@Named("CreateLineListener")
	private VertxEventPublisher<UWEServerMessage> createLineListener;

	@Inject
	private IGuicedWebSocket webSocket;

	@Override
	public DynamicData getData(AjaxCall<?> call, AjaxResponse<?> response)
	{
		// Attributes, not parameters, are checked; when the key exists the client gets an empty
		// DynamicData instead of a fresh line.
		if (call.getAttributes()
		        .containsKey("packingSessionLineId"))
		{
			return new DynamicData();
		}

		// A new random id is made on each call, so each request without the attribute gets its own
		// line id.
		return new DynamicData().addData(new SessionLine().setId(UUID.randomUUID()));
	}

	@Override
	public void receiveData(AjaxCall<?> call, AjaxResponse<?> response)
	{
		Map<String, Object> datas = (Map<String, Object>) call.getUnknownFields()
		                                                      .get("data");
		UWEServerMessage message = UweAssistApplication.getWebSocketMessage(call);
		call.getAttribute("selectedGraders");
		// The message is published as built from the call; nothing from the data map is added to
		// it.
		createLineListener.publish(message);
	}
}
