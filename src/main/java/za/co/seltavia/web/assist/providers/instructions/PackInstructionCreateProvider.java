/*
 * Declares, through its annotation alone, an Angular service provider that ties
 * PackInstructionCreateService to PackInstructionDTO data under the names packInstruction and
 * packInstructions; the class body is empty.
 */
package za.co.seltavia.web.assist.providers.instructions;

import com.jwebmp.core.base.angular.client.annotations.angular.NgServiceProvider;
import com.jwebmp.core.base.angular.client.services.interfaces.INgServiceProvider;

import za.co.uweassist.web.dto.PackInstructionDTO;

@NgServiceProvider(variableName = "packInstruction",
        referenceName = "packInstructions",
        value = PackInstructionCreateService.class, dataType = PackInstructionDTO.class)
public class PackInstructionCreateProvider implements INgServiceProvider<PackInstructionCreateProvider>
{
}
