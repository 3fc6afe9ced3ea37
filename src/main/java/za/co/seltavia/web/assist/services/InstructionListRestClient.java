/*
 * Declares a client for /rest/instructions whose reply is typed as an array of PackInstructionDTO,
 * with fetchOnCreate set and no HTTP method named.
 */
package za.co.seltavia.web.assist.services;

import com.jwebmp.core.base.angular.client.annotations.angular.NgRestClient;
import com.jwebmp.core.base.angular.client.services.interfaces.INgRestClient;

import za.co.uweassist.web.dto.PackInstructionDTO;

@NgRestClient(
    url = "/rest/instructions",
    responseType = PackInstructionDTO.class,
    responseArray = true,
    fetchOnCreate = true
)
public class InstructionListRestClient implements INgRestClient<InstructionListRestClient> {
}
