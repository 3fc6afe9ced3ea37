// Stand-in for JWebMP's CreateRangeChartParams (not served here): the parameters of an AG Grid range chart; chartContainerTs is a script expression for the chart's container.
package com.jwebmp.plugins.aggridenterprise.charts;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Setter
@Accessors(chain = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CreateRangeChartParams
{
	private GridChartType chartType;
	private ChartParamsCellRange cellRange;
	private List<SeriesChartTypeItem> seriesChartTypes;
	private String chartContainerTs;
}
