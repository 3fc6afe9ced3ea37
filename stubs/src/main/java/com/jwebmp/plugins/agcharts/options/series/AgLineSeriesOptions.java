// Stand-in for JWebMP's AgLineSeriesOptions (not served here): a line series option bean.
package com.jwebmp.plugins.agcharts.options.series;

import lombok.Getter;

@Getter
@SuppressWarnings("unchecked")
public class AgLineSeriesOptions<J extends AgLineSeriesOptions<J>> extends AgSeriesBaseOptions<J>
{
	private String xKey;
	private String yKey;
	private String yName;

	public J setType(String type)
	{
		this.type = type;
		return (J) this;
	}

	public J setXKey(String xKey)
	{
		this.xKey = xKey;
		return (J) this;
	}

	public J setYKey(String yKey)
	{
		this.yKey = yKey;
		return (J) this;
	}

	public J setYName(String yName)
	{
		this.yName = yName;
		return (J) this;
	}
}
