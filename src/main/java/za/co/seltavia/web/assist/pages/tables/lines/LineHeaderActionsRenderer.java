/*
 * Renders the lines grid's action-column header as a cluster holding one neutral, outlined plus
 * button titled "Add new line". No event or click binding is attached to it here.
 */
package za.co.seltavia.web.assist.pages.tables.lines;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.plugins.aggrid.headers.DefaultHeaderComponent;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;

import za.co.uweassist.web.theme.Icon;

/**
 * Header renderer with an "Add new line" action button.
 */
@NgComponent("line-header-renderer")
public class LineHeaderActionsRenderer extends DefaultHeaderComponent<LineHeaderActionsRenderer>
{
	@Override
	public void init()
	{
		// Children are added only on the first init, so calling init again never duplicates the
		// button.
		if(!isInitialized())
		{
			WaCluster btns = new WaCluster();
			WaButton<?> addNewButton = new WaButton<>().addAttribute("title", "Add new line")
			                              .setAppearance(Appearance.Outlined)
			                              .setVariant(Variant.Neutral)
			                              .add(new Icon().setName("plus")
			                                             .addAttribute("size", "medium"));
			btns.add(addNewButton);
			add(btns);
		}
		// The base header component is initialised on every call, whether or not content was just
		// added.
		super.init();
	}
}
