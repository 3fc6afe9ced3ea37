package za.co.seltavia.web.assist.pages.tables.lines;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.plugins.aggrid.cellrenderers.DefaultCellRenderer;

import za.co.seltavia.web.assist.pages.components.session.LineDetailsSelection;

/**
 * Renderer for the Line column cell that displays the line details selection.
 */
@NgComponent("line-name-cell-renderer")
public class LineNameCellRenderer extends DefaultCellRenderer<LineNameCellRenderer>
{

	@Override
	public void init()
	{
		// The selection component is added once. It takes no arguments here.
		if(!isInitialized())
		{
			LineDetailsSelection details = new LineDetailsSelection();
			add(details);
		}
		// Called on every init, inside or outside the first build.
		super.init();
	}
}
