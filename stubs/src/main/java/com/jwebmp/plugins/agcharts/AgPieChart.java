// Stand-in for JWebMP's AgPieChart (not served here): an ag-charts element for a pie, with the data field its slices measure.
package com.jwebmp.plugins.agcharts;

import lombok.Getter;

@Getter
public class AgPieChart<J extends AgPieChart<J>> extends AgChart<J>
{
	private final String angleKey;

	public AgPieChart(String id, String angleKey)
	{
		super(id);
		this.angleKey = angleKey;
		addAttribute("angleKey", angleKey);
	}
}
