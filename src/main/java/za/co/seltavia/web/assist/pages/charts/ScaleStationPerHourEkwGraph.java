/*
 * Per-hour chart that requests its own options. getInitialOptions builds a web socket message from
 * the current AjaxCall, names the listener scaleStationPerHourEkwGraph, and publishes it through
 * the injected Vert.x publisher. It then returns a Uni with a null item instead of options.
 * AppService and AppProvider are registered as component references, and the host is styled to
 * fill its container.
 */
package za.co.seltavia.web.assist.pages.charts;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.client.IGuiceContext;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.plugins.graphing.chartjs.ChartJS;
import com.jwebmp.plugins.graphing.chartjs.MixedChart;
import com.jwebmp.plugins.graphing.chartjs.data.Data;

import io.smallrye.mutiny.Uni;

import java.util.ArrayList;
import java.util.List;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.seltavia.web.assist.providers.app.AppService;
import za.co.uweassist.constants.actions.UWEServerMessage;

/**
 * Bar chart of the per-hour EKW for scale stations
 */
@NgComponent("scale-station-per-hour-ekw-graph")
@NgComponentReference(value = AppService.class)
@NgComponentReference(value = AppProvider.class)
public class ScaleStationPerHourEkwGraph extends ChartJS<Data, MixedChart, ScaleStationPerHourEkwGraph>
{
	/**
	 * Resolved by name; ScaleStationPerHourEkwGraphReport injects the publisher bound to this same
	 * name.
	 */
	@Inject
	@Named("SendScaleStationPerHourEkwGraphOptionsToWebListener")
	private VertxEventPublisher<UWEServerMessage> sendScaleStationPerHourEkwGraphOptionsToWebListener;

	public ScaleStationPerHourEkwGraph()
	{
		super("scaleStationPerHourEkwGraph");
	}

	@Override
	public String getType()
	{
		return "bar";
	}

	@Override
	public Uni<MixedChart> getInitialOptions()
	{
		AjaxCall call = IGuiceContext.get(AjaxCall.class);
		UWEServerMessage serverMessage = UweAssistApplication.getWebSocketMessage(call);
		// The listener name matches the component ID passed to the constructor.
		serverMessage
				.getData()
				.put("listener-name", "scaleStationPerHourEkwGraph");

		sendScaleStationPerHourEkwGraphOptionsToWebListener.publish(serverMessage);

		return Uni.createFrom().nullItem();
	}

	@Override
	public List<String> styles()
	{
		// Starts from an empty list instead of super.styles(), so only this rule applies to the
		// host. The 100% height takes its size from the parent element.
		var out = new ArrayList<String>();
		out.add(":host {width: 100%;height: 100%;display: block;}");

		return out;
	}
}
