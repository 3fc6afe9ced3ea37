/*
 * Declares the provider variable "sessionReport", referenced as sessionReportProvider, fed by
 * SessionReportDTODataService and typed as SessionReportDTO. Singleton and deepMerge are both set.
 */
package za.co.seltavia.web.assist.providers;

import com.jwebmp.core.base.angular.client.annotations.angular.NgServiceProvider;
import com.jwebmp.core.base.angular.client.services.interfaces.INgServiceProvider;

import za.co.uweassist.web.dto.reports.SessionReportDTO;

@NgServiceProvider(variableName = "sessionReport", referenceName = "sessionReportProvider", value = SessionReportDTODataService.class, dataType = SessionReportDTO.class, singleton = true, deepMerge = true)
public class SessionReportDTOProvider implements INgServiceProvider<SessionReportDTOProvider>
{
}
