// Stand-in for JWebMP's GridChartType (not served here): the chart types of an AG Grid range chart, written as AG Grid names them.
package com.jwebmp.plugins.aggridenterprise.charts;

import com.fasterxml.jackson.annotation.JsonValue;

public enum GridChartType
{
	CUSTOM_COMBO("customCombo"),
	LINE("line"),
	STACKED_BAR("stackedBar");

	private final String value;

	GridChartType(String value)
	{
		this.value = value;
	}

	@JsonValue
	public String getValue()
	{
		return value;
	}
}
