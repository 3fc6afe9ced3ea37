/*
 * Turns a client request for staff timesheet calendar resources into a message on the
 * "StaffTimeSheetsResourcesListDataFetch" publisher and returns no data directly.
 */
package za.co.seltavia.web.assist.providers.timesheets;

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

@NgDataService("StaffTimeSheetsResourcesListDataFetch")
public class SessionTimeSheetsResourceDataService implements INgDataService<SessionTimeSheetsResourceDataService>
{

	@Inject
	@Named("StaffTimeSheetsResourcesListDataFetch")
	private VertxEventPublisher<UWEServerMessage> staffTimeSheetsResourcesListDataFetch;

	@Override
	public DynamicData getData(AjaxCall<?> ajaxCall, AjaxResponse<?> ajaxResponse)
	{
		UWEServerMessage serverMessage = UweAssistApplication.getWebSocketMessage(ajaxCall);
		// Adds "listener-name" set to "sessionTimesheetsResources" to the message data, so the
		// intended client listener travels with the request. The put needs getData() to return a
		// non-null, modifiable map, or it throws before publishing.
		serverMessage.getData().put("listener-name","sessionTimesheetsResources");

		staffTimeSheetsResourcesListDataFetch.publish(serverMessage);

		return null;
	}

}
