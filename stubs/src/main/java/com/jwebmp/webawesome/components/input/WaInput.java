// Stand-in for JWebMP WebAwesome's WaInput (not served here): a wa-input element.
package com.jwebmp.webawesome.components.input;

import com.jwebmp.webawesome.components.WaComponent;

public class WaInput<J extends WaInput<J>> extends WaComponent<J>
{
	public WaInput()
	{
		super("wa-input");
	}

	public WaInput(String label)
	{
		this();
		setLabel(label);
	}

	public WaInput(String label, String type)
	{
		this(label);
		setType(type);
	}

	public J setLabel(String label)
	{
		return addAttribute("label", label);
	}

	public J setType(String type)
	{
		return addAttribute("type", type);
	}

	public J setPlaceholder(String placeholder)
	{
		return addAttribute("placeholder", placeholder);
	}

	public J setHint(String hint)
	{
		return addAttribute("hint", hint);
	}

	public J setValue(String value)
	{
		return addAttribute("value", value);
	}

	public J setRequired(boolean required)
	{
		return flag("required", required);
	}

	public J setClearable(boolean clearable)
	{
		return flag("with-clear", clearable);
	}

	public J setPill(boolean pill)
	{
		return flag("pill", pill);
	}

	/**
	 * Two-way binds the value to the given expression
	 */
	public J bind(String expression)
	{
		return addAttribute("[(ngModel)]", expression);
	}

	// Re-declared so that a raw receiver (new X()) keeps its own type along a call chain
	@Override
	public J addStyle(String name, String value)
	{
		return super.addStyle(name, value);
	}

	@Override
	public J setName(String name)
	{
		return super.setName(name);
	}

	@Override
	public J setID(String id)
	{
		return super.setID(id);
	}
}
