// Stand-in for JWebMP's AgChart (not served here): an ag-charts element whose options and data the page asks for.
package com.jwebmp.plugins.agcharts;

import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.html.HtmlElement;
import com.jwebmp.plugins.agcharts.options.AgChartOptions;
import io.smallrye.mutiny.Uni;

import java.util.ArrayList;
import java.util.List;

public class AgChart<J extends AgChart<J>> extends HtmlElement<J>
{
	public AgChart(String id)
	{
		super("ag-charts");
		setID(id);
	}

	/**
	 * The chart's first options, when the page asks for them
	 */
	public Uni<AgChartOptions<?>> getInitialOptions(AjaxCall<?> call, AjaxResponse<?> response)
	{
		return getInitialOptions();
	}

	public Uni<AgChartOptions<?>> getInitialOptions()
	{
		return Uni.createFrom().nullItem();
	}

	/**
	 * The chart's first data, when the page asks for it
	 */
	public Uni<Object> getInitialData()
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
}
