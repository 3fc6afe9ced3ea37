/*
 * Answers the "FarmDataFetch" data service request by converting the incoming call into a
 * UWEServerMessage and publishing it on the injected event publisher of the same name.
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
import za.co.uweassist.web.dto.FarmDTO;

@SuppressWarnings("Unused")
@NgDataService("FarmDataFetch")
@NgDataTypeReference(FarmDTO.class)
public class FarmDTODataService implements INgDataService<FarmDTODataService>
{
	/**
	 * The publisher is selected by the name "FarmDataFetch", matching the data service name in the
	 * annotation.
	 */
	@Inject
	@Named("FarmDataFetch")
	private VertxEventPublisher<UWEServerMessage> farmDataFetch;

	/**
	 * Publishes the message and returns null, so the reply to this call carries no FarmDTO itself.
	 */
	@Override
	public DynamicData getData(AjaxCall<?> call, AjaxResponse<?> ajaxResponse)
	{
		UWEServerMessage message = UweAssistApplication.getWebSocketMessage(call);
		farmDataFetch.publish(message);

		return null;
	}
}
