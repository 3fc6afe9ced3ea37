// Stand-in for JWebMP WebAwesome's WaCard (not served here): a wa-card element with a header slot.
package com.jwebmp.webawesome.components.card;

import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.core.base.html.HtmlElement;
import com.jwebmp.core.base.html.Span;
import com.jwebmp.core.base.interfaces.IComponentHierarchyBase;
import com.jwebmp.webawesome.components.WaComponent;
import com.jwebmp.webawesome.components.button.Appearance;

public class WaCard<J extends WaCard<J>> extends WaComponent<J>
{
	private HtmlElement<?> header;

	public WaCard()
	{
		super("wa-card");
	}

	public J setAppearance(Appearance appearance)
	{
		return option("appearance", appearance);
	}

	/**
	 * Marks the card with the danger colour
	 */
	public J setDanger()
	{
		return addClass("wa-danger");
	}

	public J withWidth(String width)
	{
		return addStyle("width", width);
	}

	/**
	 * Puts the given component in the header slot
	 */
	public J withHeader(IComponentHierarchyBase<?, ?> header)
	{
		if (header instanceof HtmlElement<?> element)
		{
			this.header = element;
		}
		return slot("header", header);
	}

	/**
	 * Puts a header with the given text in the header slot
	 */
	public J withHeader(String text)
	{
		DivSimple<?> div = new DivSimple<>();
		div.add(text);
		return withHeader(div);
	}

	/**
	 * Adds a quieter line of text to the header
	 */
	@SuppressWarnings("unchecked")
	public J withSubText(String text)
	{
		if (header == null)
		{
			withHeader(new DivSimple<>());
		}
		header.add(new Span<>(text).addClass("wa-caption-s"));
		return (J) this;
	}

	// Re-declared so that a raw receiver (new X()) keeps its own type along a call chain
	@Override
	public J addStyle(String name, String value)
	{
		return super.addStyle(name, value);
	}
}
