// Stand-in for JWebMP WebAwesome's WaCarouselItem (not served here): a wa-carousel-item element.
package com.jwebmp.webawesome.components.carousel;

import com.jwebmp.webawesome.components.WaComponent;

public class WaCarouselItem<J extends WaCarouselItem<J>> extends WaComponent<J>
{
	public WaCarouselItem()
	{
		super("wa-carousel-item");
	}
}
