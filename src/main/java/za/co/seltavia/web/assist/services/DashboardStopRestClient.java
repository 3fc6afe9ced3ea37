/*
 * Declares a client that posts to /rest/monitors/stop and types the reply as
 * MonitorsRestService.SaveResponse. The empty class relies wholly on its annotation.
 */
package za.co.seltavia.web.assist.services;

import com.jwebmp.core.base.angular.client.annotations.angular.NgRestClient;
import com.jwebmp.core.base.angular.client.services.interfaces.INgRestClient;

import za.co.seltavia.web.assist.rest.MonitorsRestService;

@NgRestClient(
    url = "/rest/monitors/stop",
    method = NgRestClient.HttpMethod.POST,
    responseType = MonitorsRestService.SaveResponse.class
)
public class DashboardStopRestClient implements INgRestClient<DashboardStopRestClient> {
}
