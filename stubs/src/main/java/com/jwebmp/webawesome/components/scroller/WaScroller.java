// Stand-in for JWebMP WebAwesome's WaScroller (not served here): a wa-scroller element.
package com.jwebmp.webawesome.components.scroller;

import com.jwebmp.webawesome.components.WaComponent;

public class WaScroller<J extends WaScroller<J>> extends WaComponent<J>
{
	public WaScroller()
	{
		super("wa-scroller");
	}

	public J setHeight(String height)
	{
		return addStyle("height", height);
	}
}
