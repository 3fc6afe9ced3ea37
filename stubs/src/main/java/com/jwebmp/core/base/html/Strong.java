// Stand-in for JWebMP's Strong (not served here): a strong element with the given text.
package com.jwebmp.core.base.html;

public class Strong<J extends Strong<J>> extends HtmlElement<J>
{
	public Strong(String text)
	{
		super("strong");
		setText(text);
	}
}
