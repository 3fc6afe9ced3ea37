package za.co.seltavia.web.assist.pages.tables.instructions;

import com.jwebmp.core.base.angular.client.annotations.angular.NgDirective;
import com.jwebmp.core.base.angular.client.annotations.angular.NgValidator;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.services.interfaces.INgValidatorDirective;

/**
 * Directive for applying the unit weight / high limit validator to form groups.
 */
@NgValidator(PackInstructionFormUnitWeightNotGreaterThanHighLimitValidator.class)
@NgComponentReference(PackInstructionFormUnitWeightNotGreaterThanHighLimitValidator.class)
@NgDirective("[packInstructionUnitWeightValidator]")
public class PackInstructionFormUnitWeightNotGreaterThanHighLimitDirective
		implements INgValidatorDirective<PackInstructionFormUnitWeightNotGreaterThanHighLimitDirective> {
}
