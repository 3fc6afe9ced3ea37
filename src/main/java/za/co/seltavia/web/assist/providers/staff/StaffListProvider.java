/*
 * Declares a singleton client service provider, exposed as "staff", that holds an array of
 * StaffDTO records filled by StaffListService through the "staffList" reference.
 */
package za.co.seltavia.web.assist.providers.staff;

import com.jwebmp.core.base.angular.client.annotations.angular.NgServiceProvider;
import com.jwebmp.core.base.angular.client.services.interfaces.INgServiceProvider;

import za.co.uweassist.web.dto.StaffDTO;

@NgServiceProvider(variableName = "staff",
                  referenceName = "staffList",
                  value= StaffListService.class,
                  dataType = StaffDTO.class,
                  dataArray = true,
                  singleton = true)
public class StaffListProvider implements INgServiceProvider<StaffListProvider> {

}
