/*
 * Declares a client service provider, exposed as "staff" with reference "data", that carries a
 * single StaffImportDTO and is backed by StaffUploadService.
 */
package za.co.seltavia.web.assist.providers.staff;

import com.jwebmp.core.base.angular.client.annotations.angular.NgServiceProvider;
import com.jwebmp.core.base.angular.client.services.interfaces.INgServiceProvider;

import za.co.uweassist.web.dto.StaffImportDTO;

@NgServiceProvider(variableName = "staff",
                   referenceName = "data",
                   value = StaffUploadService.class,
                   dataType = StaffImportDTO.class)
public class StaffUploadProvider implements INgServiceProvider<StaffUploadProvider>
{

}
