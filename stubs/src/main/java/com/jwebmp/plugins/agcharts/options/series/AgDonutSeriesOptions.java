// Stand-in for JWebMP's AgDonutSeriesOptions (not served here): a donut series option bean.
package com.jwebmp.plugins.agcharts.options.series;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Setter
@Accessors(chain = true)
public class AgDonutSeriesOptions extends AgSeriesBaseOptions<AgDonutSeriesOptions>
{
	private String angleKey;
	private String calloutLabelKey;
	private AgDonutSeriesLabelOptions calloutLabel;
	private List<String> fills;

	public AgDonutSeriesOptions setType(String type)
	{
		this.type = type;
		return this;
	}
}
