/*
 * Declares the provider variable "packingSession", referenced as sessionProvider, fed by
 * PackingSessionDTODataService and typed as PackingSessionDTO. Both singleton and deepMerge are
 * enabled.
 */
package za.co.seltavia.web.assist.providers;

import com.jwebmp.core.base.angular.client.annotations.angular.NgServiceProvider;
import com.jwebmp.core.base.angular.client.services.interfaces.INgServiceProvider;

import za.co.uweassist.web.dto.session.PackingSessionDTO;

@NgServiceProvider(variableName = "packingSession", referenceName = "sessionProvider", value = PackingSessionDTODataService.class, dataType = PackingSessionDTO.class, singleton = true, deepMerge = true)
public class PackingSessionDTOProvider implements INgServiceProvider<PackingSessionDTOProvider>
{
}
