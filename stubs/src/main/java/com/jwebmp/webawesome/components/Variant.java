// Stand-in for JWebMP WebAwesome's Variant (not served here): the variant attribute of an element, written lower case.
package com.jwebmp.webawesome.components;

public enum Variant
{
	Brand,
	Neutral,
	Success,
	Warning,
	Danger
}
