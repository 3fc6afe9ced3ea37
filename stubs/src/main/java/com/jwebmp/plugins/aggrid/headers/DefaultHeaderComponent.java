// Stand-in for JWebMP's DefaultHeaderComponent (not served here): a grid column header component, a div that builds its content in init().
package com.jwebmp.plugins.aggrid.headers;

import com.jwebmp.core.base.html.DivSimple;

import java.util.ArrayList;
import java.util.List;

public class DefaultHeaderComponent<J extends DefaultHeaderComponent<J>> extends DivSimple<J>
{
	/**
	 * The component's own css rules; a new list that callers may add to
	 */
	public List<String> styles()
	{
		return new ArrayList<>();
	}
}
