// Stand-in for JWebMP's AgLineSeriesOptions (not served here): a line series option bean.
package com.jwebmp.plugins.agcharts.options.series;

@SuppressWarnings("unchecked")
public class AgLineSeriesOptions<J extends AgLineSeriesOptions<J>> extends AgSeriesBaseOptions<J>
{
	private String xKey;
	private String yKey;
	private String yName;

	// Re-declared so that a raw receiver (new X()) keeps its own type along a call chain
	@Override
	public J setType(String type)
	{
		return super.setType(type);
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
