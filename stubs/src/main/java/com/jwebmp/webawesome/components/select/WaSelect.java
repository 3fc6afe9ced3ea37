// Stand-in for JWebMP WebAwesome's WaSelect (not served here): a wa-select element.
package com.jwebmp.webawesome.components.select;

import com.jwebmp.webawesome.components.WaComponent;

public class WaSelect<J extends WaSelect<J>> extends WaComponent<J>
{
	public WaSelect()
	{
		super("wa-select");
	}

	public J setLabel(String label)
	{
		return addAttribute("label", label);
	}

	public J setRequired(boolean required)
	{
		return flag("required", required);
	}

	public J setMultiple(boolean multiple)
	{
		return flag("multiple", multiple);
	}

	public J setClearable(boolean clearable)
	{
		return flag("with-clear", clearable);
	}

	public J setWithClear(boolean withClear)
	{
		return flag("with-clear", withClear);
	}

	public J setMaxOptionsVisible(int maxOptionsVisible)
	{
		return addAttribute("max-options-visible", String.valueOf(maxOptionsVisible));
	}

	/**
	 * Two-way binds the selected value to the given expression
	 */
	public J bind(String expression)
	{
		return addAttribute("[(ngModel)]", expression);
	}

	// Re-declared so that a raw receiver (new X()) keeps its own type along a call chain
	@Override
	public J addStyle(String name, String value)
	{
		return super.addStyle(name, value);
	}
}
