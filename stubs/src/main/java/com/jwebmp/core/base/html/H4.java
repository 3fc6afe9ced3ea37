// Stand-in for JWebMP's H4 (not served here): an h4 heading with the given text.
package com.jwebmp.core.base.html;

public class H4<J extends H4<J>> extends HtmlElement<J>
{
	public H4(String text)
	{
		super("h4");
		setText(text);
	}
}
