// Stand-in for JWebMP's SeriesChartTypeItem (not served here): the chart type of one column of a combo range chart.
package com.jwebmp.plugins.aggridenterprise.charts;

import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Setter
@Accessors(chain = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SeriesChartTypeItem
{
	private String colId;
	private GridChartType chartType;
}
