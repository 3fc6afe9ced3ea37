/*
 * Defines the report variant of ScaleStationEkwGraph. It keeps the parent's id, websocket group
 * and options request, and only fixes the height at 350px.
 */
package za.co.seltavia.web.assist.pages.charts;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.components.NgComponentTagAttribute;

import java.util.ArrayList;
import java.util.List;

@NgComponent("scale-station-ekw-graph-report")
@NgComponentTagAttribute(key = "style", value = "width:100%")
public class ScaleStationEkwGraphReport
		extends ScaleStationEkwGraph
{
	/**
	 * The parent constructor runs first through the implicit super(), so registration is inherited
	 * and only an inline height is added.
	 */
	public ScaleStationEkwGraphReport()
	{
		addStyle("height", "350px");
	}

	@Override
	public List<String> styles()
	{
		// This replaces the parent's rule and sets only height and display, leaving width to the
		// style attribute declared for the component tag.
		List<String> out = new ArrayList<>();

		out.add(":host {" +
		        "height: 350px;" +
		        "display: block;" +
		        "}");

		return out;
	}
}
