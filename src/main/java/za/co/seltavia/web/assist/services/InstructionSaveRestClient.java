/*
 * Declares a client that posts to /rest/instructions/save and types the reply as SaveResponseDTO.
 * The class adds nothing beyond its annotation.
 */
package za.co.seltavia.web.assist.services;

import com.jwebmp.core.base.angular.client.annotations.angular.NgRestClient;
import com.jwebmp.core.base.angular.client.services.interfaces.INgRestClient;

import za.co.uweassist.web.dto.SaveResponseDTO;

@NgRestClient(
    url = "/rest/instructions/save",
    method = NgRestClient.HttpMethod.POST,
    responseType = SaveResponseDTO.class
)
public class InstructionSaveRestClient implements INgRestClient<InstructionSaveRestClient> {
}
