/*
 * Defines a standalone report version of the per-hour chart. It extends ChartJS directly instead
 * of BarcodeStationPerHourEkwGraph, but repeats that class's logic with the same chart id,
 * listener name and named publisher. It joins only the main websocket group, and its :host rule
 * fixes the height at 350px instead of 100%.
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

@NgComponent("barcode-station-per-hour-ekw-graph-report")
@NgComponentReference(WebSocketGroupsDirective.class)
public class BarcodeStationPerHourEkwGraphReport
		extends ChartJS<Data, MixedChart, BarcodeStationPerHourEkwGraphReport>
{
	/**
	 * This is the same named binding that BarcodeStationPerHourEkwGraph uses.
	 */
	@Inject
	@Named("SendBarcodeStationPerHourEkwGraphOptionsToWebListener")
	private VertxEventPublisher<UWEServerMessage> sendBarcodeStationPerHourEkwGraphOptionsToWebListener;

	public BarcodeStationPerHourEkwGraphReport()
	{
		// The id matches the one in BarcodeStationPerHourEkwGraph, so both components register
		// under the same name.
		super("barcodeStationPerHourEkwGraph");
		// Only the base group is joined; the DataSets group that the non-report chart also joins
		// is not added here.
		WebSocketGroupsDirective.addGroup(this, "barcodeStationPerHourEkwGraph");
	}

	public Uni<MixedChart> getInitialOptions()
	{
		// The current AjaxCall from the Guice context becomes the message that is published.
		AjaxCall<?> call = IGuiceContext.get(AjaxCall.class);
		UWEServerMessage serverMessage = UweAssistApplication.getWebSocketMessage(call);
		// The same listener name as the non-report chart is sent.
		serverMessage.getData().put("listener-name", "barcodeStationPerHourEkwGraph");
		sendBarcodeStationPerHourEkwGraphOptionsToWebListener.publish(serverMessage);
		// The Uni holds null, so no options are returned directly.
		return Uni.createFrom().nullItem();
	}

	public String getType()
	{
		return "bar";
	}

	@Override
	public List<String> styles()
	{
		// A fresh list replaces any base styles, keeping full width and block display but fixing
		// the height at 350px.
		List<String> out = new ArrayList<>();

		out.add(":host {" +
		        "width: 100%;" +
		        "height: 350px;" +
		        "display: block;" +
		        "}");

		return out;
	}
}
