// Stand-in for JWebMP WebAwesome's TabPlacement (not served here): the placement attribute of a wa-tab-group, written lower case.
package com.jwebmp.webawesome.components.tabgroup;

public enum TabPlacement
{
	Top,
	Start
}
