// Stand-in for JWebMP's AgChartThemeSeriesOverride (not served here): the theme override of a series; the project sets nothing on it.
package com.jwebmp.plugins.agcharts.options.theme;

public class AgChartThemeSeriesOverride
{
}
