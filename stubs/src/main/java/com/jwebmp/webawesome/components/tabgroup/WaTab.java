// Stand-in for JWebMP WebAwesome's WaTab (not served here): a wa-tab element that shows the panel it names.
package com.jwebmp.webawesome.components.tabgroup;

import com.jwebmp.webawesome.components.WaComponent;

public class WaTab<J extends WaTab<J>> extends WaComponent<J>
{
	public WaTab()
	{
		super("wa-tab");
	}

	public J setPanel(String panel)
	{
		return addAttribute("panel", panel);
	}

	// Re-declared so that a raw receiver (new X()) keeps its own type along a call chain
	@Override
	public J setText(String text)
	{
		return super.setText(text);
	}

	@Override
	public J addStyle(String css)
	{
		return super.addStyle(css);
	}
}
