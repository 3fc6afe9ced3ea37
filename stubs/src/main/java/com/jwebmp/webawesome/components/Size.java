// Stand-in for JWebMP WebAwesome's Size (not served here): the size attribute of an element, written lower case.
package com.jwebmp.webawesome.components;

public enum Size
{
	Small,
	Large
}
