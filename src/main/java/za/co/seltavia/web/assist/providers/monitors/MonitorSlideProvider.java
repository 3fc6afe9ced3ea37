/*
 * Declares, through its annotation alone, an Angular service provider linking MonitorSlideService
 * to DashboardConfigDTO data under the names monitorslide and data.
 */
package za.co.seltavia.web.assist.providers.monitors;

import com.jwebmp.core.base.angular.client.annotations.angular.NgServiceProvider;
import com.jwebmp.core.base.angular.client.services.interfaces.INgServiceProvider;

import za.co.uweassist.web.dto.DashboardConfigDTO;

@NgServiceProvider(variableName = "monitorslide",
		referenceName = "data",
		value = MonitorSlideService.class,
dataType = DashboardConfigDTO.class)
public class MonitorSlideProvider
		implements INgServiceProvider<MonitorSlideProvider>
{

}
