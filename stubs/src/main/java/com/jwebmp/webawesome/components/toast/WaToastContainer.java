// Stand-in for JWebMP WebAwesome's WaToastContainer (not served here): the wa-toast element that shows the toasts.
package com.jwebmp.webawesome.components.toast;

import com.jwebmp.webawesome.components.WaComponent;

public class WaToastContainer<J extends WaToastContainer<J>> extends WaComponent<J>
{
	public WaToastContainer()
	{
		super("wa-toast");
	}
}
