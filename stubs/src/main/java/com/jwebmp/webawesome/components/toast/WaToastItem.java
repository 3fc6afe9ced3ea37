// Stand-in for JWebMP WebAwesome's WaToastItem (not served here): one toast in the wa-toast element.
package com.jwebmp.webawesome.components.toast;

import com.jwebmp.webawesome.components.WaComponent;

public class WaToastItem<J extends WaToastItem<J>> extends WaComponent<J>
{
	public WaToastItem()
	{
		super("wa-toast-item");
	}
}
