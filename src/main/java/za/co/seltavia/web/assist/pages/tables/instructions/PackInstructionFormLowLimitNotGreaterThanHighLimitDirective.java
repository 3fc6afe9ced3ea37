package za.co.seltavia.web.assist.pages.tables.instructions;

import com.jwebmp.core.base.angular.client.annotations.angular.NgDirective;
import com.jwebmp.core.base.angular.client.annotations.angular.NgValidator;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.services.interfaces.INgValidatorDirective;

/**
 * Directive for applying the low limit / high limit validator to form groups.
 */
@NgValidator(PackInstructionFormLowLimitNotGreaterThanHighLimitValidator.class)
@NgComponentReference(PackInstructionFormLowLimitNotGreaterThanHighLimitValidator.class)
@NgDirective("[packInstructionLowLimitValidator]")
public class PackInstructionFormLowLimitNotGreaterThanHighLimitDirective
		implements INgValidatorDirective<PackInstructionFormLowLimitNotGreaterThanHighLimitDirective> {
}
