/*
 * Declares, through its annotation alone, an Angular service provider linking
 * MonitorsListDataService to MonitorDTO data under the names monitor and allMonitors, with
 * dataArray set so the data is a list.
 */
package za.co.seltavia.web.assist.providers.monitors;

import com.jwebmp.core.base.angular.client.annotations.angular.NgServiceProvider;
import com.jwebmp.core.base.angular.client.services.interfaces.INgServiceProvider;

import za.co.uweassist.web.dto.MonitorDTO;

@NgServiceProvider(variableName = "monitor",
		referenceName = "allMonitors",
		value = MonitorsListDataService.class, dataType = MonitorDTO.class, dataArray = true)
public class MonitorsListProvider
		implements INgServiceProvider<MonitorsListProvider>
{

}
