/*
 * Handles "StaffDataFetch" requests by converting the call into a UWEServerMessage through
 * UweAssistApplication and publishing it on the event publisher bound under that name.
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
import za.co.uweassist.web.dto.StaffDTO;

@NgDataService("StaffDataFetch")
@NgDataTypeReference(StaffDTO.class)
public class StaffDTODataService implements INgDataService<StaffDTODataService>
{
	@Inject
	@Named("StaffDataFetch")
	private VertxEventPublisher<UWEServerMessage> staffDataFetch;

	/**
	 * Publishes the message and returns null; no StaffDTO is placed in this call's response.
	 */
	@Override
	public DynamicData getData(AjaxCall<?> call, AjaxResponse<?> ajaxResponse)
	{
		UWEServerMessage message = UweAssistApplication.getWebSocketMessage(call);
		staffDataFetch.publish(message);

		return null;
	}
}
