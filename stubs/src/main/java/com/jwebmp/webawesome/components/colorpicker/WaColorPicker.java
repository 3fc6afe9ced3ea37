// Stand-in for JWebMP WebAwesome's WaColorPicker (not served here): a wa-color-picker element.
package com.jwebmp.webawesome.components.colorpicker;

import com.jwebmp.webawesome.components.WaComponent;

public class WaColorPicker<J extends WaColorPicker<J>> extends WaComponent<J>
{
	public WaColorPicker()
	{
		super("wa-color-picker");
	}

	public J setLabel(String label)
	{
		return addAttribute("label", label);
	}

	/**
	 * Two-way binds the value to the given expression
	 */
	public J bind(String expression)
	{
		return addAttribute("[(ngModel)]", expression);
	}
}
