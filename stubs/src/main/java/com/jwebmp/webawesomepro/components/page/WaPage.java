// Stand-in for JWebMP WebAwesome Pro's WaPage (not served here): a wa-page element with header, main header, main and aside parts.
package com.jwebmp.webawesomepro.components.page;

import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.webawesome.components.WaComponent;

public class WaPage<J extends WaPage<J>> extends WaComponent<J>
{
	private final DivSimple<?> header = new DivSimple<>();
	private final WaPageContentsMainHeader<?> mainHeader = new WaPageContentsMainHeader<>();
	private final WaPageContentsMain<?> main = new WaPageContentsMain<>();

	public WaPage()
	{
		super("wa-page");
		slot("header", header);
		add(mainHeader);
		add(main);
	}

	public DivSimple<?> getHeader()
	{
		return header;
	}

	public WaPageContentsMainHeader<?> getMainHeader()
	{
		return mainHeader;
	}

	public WaPageContentsMain<?> getMain()
	{
		return main;
	}

	public J setAside(WaPageContentsAside<?> aside)
	{
		return add(aside);
	}
}
