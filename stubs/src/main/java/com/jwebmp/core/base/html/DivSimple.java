// Stand-in for JWebMP's DivSimple (not served here): a div element.
package com.jwebmp.core.base.html;

public class DivSimple<J extends DivSimple<J>> extends HtmlElement<J>
{
	public DivSimple()
	{
		super("div");
	}

	// Declared again here so that chains on a raw DivSimple keep the type DivSimple
	@Override
	public J addAttribute(String name, String value)
	{
		return super.addAttribute(name, value);
	}

	@Override
	public J setTag(String tag)
	{
		return super.setTag(tag);
	}
}
