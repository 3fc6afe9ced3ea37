/*
 * Defines a bar chart component for a bottom-five view that requests its options over a dedicated
 * named publisher. The request is labelled barcodeStationEkwGraphBottom5 and built from the
 * current AjaxCall. Unlike BarcodeStationEkwGraph, the constructor joins no websocket groups. Its
 * styles() method appends a :host rule to the base class list instead of replacing that list.
 */
package za.co.seltavia.web.assist.pages.charts;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.client.IGuiceContext;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.plugins.graphing.chartjs.ChartJS;
import com.jwebmp.plugins.graphing.chartjs.MixedChart;
import com.jwebmp.plugins.graphing.chartjs.data.Data;

import io.smallrye.mutiny.Uni;

import java.util.List;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.uweassist.constants.actions.UWEServerMessage;

@NgComponent("barcode-station-ekw-bottom-graph")
@NgImportReference(value = "inject", reference = "@angular/core")
public class BarcodeStationEkwGraphBottom5
		extends ChartJS<Data, MixedChart, BarcodeStationEkwGraphBottom5>
{
	/**
	 * Bottom-five requests use their own named binding, separate from the publishers of the main
	 * and top-five charts.
	 */
	@Inject
	@Named("SendBarcodeEkwGraphOptionsBottom5ToWebListener")
	private VertxEventPublisher<UWEServerMessage> sendBarcodeEkwGraphOptionsBottom5ToWebListener;

	public BarcodeStationEkwGraphBottom5()
	{
		super("barcodeStationEkwGraphBottom5");
	}

	/**
	 * Options are not built here. A request naming this chart is published, and callers receive
	 * a Uni that emits a null item.
	 */
	public Uni<MixedChart> getInitialOptions()
	{
		// The current AjaxCall is fetched from the Guice context and converted into the message
		// that gets published.
		AjaxCall<?> call = IGuiceContext.get(AjaxCall.class);
		UWEServerMessage serverMessage = UweAssistApplication.getWebSocketMessage(call);
		// This label matches the id given to super in the constructor.
		serverMessage.getData().put("listener-name", "barcodeStationEkwGraphBottom5");
		sendBarcodeEkwGraphOptionsBottom5ToWebListener.publish(serverMessage);
		return Uni.createFrom().nullItem();
	}

	public String getType()
	{
		return "bar";
	}

	@Override
	public List<String> styles()
	{
		// Starting from super.styles() keeps whatever rules the base class supplies; the :host
		// rule below comes after them.
		List<String> out = super.styles();

		// The height is fixed at 314px, whereas BarcodeStationEkwGraph fills 100% of its
		// container.
		out.add(":host {" +
		        "height: 314px;" +
		        "width: 100%;" +
		        "}");

		return out;
	}
}
