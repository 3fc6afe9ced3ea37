/*
 * Fixed-height report copy of the per-hour bar chart. It shares the component ID, listener name
 * and named publisher with ScaleStationPerHourEkwGraph, so its options request is published on the
 * same channel. The constructor also joins the web socket group of that name. getInitialOptions
 * publishes the tagged message and returns a Uni with a null item.
 */
package za.co.seltavia.web.assist.pages.charts;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.client.IGuiceContext;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.modules.services.angular.WebSocketGroupsDirective;
import com.jwebmp.plugins.graphing.chartjs.ChartJS;
import com.jwebmp.plugins.graphing.chartjs.MixedChart;
import com.jwebmp.plugins.graphing.chartjs.data.Data;

import io.smallrye.mutiny.Uni;

import java.util.ArrayList;
import java.util.List;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.uweassist.constants.actions.UWEServerMessage;

@NgComponent("scale-station-per-hour-ekw-graph-report")
@NgComponentReference(value = WebSocketGroupsDirective.class)
public class ScaleStationPerHourEkwGraphReport extends ChartJS<Data, MixedChart, ScaleStationPerHourEkwGraphReport>
{
	@Inject
	@Named("SendScaleStationPerHourEkwGraphOptionsToWebListener")
	private VertxEventPublisher<UWEServerMessage> sendScaleStationPerHourEkwGraphOptionsToWebListener;

	public ScaleStationPerHourEkwGraphReport()
	{
		super("scaleStationPerHourEkwGraph");
		// Adds this component to the scaleStationPerHourEkwGraph group through
		// WebSocketGroupsDirective, which the non-report chart does not do.
		WebSocketGroupsDirective.addGroup(this, "scaleStationPerHourEkwGraph");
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
		serverMessage
				.getData()
				.put("listener-name", "scaleStationPerHourEkwGraph");

		sendScaleStationPerHourEkwGraphOptionsToWebListener.publish(serverMessage);

		return Uni.createFrom().nullItem();
	}

	@Override
	public List<String> styles()
	{
		// A fresh list, so no inherited styles apply. The 350px height takes the place of the 100%
		// height used by the non-report chart.
		var out = new ArrayList<String>();
		out.add(":host {width: 100%;height: 350px;display: block;}");

		return out;
	}
}
