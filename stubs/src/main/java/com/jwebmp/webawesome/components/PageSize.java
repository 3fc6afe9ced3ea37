// Stand-in for JWebMP WebAwesome's PageSize (not served here): the page size of a wa-page main area, written lower case as an attribute.
package com.jwebmp.webawesome.components;

public enum PageSize
{
	Small
}
