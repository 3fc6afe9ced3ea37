/*
 * Declares, through its annotation alone, an Angular REST client that fetches monitors with GET.
 */
package za.co.seltavia.web.assist.services;

import com.jwebmp.core.base.angular.client.annotations.angular.NgRestClient;
import com.jwebmp.core.base.angular.client.services.interfaces.INgRestClient;

import za.co.uweassist.web.dto.MonitorDTO;

/**
 * responseArray makes the reply an array of MonitorDTO rather than a single object.
 */
@NgRestClient(responseType = MonitorDTO.class, url = "/rest/monitors", method = NgRestClient.HttpMethod.GET, responseArray = true)
public class MonitorListRestClient implements INgRestClient<MonitorListRestClient>
{

}
