/*
 * Declares a client for the /rest/blocks endpoint entirely through its annotation. The class body
 * is empty.
 */
package za.co.seltavia.web.assist.services;

import com.jwebmp.core.base.angular.client.annotations.angular.NgRestClient;
import com.jwebmp.core.base.angular.client.services.interfaces.INgRestClient;

import za.co.uweassist.web.dto.BlockDTO;

/**
 * The reply is typed as an array of BlockDTO and fetchOnCreate is set. No HTTP method is named
 * here.
 */
@NgRestClient(
    url = "/rest/blocks",
    responseType = BlockDTO.class,
    responseArray = true,
    fetchOnCreate = true
)
public class BlockListRestClient implements INgRestClient<BlockListRestClient> {
}
