// Stand-in for JWebMP's AgChartZoomOptions (not served here): the chart zoom option bean.
package com.jwebmp.plugins.agcharts.options.zoom;

import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Setter
@Accessors(chain = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AgChartZoomOptions
{
	private Boolean enabled;
}
