// Stand-in for JWebMP WebAwesome's WaSplitPanel (not served here): a wa-split-panel element with start and end panes.
package com.jwebmp.webawesome.components.splitpanel;

import com.jwebmp.core.base.html.HtmlElement;
import com.jwebmp.core.base.interfaces.IComponentHierarchyBase;
import com.jwebmp.webawesome.components.WaComponent;

public class WaSplitPanel<J extends WaSplitPanel<J>> extends WaComponent<J>
{
	public WaSplitPanel()
	{
		super("wa-split-panel");
	}

	/**
	 * Lays the given component's children out at both ends (the wa-split class) and gives it back
	 */
	public static <T extends HtmlElement<?>> T split(T component)
	{
		component.addClass("wa-split");
		return component;
	}

	public J setOrientation(String orientation)
	{
		return addAttribute("orientation", orientation);
	}

	/**
	 * Binds the divider position (a percentage) to the given expression
	 */
	public J bindPosition(String expression)
	{
		return addAttribute("[position]", expression);
	}

	public J setDividerHitArea(String hitArea)
	{
		return addStyle("--divider-hit-area", hitArea);
	}

	public J setStart(IComponentHierarchyBase<?, ?> start)
	{
		return slot("start", start);
	}

	public J setEnd(IComponentHierarchyBase<?, ?> end)
	{
		return slot("end", end);
	}
}
