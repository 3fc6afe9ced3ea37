// Stand-in for JWebMP's Image (not served here): an img element showing the given source.
package com.jwebmp.core.base.html;

public class Image<J extends Image<J>> extends HtmlElement<J>
{
	public Image(String src)
	{
		super("img");
		addAttribute("src", src);
	}
}
