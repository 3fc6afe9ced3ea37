/*
 * Supplies the body of a form-group validator. The interface's default fields come first, then
 * script that reads the group's lowLimit and highLimit controls and returns { lowLimitTooHigh:
 * true } or null.
 */
package za.co.seltavia.web.assist.pages.tables.instructions;

import com.jwebmp.core.base.angular.client.services.interfaces.INgFormGroupValidatorFunction;

/**
 * Validator function for ensuring low limit is less than high limit.
 */
public class PackInstructionFormLowLimitNotGreaterThanHighLimitValidator
		implements INgFormGroupValidatorFunction<PackInstructionFormLowLimitNotGreaterThanHighLimitValidator> {
	@Override
	public StringBuilder renderFields() {
		StringBuilder sb = INgFormGroupValidatorFunction.super.renderFields();
		// Both controls must exist and both values must be non-zero before they are compared, and
		// >= also rejects equal values: 10 and 8 fail, 8 and 8 fail, 0 and 8 pass. Because '' == 0
		// in JavaScript, an empty field skips the check as well.
		sb.append("    const lowLimit = control.get('lowLimit');\n")
		  .append("    const highLimit = control.get('highLimit');\n")
		  .append("\n")
		  .append("if(lowLimit && highLimit)\n")
		  .append("{\n")
		  .append("    if(lowLimit.value != 0 && highLimit.value != 0)\n")
		  .append("    if(lowLimit.value >= highLimit.value)\n")
		  .append("    {\n")
		  .append("      //  alert('invalid - ' + lowLimit.value + ' / ' + highLimit.value);\n")
		  .append("\n")
		  .append("        return { lowLimitTooHigh: true };\n")
		  .append("    }\n")
		  .append("}\n")
		  .append("    return null;");
		
		return sb;
	}
}
