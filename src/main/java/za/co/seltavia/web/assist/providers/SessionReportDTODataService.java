/*
 * Handles "session-drillable-results" requests by converting the call into a UWEServerMessage and
 * publishing it on the publisher bound under that same name.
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
import za.co.uweassist.web.dto.reports.SessionReportDTO;

/**
 * fetchOnCreate is set here, and the listenerName repeats the service name.
 */
@NgDataService(value = "session-drillable-results", listenerName = "session-drillable-results",fetchOnCreate = true)
@NgDataTypeReference(SessionReportDTO.class)
@SuppressWarnings("Unused")
public class SessionReportDTODataService implements INgDataService<SessionReportDTODataService>
{
	/**
	 * The hyphenated name must match the publisher's binding exactly.
	 */
	@Inject
	@Named("session-drillable-results")
	private VertxEventPublisher<UWEServerMessage> sessionDrillableResultsPublisher;

	/**
	 * Publishes and returns null, so the reply carries no SessionReportDTO.
	 */
	@Override
	public DynamicData getData(AjaxCall<?> ajaxCall, AjaxResponse<?> ajaxResponse)
	{
		UWEServerMessage message = UweAssistApplication.getWebSocketMessage(ajaxCall);
		sessionDrillableResultsPublisher.publish(message);
		return null;
	}
}
