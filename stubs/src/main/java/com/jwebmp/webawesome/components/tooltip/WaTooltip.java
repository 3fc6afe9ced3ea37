// Stand-in for JWebMP WebAwesome's WaTooltip (not served here): a wa-tooltip element.
package com.jwebmp.webawesome.components.tooltip;

import com.jwebmp.webawesome.components.WaComponent;

public class WaTooltip<J extends WaTooltip<J>> extends WaComponent<J>
{
	public WaTooltip()
	{
		super("wa-tooltip");
	}
}
