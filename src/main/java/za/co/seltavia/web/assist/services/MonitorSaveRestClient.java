/*
 * Declares, through its annotation alone, an Angular REST client that posts monitor saves.
 */
package za.co.seltavia.web.assist.services;

import com.jwebmp.core.base.angular.client.annotations.angular.NgRestClient;
import com.jwebmp.core.base.angular.client.services.interfaces.INgRestClient;

import za.co.seltavia.web.assist.rest.MonitorsRestService;

/**
 * The reply type is the SaveResponse nested in MonitorsRestService, not the SaveResponseDTO used
 * by the other save clients.
 */
@NgRestClient(responseType = MonitorsRestService.SaveResponse.class, url = "/rest/monitors/save", method = NgRestClient.HttpMethod.POST)
public class MonitorSaveRestClient implements INgRestClient<MonitorSaveRestClient>
{

}
