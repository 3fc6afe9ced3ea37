// Stand-in for JWebMP's NgFor (not served here): an ng-for element repeating its children for each item of a collection.
package com.jwebmp.core.base.angular.components;

import com.jwebmp.core.base.html.HtmlElement;

public class NgFor<J extends NgFor<J>> extends HtmlElement<J>
{
	public NgFor(String item, String collection, String trackBy)
	{
		super("ng-for");
		addAttribute("item", item);
		addAttribute("of", collection);
		addAttribute("track", trackBy);
	}
}
