/*
 * Declares the provider variable "packingSessions", fed by SessionsListDataService, holding
 * PackingSessionMetaDataDTO values as an array because dataArray is set.
 */
package za.co.seltavia.web.assist.providers;

import com.jwebmp.core.base.angular.client.annotations.angular.NgServiceProvider;
import com.jwebmp.core.base.angular.client.services.interfaces.INgServiceProvider;

import za.co.uweassist.web.dto.session.PackingSessionMetaDataDTO;

@NgServiceProvider(variableName = "packingSessions", referenceName = "packingSessions", value = SessionsListDataService.class, dataType = PackingSessionMetaDataDTO.class, dataArray = true)
public class SessionsListProvider implements INgServiceProvider<SessionsListProvider>
{
}
