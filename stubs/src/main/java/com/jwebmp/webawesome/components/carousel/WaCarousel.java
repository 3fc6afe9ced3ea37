// Stand-in for JWebMP WebAwesome's WaCarousel (not served here): a wa-carousel element.
package com.jwebmp.webawesome.components.carousel;

import com.jwebmp.webawesome.components.WaComponent;

public class WaCarousel<J extends WaCarousel<J>> extends WaComponent<J>
{
	public WaCarousel()
	{
		super("wa-carousel");
	}
}
