// Stand-in for JWebMP's InputSearchType (not served here): an input element of type search.
package com.jwebmp.core.base.html.inputs;

import com.jwebmp.core.base.html.HtmlElement;

public class InputSearchType<J extends InputSearchType<J>> extends HtmlElement<J>
{
	public InputSearchType()
	{
		super("input");
		addAttribute("type", "search");
	}
}
