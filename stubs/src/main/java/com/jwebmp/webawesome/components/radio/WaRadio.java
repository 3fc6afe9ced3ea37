// Stand-in for JWebMP WebAwesome's WaRadio (not served here): a wa-radio element with its value and label.
package com.jwebmp.webawesome.components.radio;

import com.jwebmp.webawesome.components.WaComponent;

public class WaRadio<J extends WaRadio<J>> extends WaComponent<J>
{
	public WaRadio(String value, String label)
	{
		super("wa-radio");
		addAttribute("value", value);
		setText(label);
	}

	public J setAppearance(String appearance)
	{
		return addAttribute("appearance", appearance);
	}
}
