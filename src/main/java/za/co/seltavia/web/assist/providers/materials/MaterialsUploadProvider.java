/*
 * Declares, through its annotation alone, an Angular service provider linking
 * MaterialsUploadService to MaterialImagesUploadDTO data under the names materials and data.
 */
package za.co.seltavia.web.assist.providers.materials;

import com.jwebmp.core.base.angular.client.annotations.angular.NgServiceProvider;
import com.jwebmp.core.base.angular.client.services.interfaces.INgServiceProvider;

import za.co.uweassist.web.dto.MaterialImagesUploadDTO;

@NgServiceProvider(variableName = "materials",
		referenceName = "data",
		value = MaterialsUploadService.class, dataType = MaterialImagesUploadDTO.class)
public class MaterialsUploadProvider
		implements INgServiceProvider<MaterialsUploadProvider>
{

}
