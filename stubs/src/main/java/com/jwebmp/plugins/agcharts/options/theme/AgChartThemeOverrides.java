// Stand-in for JWebMP's AgChartThemeOverrides (not served here): the chart theme overrides, per series group.
package com.jwebmp.plugins.agcharts.options.theme;

import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Setter
@Accessors(chain = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AgChartThemeOverrides
{
	private AgChartThemeSeriesGroupOverride bar;
}
