/*
 * Handles "SessionsListWebUpdates" requests by converting the incoming call into a
 * UWEServerMessage and publishing it on the publisher named "SessionsListToWebListener".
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
import za.co.uweassist.web.dto.session.PackingSessionMetaDataDTO;

/**
 * No listenerName is given here, unlike the metadata and report services.
 */
@NgDataService(value = "SessionsListWebUpdates")
@NgDataTypeReference(PackingSessionMetaDataDTO.class)
public class SessionsListDataService implements INgDataService<SessionsListDataService>
{
	/**
	 * The binding name differs from the data service name.
	 */
	@Inject
	@Named("SessionsListToWebListener")
	private VertxEventPublisher<UWEServerMessage> sessionsListToWebListener;

	/**
	 * Publishes the message and returns null, so the call's own response contains no session list.
	 */
	@Override
	public DynamicData getData(AjaxCall<?> call, AjaxResponse<?> ajaxResponse)
	{
		UWEServerMessage webSocketMessage = UweAssistApplication.getWebSocketMessage(call);
		sessionsListToWebListener.publish(webSocketMessage);
		return  null;
	}
}
