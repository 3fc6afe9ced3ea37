package za.co.seltavia.web.assist.services;

import com.jwebmp.core.base.angular.client.annotations.angular.NgRestClient;
import com.jwebmp.core.base.angular.client.services.interfaces.INgRestClient;

import za.co.uweassist.web.dto.SaveResponseDTO;

/**
 * Posts server details to the save endpoint; the reply is read as SaveResponseDTO.
 */
@NgRestClient(responseType = SaveResponseDTO.class, url = "/rest/servers/save", method = NgRestClient.HttpMethod.POST)
public class ServerSaveRestClient implements INgRestClient<ServerSaveRestClient>
{

}
