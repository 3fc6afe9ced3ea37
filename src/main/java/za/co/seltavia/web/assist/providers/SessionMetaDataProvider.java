/*
 * Declares the provider variable "session", referenced as sessionMetaData, fed by
 * SessionMetaDataDataService and typed as PackingSessionMetaDataDTO. Singleton and deepMerge are
 * left unset.
 */
package za.co.seltavia.web.assist.providers;

import com.jwebmp.core.base.angular.client.annotations.angular.NgServiceProvider;
import com.jwebmp.core.base.angular.client.services.interfaces.INgServiceProvider;

import za.co.uweassist.web.dto.session.PackingSessionMetaDataDTO;

@NgServiceProvider(variableName = "session", referenceName = "sessionMetaData", value = SessionMetaDataDataService.class, dataType = PackingSessionMetaDataDTO.class)
public class SessionMetaDataProvider implements INgServiceProvider<SessionMetaDataProvider>
{

}
