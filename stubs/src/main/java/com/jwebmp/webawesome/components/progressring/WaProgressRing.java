// Stand-in for JWebMP WebAwesome's WaProgressRing (not served here): a wa-progress-ring element.
package com.jwebmp.webawesome.components.progressring;

import com.jwebmp.webawesome.components.WaComponent;

public class WaProgressRing<J extends WaProgressRing<J>> extends WaComponent<J>
{
	public WaProgressRing()
	{
		super("wa-progress-ring");
	}

	public J setLabel(String label)
	{
		return addAttribute("label", label);
	}
}
