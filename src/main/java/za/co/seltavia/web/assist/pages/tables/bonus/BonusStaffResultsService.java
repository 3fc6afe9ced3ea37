/*
 * Server-side data service named scaleBonusStaffService. Each data request is turned into a server
 * message and published on a named event bus publisher.
 */
package za.co.seltavia.web.assist.pages.tables.bonus;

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

@NgDataService(value = "scaleBonusStaffService")
public class BonusStaffResultsService
		implements INgDataService<BonusStaffResultsService>
{
	/**
	 * Guice injects the publisher bound under this exact name, so the name must match its binding.
	 */
	@Inject
	@Named("SendScaleBonusStaffResultsToWebListener")
	private VertxEventPublisher<UWEServerMessage> sendScaleBonusStaffResultsToWebListener;

	@Override
	public DynamicData getData(AjaxCall<?> call,
	                           AjaxResponse<?> response)
	{
		UWEServerMessage serverMessage = UweAssistApplication.getWebSocketMessage(call);
		sendScaleBonusStaffResultsToWebListener.publish(serverMessage);
		// Returns no DynamicData; publishing the message is the method's only effect.
		return null;
	}
}
