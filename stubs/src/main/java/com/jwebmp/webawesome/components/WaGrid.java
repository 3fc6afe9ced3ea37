// Stand-in for JWebMP WebAwesome's WaGrid (not served here): a div laid out by the wa-grid class.
package com.jwebmp.webawesome.components;

import com.jwebmp.core.base.html.DivSimple;

public class WaGrid<J extends WaGrid<J>> extends DivSimple<J>
{
	public WaGrid()
	{
		addClass("wa-grid");
	}

	public J setMinColumnSize(String size)
	{
		return addStyle("--min-column-size", size);
	}
}
