/*
 * Declares, through its annotation alone, an Angular REST client that posts to
 * /rest/materials-with-image.
 */
package za.co.seltavia.web.assist.services;

import com.jwebmp.core.base.angular.client.annotations.angular.NgRestClient;
import com.jwebmp.core.base.angular.client.services.interfaces.INgRestClient;

import za.co.uweassist.web.dto.SaveResponseDTO;

/**
 * POST with a single SaveResponseDTO reply; the class adds no members of its own.
 */
@NgRestClient(responseType = SaveResponseDTO.class, url = "/rest/materials-with-image", method = NgRestClient.HttpMethod.POST)
public class MaterialUploadRestClient implements INgRestClient<MaterialUploadRestClient>
{
}
