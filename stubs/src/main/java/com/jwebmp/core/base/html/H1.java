// Stand-in for JWebMP's H1 (not served here): an h1 heading.
package com.jwebmp.core.base.html;

public class H1<J extends H1<J>> extends HtmlElement<J>
{
	public H1()
	{
		super("h1");
	}
}
