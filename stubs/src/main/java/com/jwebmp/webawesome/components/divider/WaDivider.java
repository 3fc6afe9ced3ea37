// Stand-in for JWebMP WebAwesome's WaDivider (not served here): a wa-divider element.
package com.jwebmp.webawesome.components.divider;

import com.jwebmp.webawesome.components.WaComponent;

public class WaDivider<J extends WaDivider<J>> extends WaComponent<J>
{
	public WaDivider()
	{
		super("wa-divider");
	}
}
