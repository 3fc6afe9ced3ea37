// Stand-in for JWebMP WebAwesome's WaCluster (not served here): a div laid out by the wa-cluster class (a wrapping row).
package com.jwebmp.webawesome.components;

import com.jwebmp.core.base.html.DivSimple;

public class WaCluster<J extends WaCluster<J>> extends DivSimple<J>
{
	public WaCluster()
	{
		addClass("wa-cluster");
	}

	/**
	 * Spreads the children to both ends (the wa-split layout)
	 */
	public J setSplit()
	{
		return addClass("wa-split");
	}

	// Re-declared so that a raw receiver (new X()) keeps its own type along a call chain
	@Override
	public J addClass(String className)
	{
		return super.addClass(className);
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
}
