// Stand-in for JWebMP WebAwesome's WaCallout (not served here): a wa-callout element.
package com.jwebmp.webawesome.components.callout;

import com.jwebmp.webawesome.components.WaComponent;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.icon.WaIcon;

public class WaCallout<J extends WaCallout<J>> extends WaComponent<J>
{
	public WaCallout()
	{
		super("wa-callout");
	}

	public J setVariant(Variant variant)
	{
		return option("variant", variant);
	}

	public J setAppearance(Appearance appearance)
	{
		return option("appearance", appearance);
	}

	public J setIcon(WaIcon<?> icon)
	{
		return slot("icon", icon);
	}

	// Re-declared so that a raw receiver (new X()) keeps its own type along a call chain
	@Override
	public J addAttribute(String name, String value)
	{
		return super.addAttribute(name, value);
	}

	@Override
	public J addStyle(String name, String value)
	{
		return super.addStyle(name, value);
	}

	@Override
	public J setRenderTextBeforeChildren(boolean renderTextBeforeChildren)
	{
		return super.setRenderTextBeforeChildren(renderTextBeforeChildren);
	}

	@Override
	public J add(Object child)
	{
		return super.add(child);
	}

	@Override
	public J setText(String text)
	{
		return super.setText(text);
	}
}
