// Stand-in for JWebMP's AgDonutSeriesOptions (not served here): a donut series option bean.
package com.jwebmp.plugins.agcharts.options.series;

import java.util.List;

import lombok.Setter;
import lombok.experimental.Accessors;

@Setter
@Accessors(chain = true)
public class AgDonutSeriesOptions extends AgSeriesBaseOptions<AgDonutSeriesOptions>
{
	private String angleKey;
	private String calloutLabelKey;
	private AgDonutSeriesLabelOptions calloutLabel;
	private List<String> fills;
}
