// Stand-in for JWebMP's ChartParamsCellRange (not served here): the cell range of an AG Grid range chart.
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
public class ChartParamsCellRange
{
	private List<String> columns;
	private Integer rowStartIndex;
	private Integer rowEndIndex;
}
