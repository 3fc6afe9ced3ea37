/*
 * Registers a client data service for the "sessionTimesheetsEdit" listener that does no
 * server-side work: getData returns null and receiveData ignores what it is sent.
 */
package za.co.seltavia.web.assist.providers.timesheets;

import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.angular.client.DynamicData;
import com.jwebmp.core.base.angular.client.annotations.angular.NgDataService;
import com.jwebmp.core.base.angular.client.services.interfaces.INgDataService;

import za.co.uweassist.config.IUWESystem;

@NgDataService(value = "sessionTimesheetsEdit", listenerName = "sessionTimesheetsEdit")
public class SessionTimesheetsEditDataService implements INgDataService<SessionTimesheetsEditDataService>, IUWESystem
{


	@Override
	public DynamicData getData(AjaxCall<?> ajaxCall, AjaxResponse<?> ajaxResponse)
	{
		return null;
	}

	/**
	 * Data sent from the client on this listener is accepted with no effect.
	 */
	@Override
	public void receiveData(AjaxCall<?> ajaxCall, AjaxResponse<?> ajaxResponse)
	{

	}
}
