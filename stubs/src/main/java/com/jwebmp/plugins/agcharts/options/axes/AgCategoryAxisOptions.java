// Stand-in for JWebMP's AgCategoryAxisOptions (not served here): a category axis option bean.
package com.jwebmp.plugins.agcharts.options.axes;

@SuppressWarnings("unchecked")
public class AgCategoryAxisOptions<J extends AgCategoryAxisOptions<J>> extends AgAxisBaseOptions<J>
{
	public J setType(String type)
	{
		this.type = type;
		return (J) this;
	}
}
