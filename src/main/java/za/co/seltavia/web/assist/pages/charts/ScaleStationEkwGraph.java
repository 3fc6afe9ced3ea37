/*
 * Defines a bar chart component for scale station figures that requests its options over the event
 * bus. getInitialOptions wraps the current AjaxCall in a message labelled scaleStationEkwGraph,
 * publishes it on the injected named publisher, and returns a Uni holding null. Unlike the barcode
 * chart, the constructor joins only one websocket group. ScaleStationEkwGraphReport extends this
 * class and reuses its id, group and options request.
 */
package za.co.seltavia.web.assist.pages.charts;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.client.IGuiceContext;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.modules.services.angular.WebSocketGroupsDirective;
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

@NgComponent("scale-station-ekw-graph")
@NgComponentReferences({@NgComponentReference(AppService.class), @NgComponentReference(AppProvider.class)})
public class ScaleStationEkwGraph
		extends ChartJS<Data, MixedChart, ScaleStationEkwGraph>
{
	// ScaleStationEkwGraphReport inherits getInitialOptions, so its requests also go through this
	// binding.
	@Inject
	@Named("SendScaleEkwGraphOptionsToWebListener")
	private VertxEventPublisher<UWEServerMessage> sendScaleEkwGraphOptionsToWebListener;

	public ScaleStationEkwGraph()
	{
		super("scaleStationEkwGraph");
		// Only the group named after the chart is joined; no DataSets group is added here.
		WebSocketGroupsDirective.addGroup(this, "scaleStationEkwGraph");
	}

	public String getType()
	{
		return "bar";
	}

	public Uni<MixedChart> getInitialOptions()
	{
		// The AjaxCall is resolved from the Guice context and converted into the outgoing message.
		AjaxCall<?> call = IGuiceContext.get(AjaxCall.class);
		UWEServerMessage serverMessage = UweAssistApplication.getWebSocketMessage(call);
		// This label is the same name passed to super.
		serverMessage.getData().put("listener-name", "scaleStationEkwGraph");
		sendScaleEkwGraphOptionsToWebListener.publish(serverMessage);
		// The Uni completes with null immediately after publishing, so callers never get options
		// from it.
		return Uni.createFrom().nullItem();
	}

	@Override
	public List<String> styles()
	{
		// A new list drops any base-class styles, leaving only this full-size block rule.
		List<String> out = new ArrayList<>();

		out.add(":host {" +
		        "width: 100%;" +
		        "height: 100%;" +
		        "display: block;" +
		        "}");

		return out;
	}
}
