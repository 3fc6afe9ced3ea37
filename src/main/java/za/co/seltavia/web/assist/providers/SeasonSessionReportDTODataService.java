/*
 * Handles the "season-session-reports" data request by turning the incoming call into a server
 * message and sending it through a named Vert.x event publisher, so this method returns no data of
 * its own.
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
import za.co.uweassist.web.dto.reports.SeasonReportDTO;

/**
 * fetchOnCreate is false, so data is only requested on demand; the service and listener name match
 * the publisher's binding name.
 */
@NgDataService(value = "season-session-reports", listenerName = "season-session-reports",fetchOnCreate = false)
@NgDataTypeReference(SeasonReportDTO.class)
public class SeasonSessionReportDTODataService
		implements INgDataService<SeasonSessionReportDTODataService>
{
	@Inject
	@Named("season-session-reports")
	private VertxEventPublisher<UWEServerMessage> seasonSessionReportsPublisher;

	@Override
	public DynamicData getData(AjaxCall<?> call, AjaxResponse<?> response)
	{

		// The call is converted by UweAssistApplication.getWebSocketMessage before sending.
		seasonSessionReportsPublisher.send(UweAssistApplication.getWebSocketMessage(call));
		// Null means this response carries no data from this method.
		return null;
	}

}
