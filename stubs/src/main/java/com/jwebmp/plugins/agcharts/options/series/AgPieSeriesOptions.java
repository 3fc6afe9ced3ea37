// Stand-in for JWebMP's AgPieSeriesOptions (not served here): a pie series option bean.
package com.jwebmp.plugins.agcharts.options.series;

import lombok.Setter;
import lombok.experimental.Accessors;

@Setter
@Accessors(chain = true)
public class AgPieSeriesOptions extends AgSeriesBaseOptions<AgPieSeriesOptions>
{
	private String calloutLabelKey;
}
