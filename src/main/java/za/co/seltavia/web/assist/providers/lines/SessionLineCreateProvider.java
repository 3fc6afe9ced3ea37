/*
 * Declares, through its annotation alone, an Angular service provider linking
 * SessionLineCreateService to PackingSessionLineDTO data under the names line and data.
 */
package za.co.seltavia.web.assist.providers.lines;

import com.jwebmp.core.base.angular.client.annotations.angular.NgServiceProvider;
import com.jwebmp.core.base.angular.client.services.interfaces.INgServiceProvider;

import za.co.uweassist.web.dto.session.PackingSessionLineDTO;

@NgServiceProvider(variableName = "line",
		referenceName = "data",
		value = SessionLineCreateService.class, dataType = PackingSessionLineDTO.class)
public class SessionLineCreateProvider
		implements INgServiceProvider<SessionLineCreateProvider>
{

}
