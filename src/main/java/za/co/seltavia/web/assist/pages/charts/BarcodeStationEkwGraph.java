/*
 * Defines a Chart.js bar chart component whose options are not built on the server.
 * getInitialOptions takes the current AjaxCall from the Guice context and turns it into a
 * UWEServerMessage. It tags the message with this chart's listener name, publishes it on the
 * injected named publisher, and then emits a null item. The constructor joins two websocket
 * groups. BarcodeStationEkwGraphReport and BarcodeStationEkwPackoutGraphReport extend this class,
 * so they reuse its id, groups and options request.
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

@NgComponent("barcode-station-ekw-graph")
@NgComponentReferences({@NgComponentReference(AppProvider.class), @NgComponentReference(AppService.class)})
public class BarcodeStationEkwGraph
		extends ChartJS<Data, MixedChart, BarcodeStationEkwGraph>
{
	// Guice fills this from the named binding. Subclasses that inherit getInitialOptions also
	// publish through this same binding.
	@Inject
	@Named("SendBarcodeEkwGraphOptionsToWebListener")
	private VertxEventPublisher<UWEServerMessage> sendBarcodeEkwGraphOptionsToWebListener;

	public BarcodeStationEkwGraph()
	{
		super("barcodeStationEkwGraph");

		// The component joins both the group that carries the chart's own name and a separate
		// DataSets group.
		WebSocketGroupsDirective.addGroup(this, "barcodeStationEkwGraph");
		WebSocketGroupsDirective.addGroup(this, "barcodeStationEkwGraphDataSets");

	}

	public String getType()
	{
		return "bar";
	}


	public Uni<MixedChart> getInitialOptions()
	{
		// The AjaxCall is resolved from the Guice context rather than passed in.
		AjaxCall<?> call = IGuiceContext.get(AjaxCall.class);
		UWEServerMessage serverMessage = UweAssistApplication.getWebSocketMessage(call);
		// This label is the same name passed to super, so the published request identifies this
		// chart.
		serverMessage.getData().put("listener-name", "barcodeStationEkwGraph");
		sendBarcodeEkwGraphOptionsToWebListener.publish(serverMessage);
		// Callers get no options from this Uni: it completes with null right after the request is
		// published.
		return Uni.createFrom().nullItem();
	}

	@Override
	public List<String> styles()
	{
		// A new list is used, so no base-class styles are kept and only this :host rule is
		// returned.
		List<String> out = new ArrayList<>();

		out.add(":host {" +
		        "height: 100%;" +
		        "width: 100%;" +
		        "display: block;" +
		        "}");

		return out;
	}
}
