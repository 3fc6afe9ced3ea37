// Stand-in for JWebMP's RouterOutlet (not served here): a router-outlet element, where the routed page is placed.
package com.jwebmp.core.base.angular.services;

import com.jwebmp.core.base.html.HtmlElement;

public class RouterOutlet<J extends RouterOutlet<J>> extends HtmlElement<J>
{
	public RouterOutlet()
	{
		super("router-outlet");
	}
}
