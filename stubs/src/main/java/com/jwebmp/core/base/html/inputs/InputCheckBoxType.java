// Stand-in for JWebMP's InputCheckBoxType (not served here): an input element of type checkbox.
package com.jwebmp.core.base.html.inputs;

import com.jwebmp.core.base.html.HtmlElement;

public class InputCheckBoxType<J extends InputCheckBoxType<J>> extends HtmlElement<J>
{
	public InputCheckBoxType()
	{
		super("input");
		addAttribute("type", "checkbox");
	}
}
