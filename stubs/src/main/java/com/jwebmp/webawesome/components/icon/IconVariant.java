// Stand-in for JWebMP WebAwesome's IconVariant (not served here): the variant attribute of a wa-icon, written lower case.
package com.jwebmp.webawesome.components.icon;

public enum IconVariant
{
	Regular
}
