/*
 * Renders a cell whose value is a collection of stations, repeating one badge per station through
 * *ngFor and showing each station's stationNumber.
 */
package za.co.seltavia.web.assist.pages.tables.lines;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.plugins.aggrid.cellrenderers.DefaultCellRenderer;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.badge.WaBadge;

/**
 * Renders the stations attached to a line as small badges.
 */
@NgComponent("pack-session-line-stations-cell-renderer")
public class LineStationsCellRenderer extends DefaultCellRenderer<LineStationsCellRenderer>
{

	@Override
	public void init()
	{
		if(!isInitialized())
		{
			WaCluster row = new WaCluster();

			// The cast is needed because addClass returns a less specific type. A null or empty
			// value makes ngFor render no badges, so the cell is left blank.
			WaBadge txt = (WaBadge) new WaBadge().addClass("me-1")
								.addAttribute("*ngFor", "let station of value")
								.add("{{ station.stationNumber }}");

			row.add(txt);

			// The row cluster is added only on the first init.
			add(row);
		}
		super.init();
	}

}
