// Stand-in for JWebMP WebAwesome's WaBadge (not served here): a wa-badge element.
package com.jwebmp.webawesome.components.badge;

import com.jwebmp.webawesome.components.WaComponent;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.button.Appearance;

public class WaBadge<J extends WaBadge<J>> extends WaComponent<J>
{
	public WaBadge()
	{
		super("wa-badge");
	}

	public J setVariant(Variant variant)
	{
		return option("variant", variant);
	}

	public J setAppearance(Appearance appearance)
	{
		return option("appearance", appearance);
	}

	public J setFontSize(String fontSize)
	{
		return addStyle("font-size", fontSize);
	}

	// Re-declared so that a raw receiver (new X()) keeps its own type along a call chain
	@Override
	public J addStyle(String css)
	{
		return super.addStyle(css);
	}

	@Override
	public J setText(String text)
	{
		return super.setText(text);
	}

	@Override
	public J add(Object child)
	{
		return super.add(child);
	}

	@Override
	public J addAttribute(String name, String value)
	{
		return super.addAttribute(name, value);
	}
}
