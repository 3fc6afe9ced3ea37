// Stand-in for JWebMP's ChartJS (not served here): a canvas element for a Chart.js chart whose options the page asks for.
package com.jwebmp.plugins.graphing.chartjs;

import com.jwebmp.core.base.html.HtmlElement;
import io.smallrye.mutiny.Uni;

import java.util.ArrayList;
import java.util.List;

public class ChartJS<D, C, J extends ChartJS<D, C, J>> extends HtmlElement<J>
{
	public ChartJS(String id)
	{
		super("canvas");
		setID(id);
	}

	/**
	 * The Chart.js chart type
	 */
	public String getType()
	{
		return "bar";
	}

	/**
	 * The chart's first options, when the page asks for them
	 */
	public Uni<C> getInitialOptions()
	{
		return Uni.createFrom().nullItem();
	}

	/**
	 * The component's own css rules; a new list that callers may add to
	 */
	public List<String> styles()
	{
		return new ArrayList<>();
	}

	@Override
	public String toHtml()
	{
		addAttribute("type", getType());
		return super.toHtml();
	}
}
