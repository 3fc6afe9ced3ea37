// Stand-in for JWebMP WebAwesome's WaTreeItem (not served here): a wa-tree-item element.
package com.jwebmp.webawesome.components.tree;

import com.jwebmp.webawesome.components.WaComponent;

public class WaTreeItem<J extends WaTreeItem<J>> extends WaComponent<J>
{
	public WaTreeItem()
	{
		super("wa-tree-item");
	}

	public J setExpanded(boolean expanded)
	{
		return flag("expanded", expanded);
	}
}
