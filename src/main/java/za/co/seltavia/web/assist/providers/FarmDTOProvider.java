/*
 * Declares the client provider variable "farm", referenced as farmProvider, fed by
 * FarmDTODataService, typed as FarmDTO, with singleton and deepMerge both set.
 */
package za.co.seltavia.web.assist.providers;

import com.jwebmp.core.base.angular.client.annotations.angular.NgServiceProvider;
import com.jwebmp.core.base.angular.client.services.interfaces.INgServiceProvider;

import za.co.uweassist.web.dto.FarmDTO;

@NgServiceProvider(variableName = "farm", referenceName = "farmProvider", value = FarmDTODataService.class, dataType = FarmDTO.class, singleton = true, deepMerge = true)
public class FarmDTOProvider implements INgServiceProvider<FarmDTOProvider>
{

}
