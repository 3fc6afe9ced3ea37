// Stand-in for JWebMP's H3 (not served here): an h3 heading.
package com.jwebmp.core.base.html;

public class H3<J extends H3<J>> extends HtmlElement<J>
{
	public H3()
	{
		super("h3");
	}

	public H3(String text)
	{
		this();
		setText(text);
	}
}
