// Stand-in for JWebMP's FontAwesome5Families (not served here): the Font Awesome icon families, written as the icon's family attribute names them.
package com.jwebmp.plugins.fontawesome5pro;

public enum FontAwesome5Families
{
	SharpDuotone("sharp-duotone");

	private final String value;

	FontAwesome5Families(String value)
	{
		this.value = value;
	}

	@Override
	public String toString()
	{
		return value;
	}
}
