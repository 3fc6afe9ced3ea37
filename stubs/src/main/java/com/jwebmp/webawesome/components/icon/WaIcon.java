// Stand-in for JWebMP WebAwesome's WaIcon (not served here): a wa-icon element, named by its name attribute.
package com.jwebmp.webawesome.components.icon;

import com.jwebmp.webawesome.components.WaComponent;

public class WaIcon<J extends WaIcon<J>> extends WaComponent<J>
{
	public WaIcon()
	{
		super("wa-icon");
	}

	public WaIcon(String name)
	{
		this();
		setName(name);
	}

	public J setVariant(IconVariant variant)
	{
		return option("variant", variant);
	}

	// Re-declared so that a raw receiver (new X()) keeps its own type along a call chain
	@Override
	public J setName(String name)
	{
		return super.setName(name);
	}
}
