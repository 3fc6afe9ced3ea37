// Stand-in for JWebMP's NgIf (not served here): an ng-if element holding what shows while its condition holds.
package com.jwebmp.core.base.angular.components;

import com.jwebmp.core.base.html.HtmlElement;

public class NgIf<J extends NgIf<J>> extends HtmlElement<J>
{
	public NgIf(String condition)
	{
		super("ng-if");
		addAttribute("condition", condition);
	}
}
