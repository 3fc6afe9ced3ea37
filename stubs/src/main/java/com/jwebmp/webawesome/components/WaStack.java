// Stand-in for JWebMP WebAwesome's WaStack (not served here): a div laid out by the wa-stack class (a column).
package com.jwebmp.webawesome.components;

import com.jwebmp.core.base.html.DivSimple;

public class WaStack<J extends WaStack<J>> extends DivSimple<J>
{
	public WaStack()
	{
		addClass("wa-stack");
	}

	// Re-declared so that a raw receiver (new X()) keeps its own type along a call chain
	@Override
	public J addClass(String className)
	{
		return super.addClass(className);
	}
}
