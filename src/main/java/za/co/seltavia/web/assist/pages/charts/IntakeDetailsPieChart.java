/*
 * Renders a donut chart of intake kilograms per block plus a single Packed slice.
 * getInitialOptions builds static fallback options, and in the browser the pieOptions getter keeps
 * blocks with a positive value and names a block with no name Unassigned. It takes the packed
 * total from totalPackedKgForSession, or from the sum of packedDetailsData values when that total
 * is not a positive finite number. ngDoCheck does its work at most once per 300 ms and re-applies
 * pieOptions only when a hash of block count, block sum and packed total changes. For blocks 10, 0
 * and 5.5 with 100 packed, that hash is 2|15.50|100.00.
 */
package za.co.seltavia.web.assist.pages.charts;

import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.functions.NgOnInit;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgFields;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.plugins.agcharts.AgPieChart;
import com.jwebmp.plugins.agcharts.options.AgChartBackground;
import com.jwebmp.plugins.agcharts.options.AgChartOptions;
import com.jwebmp.plugins.agcharts.options.legend.AgChartLegendOptions;
import com.jwebmp.plugins.agcharts.options.series.AgDonutSeriesLabelOptions;
import com.jwebmp.plugins.agcharts.options.series.AgDonutSeriesOptions;

import io.smallrye.mutiny.Uni;

import java.util.List;

import za.co.seltavia.web.assist.providers.app.AppProvider;

/**
 * Pie (donut) chart showing intake details by KG per block
 *
 */
@NgComponent("uwe-intake-details-pie-chart")
@NgComponentReference(AppProvider.class)
@NgOnInit("  try { this.chartOptions.set(this.pieOptions); } catch {}\n")
@NgMethod("  /** Lightweight change detection: update the chart only when block data or packed total changes. */\n  ngDoCheck(): void {\n    try {\n      const now = Date.now();\n      if (now < (this._nextCheckAt || 0)) { return; }\n      this._nextCheckAt = now + 300;\n      const blocksAll = Array.isArray(this.app.intakeBlocksData) ? this.app.intakeBlocksData : [];\n      let len = 0, sum = 0;\n      for (const d of blocksAll) {\n        const v = Number((d && d.value) || 0);\n        if (isFinite(v) && v > 0) { len++; sum += v; }\n      }\n      const packed = Number(this.app.totalPackedKgForSession || 0);\n      const hash = `${len}|${sum.toFixed(2)}|${packed.toFixed(2)}`;\n      if (hash !== this._lastIntakeHash) {\n        this._lastIntakeHash = hash;\n        try { this.chartOptions.set(this.pieOptions); } catch {}\n      }\n    } catch { /* noop */ }\n  }\n")
@NgFields({@NgField("private _lastIntakeHash: string = '';"), @NgField("private _lastPacked: number = 0;"), @NgField("private _nextCheckAt: number = 0;"), @NgField("public get pieOptions(): any {\n  try {\n    // Use block-based intake data that has a positive value.\n    const blocksAll = Array.isArray(this.app.intakeBlocksData) ? this.app.intakeBlocksData : [];\n    const blocks = blocksAll.filter((d: any) => Number(d?.value) > 0);\n    // Prefer explicit total from app; if absent, fall back to summing packed details data\n    let totalPacked = Number(this.app.totalPackedKgForSession || 0);\n    if (!(isFinite(totalPacked) && totalPacked > 0)) {\n      try {\n        const packedArr = Array.isArray((this as any).app?.packedDetailsData) ? (this as any).app.packedDetailsData : [];\n        let sum = 0;\n        for (const p of packedArr) {\n          const v = Number((p && p.value) || 0);\n          if (isFinite(v)) sum += v;\n        }\n        totalPacked = sum;\n      } catch { /* noop */ }\n    }\n    // Compose a combined dataset: block breakdown plus a single 'Packed' slice representing total packed kg\n    const combined = blocks.map((d: any) => ({ instruction: (d?.block ?? 'Unassigned'), value: Number(d?.value)||0 }));\n    if (isFinite(totalPacked) && totalPacked > 0) {\n      combined.push({ instruction: 'Packed', value: totalPacked });\n    }\n    const labelColor = getComputedStyle(document.documentElement).getPropertyValue('--wa-color-text-normal') || '#000';\n    return {\n      background: { fill: 'transparent' },\n      legend: { enabled: true, position: 'right' },\n      height: 320,\n      series: [ {\n        type: 'donut',\n        calloutLabelKey: 'instruction',\n        angleKey: 'value',\n        calloutLabel: { color: labelColor },\n        data: combined\n      } ]\n    };\n  } catch { return { series: [] }; }\n}")})
public class IntakeDetailsPieChart extends AgPieChart<IntakeDetailsPieChart> {

  // The second argument, value, matches the angleKey used by both the fallback series and the
  // pieOptions series. The full-width style lets the chart span its container while its height
  // stays fixed at 320.
  public IntakeDetailsPieChart() {
    super("intakeDetailsPie", "value");
    this.addStyle("width", "100%");
  }

  // Supplies starting options with no data, only the instruction and value keys and the styling
  // that the computed slices reuse. For example, pieOptions turns blocks A at 10 and B at 5.5,
  // with no packed total but packedDetailsData values of 30 and 20, into slices A 10, B 5.5 and
  // Packed 50.
  public Uni<AgChartOptions<?>> getInitialOptions(AjaxCall<?> ajaxCall, AjaxResponse<?> response) {
    // Fallback static options (replaced by pieOptions at ngOnInit). Using var() CSS vars for theming.
    List<String> fills = List.of(
        "var(--wa-color-green-70, #22c55e)",
        "var(--wa-color-blue-70, #3b82f6)",
        "var(--wa-color-purple-70, #a855f7)",
        "var(--wa-color-cyan-70, #06b6d4)",
        "var(--wa-color-orange-70, #f97316)",
        "var(--wa-color-yellow-70, #eab308)",
        "var(--wa-color-pink-70, #ec4899)",
        "var(--wa-color-red-70, #ef4444)"
    );
    // The fallback hides the background, enables the legend and uses the eight themed fills.
    // pieOptions instead uses a transparent fill, puts the legend on the right and sets no fills.
    // It reads the label color from --wa-color-text-normal, using #000 when that property is
    // empty, and returns an empty series if anything in it throws.
    AgChartOptions<?> opts = new AgChartOptions()
        .setBackground(new AgChartBackground().setVisible(false))
        .setLegend(new AgChartLegendOptions().setEnabled(true))
        .setHeight(320)
        .setSeries(List.of(
            new AgDonutSeriesOptions()
                .setType("donut")
                .setCalloutLabelKey("instruction")
                .setAngleKey("value")
                .setCalloutLabel(new AgDonutSeriesLabelOptions().setColor("var(--wa-color-text-normal)"))
                .setFills(fills)
        ));
    // Returns an already-resolved Uni because the options are built synchronously.
    return Uni.createFrom().item(opts);
  }
}
