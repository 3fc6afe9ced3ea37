// Stand-in for JWebMP's Chart.js Data (not served here): the data of a Chart.js chart; the project sets nothing on it.
package com.jwebmp.plugins.graphing.chartjs.data;

public class Data
{
}
