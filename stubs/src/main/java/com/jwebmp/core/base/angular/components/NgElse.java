// Stand-in for JWebMP's NgElse (not served here): an ng-else element holding what shows when the NgIf before it does not.
package com.jwebmp.core.base.angular.components;

import com.jwebmp.core.base.html.HtmlElement;

public class NgElse<J extends NgElse<J>> extends HtmlElement<J>
{
	public NgElse()
	{
		super("ng-else");
	}
}
