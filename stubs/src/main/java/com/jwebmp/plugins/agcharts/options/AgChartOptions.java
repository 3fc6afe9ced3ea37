// Stand-in for JWebMP's AgChartOptions (not served here): the AG Charts options bean, written to JSON by Jackson.
package com.jwebmp.plugins.agcharts.options;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.jwebmp.plugins.agcharts.options.axes.AgAxesOptions;
import com.jwebmp.plugins.agcharts.options.axes.AgAxisBaseOptions;
import com.jwebmp.plugins.agcharts.options.legend.AgChartLegendOptions;
import com.jwebmp.plugins.agcharts.options.legend.AgPadding;
import com.jwebmp.plugins.agcharts.options.navigator.AgNavigatorOptions;
import com.jwebmp.plugins.agcharts.options.series.AgSeriesBaseOptions;
import com.jwebmp.plugins.agcharts.options.theme.AgChartTheme;
import com.jwebmp.plugins.agcharts.options.zoom.AgChartZoomOptions;
import lombok.Getter;

import java.util.List;

@Getter
@JsonInclude(JsonInclude.Include.NON_NULL)
@SuppressWarnings("unchecked")
public class AgChartOptions<J extends AgChartOptions<J>>
{
	private AgChartBackground background;
	private AgChartLegendOptions legend;
	private AgNavigatorOptions navigator;
	private AgChartZoomOptions zoom;
	private AgPadding padding;
	private AgChartTheme theme;
	private Integer height;
	private List<? extends AgSeriesBaseOptions<?>> series;
	/**
	 * A list of axes, or the axes keyed by kind (AgAxesOptions)
	 */
	private Object axes;

	public J setBackground(AgChartBackground background)
	{
		this.background = background;
		return (J) this;
	}

	public J setLegend(AgChartLegendOptions legend)
	{
		this.legend = legend;
		return (J) this;
	}

	public J setNavigator(AgNavigatorOptions navigator)
	{
		this.navigator = navigator;
		return (J) this;
	}

	public J setZoom(AgChartZoomOptions zoom)
	{
		this.zoom = zoom;
		return (J) this;
	}

	public J setPadding(AgPadding padding)
	{
		this.padding = padding;
		return (J) this;
	}

	public J setTheme(AgChartTheme theme)
	{
		this.theme = theme;
		return (J) this;
	}

	public J setHeight(int height)
	{
		this.height = height;
		return (J) this;
	}

	public J setSeries(List<? extends AgSeriesBaseOptions<?>> series)
	{
		this.series = series;
		return (J) this;
	}

	public J setAxes(List<? extends AgAxisBaseOptions<?>> axes)
	{
		this.axes = axes;
		return (J) this;
	}

	public J setAxes(AgAxesOptions axes)
	{
		this.axes = axes;
		return (J) this;
	}
}
