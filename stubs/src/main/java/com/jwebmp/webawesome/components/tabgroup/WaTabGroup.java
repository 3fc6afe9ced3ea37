// Stand-in for JWebMP WebAwesome's WaTabGroup (not served here): a wa-tab-group element holding tabs and their panels.
package com.jwebmp.webawesome.components.tabgroup;

import com.jwebmp.webawesome.components.WaComponent;

public class WaTabGroup<J extends WaTabGroup<J>> extends WaComponent<J>
{
	public WaTabGroup()
	{
		super("wa-tab-group");
	}

	/**
	 * Adds a tab with its panel; an active one is shown first
	 */
	public J addTab(WaTab<?> tab, WaTabPanel<?> panel, boolean active)
	{
		add(tab);
		if (active)
		{
			setActive(tab.getAttributes().get("panel"));
		}
		return add(panel);
	}

	/**
	 * Names the panel that is shown
	 */
	public J setActive(String panel)
	{
		return addAttribute("active", panel);
	}

	/**
	 * Binds the shown panel's name to the given expression
	 */
	public J bindActive(String expression)
	{
		return addAttribute("[active]", expression);
	}

	public J setPlacement(TabPlacement placement)
	{
		return option("placement", placement);
	}

	// Re-declared so that a raw receiver (new X()) keeps its own type along a call chain
	@Override
	public J addStyle(String name, String value)
	{
		return super.addStyle(name, value);
	}

	@Override
	public J setName(String name)
	{
		return super.setName(name);
	}
}
