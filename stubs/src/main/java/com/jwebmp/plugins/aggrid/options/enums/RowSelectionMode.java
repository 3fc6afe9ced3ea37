// Stand-in for JWebMP's RowSelectionMode (not served here): the grid's row selection modes, written as AG Grid names them.
package com.jwebmp.plugins.aggrid.options.enums;

import com.fasterxml.jackson.annotation.JsonValue;

public enum RowSelectionMode
{
	SINGLE("singleRow"),
	MULTIPLE("multiRow");

	private final String value;

	RowSelectionMode(String value)
	{
		this.value = value;
	}

	@JsonValue
	public String getValue()
	{
		return value;
	}
}
