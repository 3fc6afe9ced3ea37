/*
 * Defines a bar chart component for per-hour station figures that fetches its options indirectly.
 * getInitialOptions wraps the current AjaxCall in a message labelled
 * barcodeStationPerHourEkwGraph, publishes it through the injected named publisher, and returns a
 * Uni holding null. The constructor joins the chart's websocket group and a DataSets group.
 * styles() supplies a single :host rule that fills the container.
 */
package za.co.seltavia.web.assist.pages.charts;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.client.IGuiceContext;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.ajax.AjaxCall;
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

@NgComponentReferences({@NgComponentReference(AppService.class), @NgComponentReference(AppProvider.class)})
public class BarcodeStationPerHourEkwGraph
		extends ChartJS<Data, MixedChart, BarcodeStationPerHourEkwGraph>
{
	// BarcodeStationPerHourEkwGraphReport injects the same named binding, so requests from both
	// classes go through one publisher.
	@Inject
	@Named("SendBarcodeStationPerHourEkwGraphOptionsToWebListener")
	private VertxEventPublisher<UWEServerMessage> sendBarcodeStationPerHourEkwGraphOptionsToWebListener;

	public BarcodeStationPerHourEkwGraph()
	{
		super("barcodeStationPerHourEkwGraph");
		// Two groups are joined, the chart's own name and a DataSets variant; the report version
		// joins only the first.
		WebSocketGroupsDirective.addGroup(this, "barcodeStationPerHourEkwGraph");
		WebSocketGroupsDirective.addGroup(this, "barcodeStationPerHourEkwGraphDataSets");
	}

	public String getType()
	{
		return "bar";
	}


	public Uni<MixedChart> getInitialOptions()
	{
		// The current AjaxCall is taken from the Guice context and converted into the outgoing
		// message.
		AjaxCall<?> call = IGuiceContext.get(AjaxCall.class);
		UWEServerMessage serverMessage = UweAssistApplication.getWebSocketMessage(call);
		// BarcodeStationPerHourEkwGraphReport sends this same label, so a request from either
		// class carries the same listener name.
		serverMessage.getData().put("listener-name", "barcodeStationPerHourEkwGraph");
		sendBarcodeStationPerHourEkwGraphOptionsToWebListener.publish(serverMessage);
		// The Uni completes with null right after publishing; the options themselves are not
		// returned here.
		return Uni.createFrom().nullItem();
	}

	@Override
	public List<String> styles()
	{
		// A new list is used, so base-class styles are dropped and only this 100%-by-100% block
		// rule is returned.
		List<String> out = new ArrayList<>();

		out.add(":host {" +
		        "width: 100%;" +
		        "height: 100%;" +
		        "display: block;" +
		        "}");

		return out;
	}
}
