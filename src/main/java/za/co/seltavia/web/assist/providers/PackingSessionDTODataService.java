/*
 * Handles "PackingSessionDataFetch" requests: the call is turned into a UWEServerMessage through
 * UweAssistApplication and handed to the event publisher bound under the same name.
 */
package za.co.seltavia.web.assist.providers;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.angular.client.DynamicData;
import com.jwebmp.core.base.angular.client.annotations.angular.NgDataService;
import com.jwebmp.core.base.angular.client.annotations.references.NgDataTypeReference;
import com.jwebmp.core.base.angular.client.services.interfaces.INgDataService;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.uweassist.constants.actions.UWEServerMessage;
import za.co.uweassist.web.dto.session.PackingSessionDTO;

@NgDataService("PackingSessionDataFetch")
@NgDataTypeReference(PackingSessionDTO.class)
public class PackingSessionDTODataService implements INgDataService<PackingSessionDTODataService>
{
	@Inject
	@Named("PackingSessionDataFetch")
	private VertxEventPublisher<UWEServerMessage> packingSessionDataFetch;

	/**
	 * Publishes the message and returns null. The response to this call therefore holds no
	 * PackingSessionDTO directly.
	 */
	@Override
	public DynamicData getData(AjaxCall<?> call, AjaxResponse<?> ajaxResponse)
	{
		UWEServerMessage message = UweAssistApplication.getWebSocketMessage(call);
		packingSessionDataFetch.publish(message);

		return null;
	}
}
