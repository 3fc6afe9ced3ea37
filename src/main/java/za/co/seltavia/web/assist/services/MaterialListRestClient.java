/*
 * Declares, through its annotation alone, an Angular REST client for the material list.
 */
package za.co.seltavia.web.assist.services;

import com.jwebmp.core.base.angular.client.annotations.angular.NgRestClient;
import com.jwebmp.core.base.angular.client.services.interfaces.INgRestClient;

import za.co.uweassist.web.dto.MaterialDTO;

/**
 * responseArray marks the reply as an array of MaterialDTO; fetchOnCreate is set on this client
 * and on none of the other clients here.
 */
@NgRestClient(responseArray = true, responseType = MaterialDTO.class,url = "/rest/materials", fetchOnCreate = true)
public class MaterialListRestClient implements INgRestClient<MaterialListRestClient>
{
}
