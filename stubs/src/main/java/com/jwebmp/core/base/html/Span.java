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

	// Declared again here so that chains on a raw Span keep the type Span
	@Override
	public J addAttribute(String name, String value)
	{
		return super.addAttribute(name, value);
	}

	@Override
	public J addStyle(String name, String value)
	{
		return super.addStyle(name, value);
	}
}
