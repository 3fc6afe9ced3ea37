// Stand-in for JWebMP's MixedChart (not served here): the options of a mixed-type Chart.js chart; the project sets nothing on it.
package com.jwebmp.plugins.graphing.chartjs;

public class MixedChart
{
}
