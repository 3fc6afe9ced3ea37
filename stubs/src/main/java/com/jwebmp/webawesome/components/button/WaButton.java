// Stand-in for JWebMP WebAwesome's WaButton (not served here): a wa-button element.
package com.jwebmp.webawesome.components.button;

import com.jwebmp.core.base.interfaces.IComponentHierarchyBase;
import com.jwebmp.webawesome.components.Size;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.WaComponent;

public class WaButton<J extends WaButton<J>> extends WaComponent<J>
{
	public WaButton()
	{
		super("wa-button");
	}

	public WaButton(String text)
	{
		this();
		setText(text);
	}

	public WaButton(String text, Variant variant)
	{
		this(text);
		setVariant(variant);
	}

	public J setVariant(Variant variant)
	{
		return option("variant", variant);
	}

	public J setAppearance(Appearance appearance)
	{
		return option("appearance", appearance);
	}

	public J setSize(Size size)
	{
		return option("size", size);
	}

	public J setPill(boolean pill)
	{
		return flag("pill", pill);
	}

	public J setCaret(boolean caret)
	{
		return flag("with-caret", caret);
	}

	/**
	 * Places a component before the label (the prefix slot)
	 */
	public J setPrefix(IComponentHierarchyBase<?, ?> prefix)
	{
		return slot("prefix", prefix);
	}

	/**
	 * Places a component after the label (the suffix slot)
	 */
	public J setSuffix(IComponentHierarchyBase<?, ?> suffix)
	{
		return slot("suffix", suffix);
	}

	// Re-declared so that a raw receiver (new X()) keeps its own type along a call chain
	@Override
	public J addAttribute(String name, String value)
	{
		return super.addAttribute(name, value);
	}

	@Override
	public J addEvent(Object event)
	{
		return super.addEvent(event);
	}

	@Override
	public J addStyle(String name, String value)
	{
		return super.addStyle(name, value);
	}

	@Override
	public J setID(String id)
	{
		return super.setID(id);
	}

	@Override
	public J setText(String text)
	{
		return super.setText(text);
	}

	@Override
	public J addClass(String className)
	{
		return super.addClass(className);
	}

	@Override
	public J add(Object child)
	{
		return super.add(child);
	}

	@Override
	public J setName(String name)
	{
		return super.setName(name);
	}
}
