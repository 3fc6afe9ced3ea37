// Stand-in for JWebMP's H5 (not served here): an h5 heading with the given text.
package com.jwebmp.core.base.html;

public class H5<J extends H5<J>> extends HtmlElement<J>
{
	public H5(String text)
	{
		super("h5");
		setText(text);
	}
}
