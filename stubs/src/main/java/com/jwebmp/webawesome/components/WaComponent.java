// Stand-in base for JWebMP WebAwesome's components (not served here): a wa-* element with boolean and enum attributes.
package com.jwebmp.webawesome.components;

import com.jwebmp.core.base.html.HtmlElement;

@SuppressWarnings("unchecked")
public class WaComponent<J extends WaComponent<J>> extends HtmlElement<J>
{
	public WaComponent(String tag)
	{
		super(tag);
	}

	/**
	 * Sets a boolean attribute: present when on, removed when off
	 */
	protected J flag(String name, boolean on)
	{
		if (on)
		{
			return addAttribute(name, null);
		}
		getAttributes().remove(name);
		return (J) this;
	}

	/**
	 * Writes an enum option as an attribute, lower case, underscores as spaces (Filled_Outlined is "filled outlined")
	 */
	protected J option(String name, Enum<?> value)
	{
		return addAttribute(name, value.name().toLowerCase().replace('_', ' '));
	}

	/**
	 * Adds a child into the named slot of this element
	 */
	protected J slot(String slot, Object child)
	{
		if (child instanceof HtmlElement<?> element)
		{
			element.addAttribute("slot", slot);
		}
		return add(child);
	}
}
