// Stand-in for JWebMP's AgChartBackground (not served here): the chart background option bean.
package com.jwebmp.plugins.agcharts.options;

import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Setter
@Accessors(chain = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AgChartBackground
{
	private Boolean visible;
	private String fill;
}
