/*
 * Emits a form-group validator body that compares the unitWeight control with highLimit. It
 * returns { unitWeightTooHigh: true } when the weight reaches or passes the limit, otherwise null.
 */
package za.co.seltavia.web.assist.pages.tables.instructions;

import com.jwebmp.core.base.angular.client.services.interfaces.INgFormGroupValidatorFunction;

/**
 * Validator function for ensuring unitWeight is less than high limit.
 */
public class PackInstructionFormUnitWeightNotGreaterThanHighLimitValidator
		implements INgFormGroupValidatorFunction<PackInstructionFormUnitWeightNotGreaterThanHighLimitValidator> {
	@Override
	public StringBuilder renderFields() {
		StringBuilder sb = INgFormGroupValidatorFunction.super.renderFields();
		// The unit weight is held in a variable named lowLimit. A missing control or a zero value
		// on either side skips the test, so unitWeight 12 with highLimit 12 fails, while 12 with
		// highLimit 0 passes.
		sb.append("const lowLimit = control.get('unitWeight');\n")
		  .append("const highLimit = control.get('highLimit');\n")
		  .append("\n")
		  .append("if(lowLimit && highLimit)\n")
		  .append("{\n")
		  .append("    if(lowLimit.value != 0 && highLimit.value != 0)\n")
		  .append("    if(lowLimit.value >= highLimit.value)\n")
		  .append("    {\n")
		  .append("        return { unitWeightTooHigh: true };\n")
		  .append("    }\n")
		  .append("}\n")
		  .append("return null;");
		
		return sb;
	}
}
