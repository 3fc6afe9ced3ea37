/*
 * Registers an Angular data service named rest-data-service whose data method supplies nothing.
 */
package za.co.seltavia.web.assist.rest;

import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.angular.client.DynamicData;
import com.jwebmp.core.base.angular.client.annotations.angular.NgDataService;
import com.jwebmp.core.base.angular.client.services.interfaces.INgDataService;

@NgDataService("rest-data-service")
public class RestDataService implements INgDataService<RestDataService>
{
	@Override
	public DynamicData getData(AjaxCall<?> call, AjaxResponse<?> response)
	{
		// Returns null for every call and ignores both the call and the response.
		return null;
	}
}
