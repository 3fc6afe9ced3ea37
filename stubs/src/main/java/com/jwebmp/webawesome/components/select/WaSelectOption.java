// Stand-in for JWebMP WebAwesome's WaSelectOption (not served here): a wa-option element of a wa-select.
package com.jwebmp.webawesome.components.select;

import com.jwebmp.webawesome.components.WaComponent;

public class WaSelectOption<J extends WaSelectOption<J>> extends WaComponent<J>
{
	public WaSelectOption()
	{
		super("wa-option");
	}

	public J setValue(String value)
	{
		return addAttribute("value", value == null ? "" : value);
	}
}
