/*
 * Declares a client that posts to /rest/blocks/save and types the reply as SaveResponseDTO. All of
 * its behaviour comes from the annotation below.
 */
package za.co.seltavia.web.assist.services;

import com.jwebmp.core.base.angular.client.annotations.angular.NgRestClient;
import com.jwebmp.core.base.angular.client.services.interfaces.INgRestClient;

import za.co.uweassist.web.dto.SaveResponseDTO;

@NgRestClient(
    url = "/rest/blocks/save",
    method = NgRestClient.HttpMethod.POST,
    responseType = SaveResponseDTO.class
)
public class BlockSaveRestClient implements INgRestClient<BlockSaveRestClient> {
}
