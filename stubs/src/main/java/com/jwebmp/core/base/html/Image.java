// Stand-in for JWebMP's Image (not served here): an img element showing the given source.
package com.jwebmp.core.base.html;

public class Image<J extends Image<J>> extends HtmlElement<J>
{
	public Image(String src)
	{
		super("img");
		addAttribute("src", src);
	}

	/**
	 * img is a void element: no end tag
	 */
	@Override
	public String toHtml()
	{
		String html = super.toHtml();
		return html.substring(0, html.length() - "</img>".length());
	}
}
