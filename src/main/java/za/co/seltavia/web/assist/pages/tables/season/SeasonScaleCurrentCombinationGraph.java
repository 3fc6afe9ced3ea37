package za.co.seltavia.web.assist.pages.tables.season;

import com.guicedee.client.IGuiceContext;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.plugins.agcharts.AgChart;
import com.jwebmp.plugins.agcharts.options.AgChartOptions;

import io.smallrye.mutiny.Uni;

import za.co.uweassist.config.IUWESystem;

/**
 * Chart of the stations of the current packing session:
 * packed and bonus EKW per station, waste as negative values,
 * the target EKW per station and optional average lines.
 */
@NgComponent("uwe-season-scale-current-combination-graph")
public class SeasonScaleCurrentCombinationGraph extends AgChart<SeasonScaleCurrentCombinationGraph>
		implements INgComponent<SeasonScaleCurrentCombinationGraph>, IUWESystem {

    public SeasonScaleCurrentCombinationGraph()
	{
		super("season-current-combination-graph");
	}

	@Override
	public Uni<AgChartOptions<?>> getInitialOptions()
	{
		AjaxCall<?> caller = IGuiceContext.get(AjaxCall.class);
		// The options builder receives the same kind of result that getInitialData returns as
		// chart data.
		return SeasonScaleCurrentCombinationGraphDataBuilder.build(caller)
				.onItem().transform(SeasonScaleCurrentCombinationGraphOptionsBuilder::build);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	@Override
	public Uni<Object> getInitialData()
	{
		// The data result built for the current call is returned as the chart data
		AjaxCall<?> caller = IGuiceContext.get(AjaxCall.class);
		// Generics are invariant, so Uni<DrillableSessionResult> can only become Uni<Object>
		// through the raw Uni cast.
		return (Uni<Object>) (Uni) SeasonScaleCurrentCombinationGraphDataBuilder.build(caller);
	}
}
