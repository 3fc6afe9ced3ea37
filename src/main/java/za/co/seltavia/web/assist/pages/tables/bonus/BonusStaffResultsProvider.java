/*
 * Declares the Angular provider exposing staffResults, an array of StaffResultsDTO held in
 * variable result, fed by BonusStaffResultsService.
 */
package za.co.seltavia.web.assist.pages.tables.bonus;

import com.jwebmp.core.base.angular.client.annotations.angular.NgServiceProvider;
import com.jwebmp.core.base.angular.client.services.interfaces.INgServiceProvider;

import za.co.uweassist.web.dto.StaffResultsDTO;

@NgServiceProvider(variableName = "result", value = BonusStaffResultsService.class, referenceName = "staffResults", dataArray = true, dataType = StaffResultsDTO.class)
public class BonusStaffResultsProvider
		implements INgServiceProvider<BonusStaffResultsProvider>
{
}
