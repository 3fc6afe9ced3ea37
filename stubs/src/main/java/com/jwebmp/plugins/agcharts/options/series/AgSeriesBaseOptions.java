// Stand-in for JWebMP's AgSeriesBaseOptions (not served here): the base of the chart series option beans.
package com.jwebmp.plugins.agcharts.options.series;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonInclude;

// Written by field, so that keys such as xKey keep their case
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE)
@JsonInclude(JsonInclude.Include.NON_NULL)
@SuppressWarnings("unchecked")
public abstract class AgSeriesBaseOptions<J extends AgSeriesBaseOptions<J>>
{
	private String type;

	public J setType(String type)
	{
		this.type = type;
		return (J) this;
	}
}
