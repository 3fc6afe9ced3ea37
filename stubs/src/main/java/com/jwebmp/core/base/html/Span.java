// Stand-in for JWebMP's Span (not served here): a span element.
package com.jwebmp.core.base.html;

public class Span<C, A, J extends Span<C, A, J>> extends HtmlElement<J>
{
	public Span()
	{
		super("span");
	}

	public Span(String text)
	{
		this();
		setText(text);
	}
}
