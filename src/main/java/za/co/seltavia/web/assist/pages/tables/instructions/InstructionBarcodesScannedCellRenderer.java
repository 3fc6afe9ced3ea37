/*
 * Shows the row's scanned-barcode count as a badge whose colour depends on whether any barcodes
 * were scanned.
 */
package za.co.seltavia.web.assist.pages.tables.instructions;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.plugins.aggrid.cellrenderers.DefaultCellRenderer;
import com.jwebmp.webawesome.components.badge.WaBadge;

@NgComponent("pack-instruction-barcodes-cell-renderer")
public class InstructionBarcodesScannedCellRenderer
		extends DefaultCellRenderer<InstructionBarcodesScannedCellRenderer>
{
	@Override
	public void init()
	{
		if (!isInitialized())
		{
			// All three bindings test summary?.barcodesScanned > 0; the class expression is one
			// string split across concatenations. A count of 5 gives a success, outlined,
			// wa-brand-blue badge reading 5. A missing summary yields undefined, which fails the
			// test, so the badge is danger and accent, and ?? 0 makes it read 0.
			var badge = new WaBadge().addAttribute("[variant]","params.data.summary?.barcodesScanned > 0 ? 'success' : 'danger'").addAttribute
					("[appearance]", "params.data.summary?.barcodesScanned > 0 ? 'outlined' : 'accent'").addAttribute("[class.wa-brand-blue]",
			                                                                                                              "params" + ".data.summary?" +
					                                                                                                              ".barcodesScanned > 0")
					.add("{{ params.data.summary?.barcodesScanned ?? 0}}");
			add(badge);
		}
		super.init();
	}
}
