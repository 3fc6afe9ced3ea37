// Stand-in for JWebMP WebAwesome's Shapes (not served here): the shape of a wa-avatar, written lower case as an attribute.
package com.jwebmp.webawesome.components;

public enum Shapes
{
	Rounded
}
