// Stand-in for JWebMP WebAwesome's WaTag (not served here): a wa-tag element.
package com.jwebmp.webawesome.components.tag;

import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.WaComponent;

public class WaTag<J extends WaTag<J>> extends WaComponent<J>
{
	public WaTag()
	{
		super("wa-tag");
	}

	public J setVariant(Variant variant)
	{
		return option("variant", variant);
	}

	public J setRemovable(boolean removable)
	{
		return flag("with-remove", removable);
	}

	// Re-declared so that a raw receiver (new X()) keeps its own type along a call chain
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
}
