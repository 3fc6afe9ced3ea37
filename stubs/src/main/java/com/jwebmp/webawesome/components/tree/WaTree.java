// Stand-in for JWebMP WebAwesome's WaTree (not served here): a wa-tree element of wa-tree-items.
package com.jwebmp.webawesome.components.tree;

import com.jwebmp.webawesome.components.WaComponent;

public class WaTree<J extends WaTree<J>> extends WaComponent<J>
{
	public WaTree()
	{
		super("wa-tree");
	}

	public J setSelection(TreeSelectionMode selection)
	{
		return option("selection", selection);
	}

	/**
	 * Two-way binds the selection to the given expression
	 */
	public J bind(String expression)
	{
		return addAttribute("[(ngModel)]", expression);
	}
}
