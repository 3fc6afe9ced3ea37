/*
 * Declares a client service provider, exposed as "staffTimesheet" with reference "byId", that
 * holds a single StaffTimesheetDTO rather than an array, fetched through
 * StaffTimesheetByIdService.
 */
package za.co.seltavia.web.assist.providers.timesheets;

import com.jwebmp.core.base.angular.client.annotations.angular.NgServiceProvider;
import com.jwebmp.core.base.angular.client.services.interfaces.INgServiceProvider;

import za.co.uweassist.web.dto.StaffTimesheetDTO;

@NgServiceProvider(variableName = "staffTimesheet",
                   referenceName = "byId",
                   value = StaffTimesheetByIdService.class,
                   dataType = StaffTimesheetDTO.class,
                   dataArray = false)
public class StaffTimesheetByIdProvider implements INgServiceProvider<StaffTimesheetByIdProvider> {
}
