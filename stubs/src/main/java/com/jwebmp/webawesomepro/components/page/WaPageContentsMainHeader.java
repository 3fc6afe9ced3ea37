// Stand-in for JWebMP WebAwesome Pro's WaPageContentsMainHeader (not served here): the main-header slot of a wa-page.
package com.jwebmp.webawesomepro.components.page;

import com.jwebmp.core.base.html.DivSimple;

public class WaPageContentsMainHeader<J extends WaPageContentsMainHeader<J>> extends DivSimple<J>
{
	public WaPageContentsMainHeader()
	{
		addAttribute("slot", "main-header");
	}
}
