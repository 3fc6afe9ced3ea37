// Stand-in for JWebMP WebAwesome's WaCheckbox (not served here): a wa-checkbox element.
package com.jwebmp.webawesome.components.checkbox;

import com.jwebmp.webawesome.components.WaComponent;

public class WaCheckbox<J extends WaCheckbox<J>> extends WaComponent<J>
{
	public WaCheckbox(String label)
	{
		super("wa-checkbox");
		setText(label);
	}

	/**
	 * Two-way binds the checked state to the given expression
	 */
	public J bind(String expression)
	{
		return addAttribute("[(ngModel)]", expression);
	}

	// Re-declared so that a raw receiver (new X()) keeps its own type along a call chain
	@Override
	public J setID(String id)
	{
		return super.setID(id);
	}

	@Override
	public J setName(String name)
	{
		return super.setName(name);
	}
}
