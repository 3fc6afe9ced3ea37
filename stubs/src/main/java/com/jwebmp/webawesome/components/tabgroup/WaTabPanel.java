// Stand-in for JWebMP WebAwesome's WaTabPanel (not served here): a wa-tab-panel element, found by its name.
package com.jwebmp.webawesome.components.tabgroup;

import com.jwebmp.webawesome.components.WaComponent;

public class WaTabPanel<J extends WaTabPanel<J>> extends WaComponent<J>
{
	public WaTabPanel()
	{
		super("wa-tab-panel");
	}

	// Re-declared so that a raw receiver (new X()) keeps its own type along a call chain
	@Override
	public J setName(String name)
	{
		return super.setName(name);
	}

	@Override
	public J add(Object child)
	{
		return super.add(child);
	}

	@Override
	public J addAttribute(String name, String value)
	{
		return super.addAttribute(name, value);
	}

	@Override
	public J addStyle(String css)
	{
		return super.addStyle(css);
	}

	@Override
	public J addStyle(String name, String value)
	{
		return super.addStyle(name, value);
	}
}
