// Stand-in for JWebMP's AgChartLegendOptions (not served here): the chart legend option bean.
package com.jwebmp.plugins.agcharts.options.legend;

import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Setter
@Accessors(chain = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AgChartLegendOptions
{
	private Boolean enabled;
	private String position;
}
