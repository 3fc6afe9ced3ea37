// Stand-in for JWebMP's AgPieChart (not served here): an ag-charts element for a pie, with the data field its slices measure.
package com.jwebmp.plugins.agcharts;

public class AgPieChart<J extends AgPieChart<J>> extends AgChart<J>
{
	public AgPieChart(String id, String angleKey)
	{
		super(id);
		addAttribute("angleKey", angleKey);
	}
}
