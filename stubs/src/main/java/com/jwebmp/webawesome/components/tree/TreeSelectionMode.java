// Stand-in for JWebMP WebAwesome's TreeSelectionMode (not served here): the selection attribute of a wa-tree, written lower case.
package com.jwebmp.webawesome.components.tree;

public enum TreeSelectionMode
{
	Multiple
}
