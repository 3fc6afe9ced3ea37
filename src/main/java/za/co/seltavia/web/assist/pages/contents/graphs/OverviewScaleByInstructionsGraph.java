/*
 * Pie chart component whose single pie series labels its slices from each datum's instruction
 * field. getInitialOptions returns a fixed, already-resolved Uni of options with a hidden
 * background, no legend and a 300 pixel height, identical in shape to the barcode instruction
 * chart. It differs from that chart only in its selector and chart id strings.
 */
package za.co.seltavia.web.assist.pages.contents.graphs;

import com.guicedee.activitymaster.fsdm.client.services.IEnterpriseService;
import com.guicedee.client.IGuiceContext;
import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.plugins.agcharts.AgPieChart;
import com.jwebmp.plugins.agcharts.options.AgChartBackground;
import com.jwebmp.plugins.agcharts.options.AgChartOptions;
import com.jwebmp.plugins.agcharts.options.legend.AgChartLegendOptions;
import com.jwebmp.plugins.agcharts.options.series.AgPieSeriesOptions;

import io.smallrye.mutiny.Uni;

import java.util.List;

@NgComponent("uwe-season-overview-scale-instruction-graph")
public class OverviewScaleByInstructionsGraph extends AgPieChart<OverviewScaleByInstructionsGraph>
        implements INgComponent<OverviewScaleByInstructionsGraph>
{
    public OverviewScaleByInstructionsGraph()
    {
        // The first string differs from the @NgComponent selector above, so keep each one distinct
        // from the barcode chart's values.
        super("uwe-overview-scale-instructions-graph", "value");
    }

    @Override
    public Uni<AgChartOptions<?>> getInitialOptions()
    {
        IEnterpriseService<?> enterpriseService = IGuiceContext.get(IEnterpriseService.class);
        AgChartOptions<?> opts = new AgChartOptions()
                .setBackground(new AgChartBackground().setVisible(false))
                .setLegend(new AgChartLegendOptions().setEnabled(false))
                .setHeight(300)
                .setSeries(List.of(new AgPieSeriesOptions()
                        .setType("pie")
                        .setCalloutLabelKey("instruction")));
        // The options are complete when returned, so subscribers receive them at once.
        return Uni.createFrom().item(opts);
    }
}
