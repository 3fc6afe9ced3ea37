/*
 * Bar chart component whose options are requested rather than built here. getInitialOptions takes
 * the current AjaxCall from the Guice context and turns it into a web socket message through
 * UweAssistApplication. It tags the message with a listener name, publishes it on an injected
 * Vert.x publisher, and returns a Uni holding null. Styles extend the inherited list with a fixed
 * host size.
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

@NgComponent("scale-station-ekw-top-graph")
@NgImportReference(value = "inject",reference = "@angular/core")
public class ScaleStationEkwGraphTop5 extends ChartJS<Data, MixedChart, ScaleStationEkwGraphTop5>
{
	/**
	 * Resolved by name, so the publisher used is whichever one is bound as
	 * SendScaleEkwGraphOptionsTop5ToWebListener.
	 */
	@Inject
	@Named("SendScaleEkwGraphOptionsTop5ToWebListener")
	private VertxEventPublisher<UWEServerMessage> sendScaleEkwGraphOptionsTop5ToWebListener;

	public ScaleStationEkwGraphTop5()
	{
		super("scaleStationEkwGraphTop5");
	}

	@Override
	public Uni<MixedChart> getInitialOptions()
	{
		AjaxCall call = IGuiceContext.get(AjaxCall.class);
		UWEServerMessage serverMessage = UweAssistApplication.getWebSocketMessage(call);
		// The listener name written here is the same string as the component ID given to the
		// constructor, scaleStationEkwGraphTop5.
		serverMessage
				.getData()
				.put("listener-name", "scaleStationEkwGraphTop5");

		sendScaleEkwGraphOptionsTop5ToWebListener.publish(serverMessage);

		return Uni.createFrom().nullItem();
	}

    @Override
    public String getType() {
        return "bar";
    }

	@Override
	public List<String> styles()
	{
		var out = super.styles();
		out.add(":host {height: 314px;width: 100%;}");

		return out;
	}
}
