// Stand-in for JWebMP's AgChartThemeSeriesGroupOverride (not served here): the theme override of one series group.
package com.jwebmp.plugins.agcharts.options.theme;

import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Setter
@Accessors(chain = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AgChartThemeSeriesGroupOverride
{
	private AgChartThemeSeriesOverride series;
}
