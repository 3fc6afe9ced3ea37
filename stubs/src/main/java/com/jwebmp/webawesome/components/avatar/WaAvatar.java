// Stand-in for JWebMP WebAwesome's WaAvatar (not served here): a wa-avatar element.
package com.jwebmp.webawesome.components.avatar;

import com.jwebmp.webawesome.components.WaComponent;
import com.jwebmp.webawesome.components.Shapes;

public class WaAvatar<J extends WaAvatar<J>> extends WaComponent<J>
{
	public WaAvatar()
	{
		super("wa-avatar");
	}

	public J setImage(String image)
	{
		return addAttribute("image", image);
	}

	public J setShape(Shapes shape)
	{
		return option("shape", shape);
	}

	// Re-declared so that a raw receiver (new X()) keeps its own type along a call chain
	@Override
	public J add(Object child)
	{
		return super.add(child);
	}
}
