/*
 * Forwards each staff-list data request from the caller's web socket message, unchanged, onto the
 * "LoadStaffToWeb" publisher. The staff records then arrive later on that listener.
 */
package za.co.seltavia.web.assist.providers.staff;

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

@NgDataService(value = "LoadStaffToWeb", listenerName = "LoadStaffToWeb")
public class StaffListService implements INgDataService<StaffListService> {

	@Inject
	@Named("LoadStaffToWeb")
	private VertxEventPublisher<UWEServerMessage> loadStaffToWeb;

	@Override
	public DynamicData getData(AjaxCall<?> ajaxCall, AjaxResponse<?> ajaxResponse) {
		UWEServerMessage webSocketMessage = UweAssistApplication.getWebSocketMessage(ajaxCall);
		// Returning null after publishing means the request itself yields no data; the list can
		// only reach the client through the published message.
		loadStaffToWeb.publish(webSocketMessage);
		return null;
	}

	@Override
	public void receiveData(AjaxCall<?> ajaxCall, AjaxResponse<?> ajaxResponse) {
	}

}
