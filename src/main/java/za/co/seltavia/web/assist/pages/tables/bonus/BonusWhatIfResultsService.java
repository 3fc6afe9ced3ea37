/*
 * Forwards an Angular data request to the Vert.x event bus: getData turns the ajax call into a
 * UWEServerMessage with UweAssistApplication.getWebSocketMessage and publishes it through the
 * publisher injected under the name SendScaleBonusWhatIfStaffResultsToWebListener.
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

@NgDataService("BonusWhatIfResultsService")
public class BonusWhatIfResultsService
		implements INgDataService<BonusWhatIfResultsService> {

	@Inject
	@Named("SendScaleBonusWhatIfStaffResultsToWebListener")
	private VertxEventPublisher<UWEServerMessage> sendScaleBonusWhatIfStaffResultsToWebListener;

	public BonusWhatIfResultsService() {

	}

	@Override
	public DynamicData getData(AjaxCall<?> call, AjaxResponse<?> response) {

		UWEServerMessage m = UweAssistApplication.getWebSocketMessage( call);

		sendScaleBonusWhatIfStaffResultsToWebListener.publish(m);

		// No DynamicData is built here, so the publish above is the only effect of the call and
		// this method returns nothing for the response.
		return null;
	}
}
