// Stand-in for JWebMP WebAwesome's WaFlank (not served here): a div laid out by the wa-flank class (one side fixed, the other filling).
package com.jwebmp.webawesome.components;

import com.jwebmp.core.base.html.DivSimple;

public class WaFlank<J extends WaFlank<J>> extends DivSimple<J>
{
	public WaFlank()
	{
		addClass("wa-flank");
	}
}
