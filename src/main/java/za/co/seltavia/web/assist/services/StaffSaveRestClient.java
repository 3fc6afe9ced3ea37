/*
 * Declares a REST client that posts to /rest/staff/save and reads back a SaveResponseDTO.
 */
package za.co.seltavia.web.assist.services;

import com.jwebmp.core.base.angular.client.annotations.angular.NgRestClient;
import com.jwebmp.core.base.angular.client.services.interfaces.INgRestClient;

import za.co.uweassist.web.dto.SaveResponseDTO;

/**
 * POST is set explicitly here, and the reply is a single object rather than an array.
 */
@NgRestClient(url = "/rest/staff/save",
        method = NgRestClient.HttpMethod.POST,
        responseType = SaveResponseDTO.class)
public class StaffSaveRestClient
        implements INgRestClient<StaffSaveRestClient>
{
}
