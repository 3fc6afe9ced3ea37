// Stand-in for JWebMP's NgLet (not served here): an ng-let element naming the value of an expression for the template.
package com.jwebmp.core.base.angular.components;

import com.jwebmp.core.base.html.HtmlElement;

public class NgLet<J extends NgLet<J>> extends HtmlElement<J>
{
	public NgLet(String name, String expression)
	{
		super("ng-let");
		addAttribute("name", name);
		addAttribute("value", expression);
	}
}
