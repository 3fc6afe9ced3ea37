// Stand-in for JWebMP's SmallText (not served here): a small element with the given text.
package com.jwebmp.core.base.html;

public class SmallText<J extends SmallText<J>> extends HtmlElement<J>
{
	public SmallText(String text)
	{
		super("small");
		setText(text);
	}
}
