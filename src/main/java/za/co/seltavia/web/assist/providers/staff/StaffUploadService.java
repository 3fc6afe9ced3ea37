/*
 * Accepts a staff import upload from the client and checks that its base64Output field decodes as
 * Base64. It then queues the whole submitted data map, inside the caller's web socket message, on
 * the "ImportStaff" publisher. Reads through getData return nothing.
 */
package za.co.seltavia.web.assist.providers.staff;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.angular.client.DynamicData;
import com.jwebmp.core.base.angular.client.annotations.angular.NgDataService;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.services.interfaces.INgDataService;

import java.util.Base64;
import java.util.Map;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.uweassist.constants.actions.UWEServerMessage;
import za.co.uweassist.web.dto.StaffImportDTO;

@NgDataService("staffUploadService")
@NgComponentReference(StaffImportDTO.class)
public class StaffUploadService implements INgDataService<StaffUploadService>
{

	@Inject
	@Named("ImportStaff")
	private VertxEventPublisher<UWEServerMessage> importStaffQueue;

    @Override
	public DynamicData getData(AjaxCall<?> ajaxCall, AjaxResponse<?> ajaxResponse)
	{
		return null;
	}

	@Override
	public void receiveData(AjaxCall<?> ajaxCall, AjaxResponse<?> ajaxResponse){
		Map<String, Object> datas = (Map<String, Object>) ajaxCall.getUnknownFields().get("data");

		// If either the "data" map or its base64Output entry is absent, this line throws a
		// NullPointerException. Invalid Base64 then throws IllegalArgumentException below. In
		// either case nothing is queued.
		String base64 = datas.get("base64Output").toString();

		// Fails early if the upload is not valid Base64
		Base64.getDecoder().decode(base64);

		UWEServerMessage webSocketMessage = UweAssistApplication.getWebSocketMessage(ajaxCall);

		// The original map is sent, still holding the encoded text, rather than the decoded bytes,
		// which are discarded after the check.
		webSocketMessage.setData(datas);

		importStaffQueue.publish(webSocketMessage);
	}
}
