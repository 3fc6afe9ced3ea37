// Stand-in for JWebMP WebAwesome Pro's WaPageContentsAside (not served here): the aside slot of a wa-page (a side panel).
package com.jwebmp.webawesomepro.components.page;

import com.jwebmp.core.base.html.DivSimple;

public class WaPageContentsAside<J extends WaPageContentsAside<J>> extends DivSimple<J>
{
	public WaPageContentsAside()
	{
		addAttribute("slot", "aside");
	}

	// Re-declared so that a raw receiver (new X()) keeps its own type along a call chain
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
}
