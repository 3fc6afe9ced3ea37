// Stand-in for JWebMP's DivSimple (not served here): a div element.
package com.jwebmp.core.base.html;

public class DivSimple<J extends DivSimple<J>> extends HtmlElement<J>
{
	public DivSimple()
	{
		super("div");
	}
}
