/*
 * Registers a client-side provider, entirely through its annotation, that exposes the data of
 * BonusWhatIfResultsService as an array of StaffResultsDTO under the variable name result and
 * reference name staffResults; the class body is empty.
 */
package za.co.seltavia.web.assist.pages.tables.bonus;

import com.jwebmp.core.base.angular.client.annotations.angular.NgServiceProvider;
import com.jwebmp.core.base.angular.client.services.interfaces.INgServiceProvider;

import za.co.uweassist.web.dto.StaffResultsDTO;

@NgServiceProvider(variableName = "result",
                   referenceName = "staffResults",
                   value = BonusWhatIfResultsService.class,
                   dataType = StaffResultsDTO.class,
                   dataArray = true)
public class BonusWhatIfStaffResultsProvider
		implements INgServiceProvider<BonusWhatIfStaffResultsProvider> {
}
