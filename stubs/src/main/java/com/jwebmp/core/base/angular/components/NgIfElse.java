// Stand-in for JWebMP's NgIfElse (not served here): an ng-if element with its children, followed by an ng-else holding the other component.
package com.jwebmp.core.base.angular.components;

import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.core.base.html.HtmlElement;

public class NgIfElse<J extends NgIfElse<J>> extends HtmlElement<J>
{
	private final DivSimple<?> elseComponent;

	public NgIfElse(String condition, DivSimple<?> elseComponent)
	{
		super("ng-if");
		addAttribute("condition", condition);
		this.elseComponent = elseComponent;
	}

	@Override
	public String toHtml()
	{
		return super.toHtml() + new NgElse<>().add(elseComponent).toHtml();
	}
}
