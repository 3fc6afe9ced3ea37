// Stand-in for JWebMP's AgBarSeriesOptions (not served here): a bar series option bean.
package com.jwebmp.plugins.agcharts.options.series;

@SuppressWarnings("unchecked")
public class AgBarSeriesOptions<J extends AgBarSeriesOptions<J>> extends AgSeriesBaseOptions<J>
{
	private String xKey;
	private String yKey;
	private String yName;
	private Boolean stacked;
	private Double normalizedTo;
	private AgSeriesHighlightOptions highlight;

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

	public J setStacked(boolean stacked)
	{
		this.stacked = stacked;
		return (J) this;
	}

	public J setNormalizedTo(double normalizedTo)
	{
		this.normalizedTo = normalizedTo;
		return (J) this;
	}

	public J setHighlight(AgSeriesHighlightOptions highlight)
	{
		this.highlight = highlight;
		return (J) this;
	}
}
