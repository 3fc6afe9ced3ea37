/*
 * Serves the monitorSlideService Angular data service for dashboard configuration. receiveData
 * wraps the websocket message built from the call in a FarmIdentifiableAction tagged
 * DashboardConfigAction and publishes it on the FarmUpdate publisher. getData copies optional
 * staffId and staffNumber parameters into a message built from the call and returns null.
 */
package za.co.seltavia.web.assist.providers.monitors;

import com.google.common.base.Strings;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.angular.client.DynamicData;
import com.jwebmp.core.base.angular.client.annotations.angular.NgDataService;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.services.interfaces.INgDataService;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.uweassist.constants.actions.FarmAction;
import za.co.uweassist.constants.actions.FarmIdentifiableAction;
import za.co.uweassist.constants.actions.UWEServerMessage;
import za.co.uweassist.web.dto.StaffDTO;

@NgDataService("monitorSlideService")
@NgComponentReference(StaffDTO.class)
public class MonitorSlideService
		implements
		INgDataService<MonitorSlideService>
{

	/**
	 * This publisher carries FarmIdentifiableAction values, so receiveData has to wrap its message
	 * before publishing.
	 */
	@Inject
	@Named("FarmUpdate")
	private VertxEventPublisher<FarmIdentifiableAction<?>> farmUpdateQueue;

	public MonitorSlideService()
	{

	}

	@Override
	public DynamicData getData(AjaxCall<?> call, AjaxResponse<?> response)
	{
		UWEServerMessage serverMessage = UweAssistApplication.getWebSocketMessage(call);
		// Each parameter is copied only when non-null and non-empty; the two checks are
		// independent, so either, both or neither may be set.
		if (!Strings.isNullOrEmpty(call.getParameters()
		                               .get("staffId")))
		{
			serverMessage.getData()
			            .put("staffId", call.getParameters()
			                                .get("staffId"));
		}
		if (!Strings.isNullOrEmpty(call.getParameters()
		                               .get("staffNumber")))
		{

			serverMessage.getData()
			            .put("staffNumber", call.getParameters()
			                                    .get("staffNumber"));
		}
		// Null gives the client no data in the response.
		return null;
	}


	@Override
	public void receiveData(AjaxCall<?> call, AjaxResponse<?> response)
	{
		UWEServerMessage serverMessage = UweAssistApplication.getWebSocketMessage(call);

		// The message becomes the payload of a farm action, matching the type the FarmUpdate
		// publisher accepts.
		FarmIdentifiableAction<?> fia = new FarmIdentifiableAction<>(serverMessage);
		// The action kind is set before publishing so the published action carries
		// DashboardConfigAction.
		fia.setFarmAction(FarmAction.DashboardConfigAction);
		farmUpdateQueue.publish(fia);
	}

}
