// Stand-in for JWebMP's Style (not served here): a style element whose text is CSS, written unescaped.
package com.jwebmp.core.base.html;

public class Style<J extends Style<J>> extends HtmlElement<J>
{
	public Style()
	{
		super("style");
	}

	@Override
	public String toHtml()
	{
		return "<style>" + (getText() == null ? "" : getText()) + "</style>";
	}
}
