// Stand-in for JWebMP's AgChartTheme (not served here): the chart theme option bean.
package com.jwebmp.plugins.agcharts.options.theme;

import com.fasterxml.jackson.annotation.JsonInclude;
import java.util.Map;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Setter
@Accessors(chain = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AgChartTheme
{
	private Map<String, Object> palette;
	private AgChartThemeOverrides overrides;
}
