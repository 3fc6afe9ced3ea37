// Stand-in for JWebMP's AgPieSeriesOptions (not served here): a pie series option bean.
package com.jwebmp.plugins.agcharts.options.series;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Setter
@Accessors(chain = true)
public class AgPieSeriesOptions extends AgSeriesBaseOptions<AgPieSeriesOptions>
{
	private String calloutLabelKey;

	public AgPieSeriesOptions setType(String type)
	{
		this.type = type;
		return this;
	}
}
