/*
 * Handles "sessionMetadataDataService" requests by converting the call into a UWEServerMessage and
 * publishing it on the publisher named "SessionCurrentMetaDataListener".
 */
package za.co.seltavia.web.assist.providers;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.angular.client.DynamicData;
import com.jwebmp.core.base.angular.client.annotations.angular.NgDataService;
import com.jwebmp.core.base.angular.client.services.interfaces.INgDataService;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.uweassist.constants.actions.UWEServerMessage;

/**
 * The data service name and the listenerName are the same string, unlike the differently named
 * publisher below.
 */
@NgDataService(value = "sessionMetadataDataService", listenerName = "sessionMetadataDataService")
public class SessionMetaDataDataService implements INgDataService<SessionMetaDataDataService>
{
	@Inject
	@Named("SessionCurrentMetaDataListener")
	private VertxEventPublisher<UWEServerMessage> sessionCurrentMetaDataListener;

	/**
	 * Publishes the converted message and returns null, so no data travels back in this call's
	 * reply.
	 */
	@Override
	public DynamicData getData(AjaxCall<?> call, AjaxResponse<?> ajaxResponse)
	{
		UWEServerMessage serverMessage = UweAssistApplication.getWebSocketMessage(call);
		sessionCurrentMetaDataListener.publish(serverMessage);
		return null;
	}
}
