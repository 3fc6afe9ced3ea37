/*
 * Declares a REST client that sends POST requests to /rest/session/line/delete and types their
 * response as SaveResponseDTO; the Java class itself has no members.
 */
package za.co.seltavia.web.assist.services;

import com.jwebmp.core.base.angular.client.annotations.angular.NgRestClient;
import com.jwebmp.core.base.angular.client.services.interfaces.INgRestClient;

import za.co.uweassist.web.dto.SaveResponseDTO;

@NgRestClient(
		url = "/rest/session/line/delete",
		responseType = SaveResponseDTO.class,
		method = NgRestClient.HttpMethod.POST
)
public class SessionLineDeleteRestClient implements INgRestClient<SessionLineDeleteRestClient> {
}
