// Stand-in for JWebMP WebAwesome's WaTextArea (not served here): a wa-textarea element.
package com.jwebmp.webawesome.components.textarea;

import com.jwebmp.webawesome.components.WaComponent;

public class WaTextArea<J extends WaTextArea<J>> extends WaComponent<J>
{
	public WaTextArea()
	{
		super("wa-textarea");
	}

	public J setLabel(String label)
	{
		return addAttribute("label", label);
	}
}
