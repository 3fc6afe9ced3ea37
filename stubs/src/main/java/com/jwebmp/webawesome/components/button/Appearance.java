// Stand-in for JWebMP WebAwesome's Appearance (not served here): the appearance attribute of an element, written lower case with spaces for underscores.
package com.jwebmp.webawesome.components.button;

public enum Appearance
{
	Filled,
	Outlined,
	Plain,
	Accent_Outlined,
	Filled_Outlined,
	Plain_Outlined
}
