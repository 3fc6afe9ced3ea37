/*
 * Declares a client that posts to /rest/instructions/mark-graders-present and types the reply as
 * SaveResponseDTO. The class has no body of its own.
 */
package za.co.seltavia.web.assist.services;

import com.jwebmp.core.base.angular.client.annotations.angular.NgRestClient;
import com.jwebmp.core.base.angular.client.services.interfaces.INgRestClient;

import za.co.uweassist.web.dto.SaveResponseDTO;

@NgRestClient(
    url = "/rest/instructions/mark-graders-present",
    method = NgRestClient.HttpMethod.POST,
    responseType = SaveResponseDTO.class
)
public class InstructionMarkGradersPresentRestClient implements INgRestClient<InstructionMarkGradersPresentRestClient> {
}
