/*
 * Defines the report variant of BarcodeStationEkwGraph. It keeps the parent's chart id, websocket
 * groups and options request, and changes only the sizing to a fixed 350px height.
 */
package za.co.seltavia.web.assist.pages.charts;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.components.NgComponentTagAttribute;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.modules.services.angular.WebSocketGroupsDirective;

import java.util.ArrayList;
import java.util.List;

@NgComponent("barcode-station-ekw-graph-report")
@NgComponentTagAttribute(key = "style", value = "width:100%")
@NgComponentReference(WebSocketGroupsDirective.class)
public class BarcodeStationEkwGraphReport
		extends BarcodeStationEkwGraph
{
	/**
	 * The implicit super() call runs the parent constructor first, so the id and group
	 * registrations come from there; this constructor only adds an inline height.
	 */
	public BarcodeStationEkwGraphReport()
	{
		addStyle("height", "350px");
	}

	@Override
	public List<String> styles()
	{
		// This replaces the parent's :host rule rather than extending it, changing the height from
		// 100% to 350px while keeping full width and block display.
		List<String> out = new ArrayList<>();

		out.add(":host {" +
		        "height: 350px;" +
		        "width: 100%;" +
		        "display: block;" +
		        "}");

		return out;
	}
}
