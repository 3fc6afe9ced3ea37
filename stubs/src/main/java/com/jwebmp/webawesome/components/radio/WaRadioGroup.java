// Stand-in for JWebMP WebAwesome's WaRadioGroup (not served here): a wa-radio-group element.
package com.jwebmp.webawesome.components.radio;

import com.jwebmp.webawesome.components.Size;
import com.jwebmp.webawesome.components.WaComponent;

public class WaRadioGroup<J extends WaRadioGroup<J>> extends WaComponent<J>
{
	public WaRadioGroup()
	{
		super("wa-radio-group");
	}

	public J setLabel(String label)
	{
		return addAttribute("label", label);
	}

	public J setOrientation(String orientation)
	{
		return addAttribute("orientation", orientation);
	}

	public J setSize(Size size)
	{
		return option("size", size);
	}

	/**
	 * The value checked before any binding applies
	 */
	public J setInitialValue(String value)
	{
		return addAttribute("value", value);
	}

	/**
	 * Two-way binds the checked value to the given expression
	 */
	public J bind(String expression)
	{
		return addAttribute("[(ngModel)]", expression);
	}

	// Re-declared so that a raw receiver (new X()) keeps its own type along a call chain
	@Override
	public J setName(String name)
	{
		return super.setName(name);
	}
}
