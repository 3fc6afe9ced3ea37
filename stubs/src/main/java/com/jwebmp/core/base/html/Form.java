// Stand-in for JWebMP's Form (not served here): a form element.
package com.jwebmp.core.base.html;

public class Form<J extends Form<J>> extends HtmlElement<J>
{
	public Form()
	{
		super("form");
	}
}
