/*
 * Turns a DrillableSessionResult into AgChartOptions for a per-station combination chart: stacked
 * bars for waste (optional), packed base and bonus, with lines for zero, target and optional
 * averages drawn over them. Every series reads its x value from the "station" key, so each row of
 * chart data must carry that key plus every y key named here. Bar colours come from a theme
 * palette whose fills and strokes lists are built in the same order as the bar series. The y axis
 * range is fixed by the result rather than by the plotted values.
 */
package za.co.seltavia.web.assist.pages.tables.season;

import com.jwebmp.plugins.agcharts.options.AgChartBackground;
import com.jwebmp.plugins.agcharts.options.AgChartOptions;
import com.jwebmp.plugins.agcharts.options.axes.AgAxisBaseOptions;
import com.jwebmp.plugins.agcharts.options.axes.AgCategoryAxisOptions;
import com.jwebmp.plugins.agcharts.options.axes.AgNumberAxisOptions;
import com.jwebmp.plugins.agcharts.options.legend.AgChartLegendOptions;
import com.jwebmp.plugins.agcharts.options.series.AgBarSeriesOptions;
import com.jwebmp.plugins.agcharts.options.series.AgLineSeriesOptions;
import com.jwebmp.plugins.agcharts.options.series.AgSeriesBaseOptions;
import com.jwebmp.plugins.agcharts.options.theme.AgChartTheme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds AgChartOptions for the season graph.
 */
public final class SeasonScaleCurrentCombinationGraphOptionsBuilder {

	/**
	 * Only the static build method is meant to be used, so no instances are made.
	 */
	private SeasonScaleCurrentCombinationGraphOptionsBuilder() {
	}

	/**
	 * Series are added in a fixed order, and the conditional ones depend only on the show flags
	 * read from data.
	 */
	public static AgChartOptions<?> build(DrillableSessionResult data) {
		List<AgSeriesBaseOptions<?>> series = new ArrayList<>();

        // The label switches between EKW and kg on wasteAsEkw, but the y key stays "wasteVal"
        // either way, so the data must already hold the value in the unit the label names.
        if (data.showWaste) {
			AgBarSeriesOptions<?> waste = new AgBarSeriesOptions<>().setType("bar")
				.setXKey("station")
				.setYKey("wasteVal")
				.setYName(data.wasteAsEkw ? "Waste (EKW)" : "Waste (kg)")
				.setStacked(true);
			series.add(waste);
        }

		AgBarSeriesOptions<?> packedBase = new AgBarSeriesOptions<>().setType("bar")
			.setXKey("station")
			.setYKey("packedBase")
			.setYName("Packed (EKW)")
			.setStacked(true);
		series.add(packedBase);

		AgBarSeriesOptions<?> packedBonus = new AgBarSeriesOptions<>().setType("bar")
			.setXKey("station")
			.setYKey("packedBonus")
			.setYName("Bonus")
			.setStacked(true);
		series.add(packedBonus);

		AgLineSeriesOptions<?> zero = new AgLineSeriesOptions<>().setType("line")
			.setXKey("station")
			.setYKey("zero")
			.setYName("Zero");
		series.add(zero);

		AgLineSeriesOptions<?> target = new AgLineSeriesOptions<>().setType("line")
			.setXKey("station")
			.setYKey("targetEkw")
			.setYName("Target EKW");
		series.add(target);

		// The average waste line needs both flags, so showAverageWaste on its own adds nothing
		// when waste is hidden.
		if (data.showWaste && data.showAverageWaste) {
			AgLineSeriesOptions<?> avgWaste = new AgLineSeriesOptions<>().setType("line")
				.setXKey("station")
				.setYKey("avgWaste")
				.setYName("Average Waste");
			series.add(avgWaste);
		}

		if (data.showAverageEkw) {
			AgLineSeriesOptions<?> avgEkw = new AgLineSeriesOptions<>().setType("line")
				.setXKey("station")
				.setYKey("avgEkw")
				.setYName("Average EKW");
			series.add(avgEkw);
        }

		List<AgAxisBaseOptions<?>> axes = new ArrayList<>();
		AgCategoryAxisOptions<?> xAxis = new AgCategoryAxisOptions<>().setType("category");
		// Setting min and max fixes the axis to [minWasteNeg, yMax], so it will not stretch to fit
		// values outside that range.
		AgNumberAxisOptions<?> yAxis = new AgNumberAxisOptions<>().setType("number")
			.setMin(data.minWasteNeg)
			.setMax(data.yMax);
		axes.add(xAxis);
		axes.add(yAxis);

		List<String> fills = new ArrayList<>();
		List<String> strokes = new ArrayList<>();
		// This repeats the showWaste test from the first series, which keeps palette entry i
		// matched to bar series i; with waste hidden, fills is [packedColour, bonusColour] for the
		// packed and bonus bars.
		if (data.showWaste) {
			fills.add(data.wasteColour);
			strokes.add(data.wasteBorder);
        }
		fills.add(data.packedColour);
		strokes.add(data.packedBorder);
		fills.add(data.bonusColour);
		strokes.add(data.bonusBorder);

		Map<String, Object> palette = new HashMap<>();
		palette.put("fills", fills);
		palette.put("strokes", strokes);

		// The background is hidden, and the legend follows showLegend.
		return new AgChartOptions<>()
			.setBackground(new AgChartBackground().setVisible(false))
			.setLegend(new AgChartLegendOptions().setEnabled(data.showLegend))
			.setSeries(series)
			.setAxes(axes)
			.setTheme(new AgChartTheme().setPalette(palette));
    }
}
