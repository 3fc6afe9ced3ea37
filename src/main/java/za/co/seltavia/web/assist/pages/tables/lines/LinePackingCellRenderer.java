/*
 * Renders a cell showing two text-style buttons with a line's pack-instruction group name and its
 * scanned and scale totals. Both read from params.data rather than from the cell value, and a
 * missing group name shows as 'None'.
 */
package za.co.seltavia.web.assist.pages.tables.lines;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.plugins.aggrid.cellrenderers.DefaultCellRenderer;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.button.WaButton;

/**
 * Renders a packing-related summary for a line (group details and scale values).
 */
@NgComponent("line-packing-cell-renderer")
public class LinePackingCellRenderer extends DefaultCellRenderer<LinePackingCellRenderer>
{

	@Override
	public void init()
	{
		// This guard stops the two summary buttons from being added twice when init is called
		// again.
		if(!isInitialized())
		{
			WaCluster container = new WaCluster();

			// Show pack-instruction group name and scale totals
			WaButton<?> groupName =
					new WaButton<>().setText("Group: {{ params?.data?.packInstructionGroupName || 'None' }}")
					                       .addAttribute("appearance", "text");

			// Missing values fall back to 0 in the template. For example, data with
			// scannedEkwCount 12 and no scaleTotalKg renders "EKW: 12 | Kg: 0".
			WaButton<?> totals =
					new WaButton<>().setText("EKW: {{ params?.data?.scannedEkwCount || 0 }} | Kg: {{ params?.data?.scaleTotalKg || 0 }}")
					                       .addAttribute("appearance", "text");

			container.add(groupName);
			container.add(totals);

			add(container);
		}
		// This call runs on every init, after the guarded setup.
		super.init();
	}

}
