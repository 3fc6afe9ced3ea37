// Stand-in for JWebMP WebAwesome Pro's WaPageContentsMain (not served here): the main content of a wa-page.
package com.jwebmp.webawesomepro.components.page;

import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.webawesome.components.PageSize;

public class WaPageContentsMain<J extends WaPageContentsMain<J>> extends DivSimple<J>
{
	public WaPageContentsMain()
	{
		setTag("main");
	}

	public J setPageSize(PageSize pageSize)
	{
		return addClass("wa-page-size-" + pageSize.name().toLowerCase());
	}
}
