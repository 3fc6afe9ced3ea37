// Stand-in for JWebMP's AgNumberAxisOptions (not served here): a number axis option bean.
package com.jwebmp.plugins.agcharts.options.axes;

import lombok.Getter;

@Getter
@SuppressWarnings("unchecked")
public class AgNumberAxisOptions<J extends AgNumberAxisOptions<J>> extends AgAxisBaseOptions<J>
{
	private Double min;
	private Double max;

	public J setType(String type)
	{
		this.type = type;
		return (J) this;
	}

	public J setMin(double min)
	{
		this.min = min;
		return (J) this;
	}

	public J setMax(double max)
	{
		this.max = max;
		return (J) this;
	}
}
