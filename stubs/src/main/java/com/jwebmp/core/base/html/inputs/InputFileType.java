// Stand-in for JWebMP's InputFileType (not served here): an input element of type file.
package com.jwebmp.core.base.html.inputs;

import com.jwebmp.core.base.html.HtmlElement;

public class InputFileType<J extends InputFileType<J>> extends HtmlElement<J>
{
	public InputFileType()
	{
		super("input");
		addAttribute("type", "file");
	}

	// Declared again here so that chains on a raw InputFileType keep the type InputFileType
	@Override
	public J addAttribute(String name, String value)
	{
		return super.addAttribute(name, value);
	}
}
