/*
 * Declares a REST client for /rest/staff whose response is an array of StaffDTO.
 */
package za.co.seltavia.web.assist.services;

import com.jwebmp.core.base.angular.client.annotations.angular.NgRestClient;
import com.jwebmp.core.base.angular.client.services.interfaces.INgRestClient;

import za.co.uweassist.web.dto.StaffDTO;

/**
 * responseArray marks the body as a list rather than a single StaffDTO.
 */
@NgRestClient(url = "/rest/staff",
        responseArray = true,
        responseType = StaffDTO.class)
public class StaffListRestClient implements INgRestClient<StaffListRestClient>
{
}
