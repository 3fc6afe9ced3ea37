/*
 * Shows a row's scanned EKW count in the grid's Barcode column, and the cell appears only when the
 * row has results.
 */
package za.co.seltavia.web.assist.pages.tables.sessions;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.plugins.aggrid.cellrenderers.DefaultCellRenderer;

import za.co.seltavia.web.assist.providers.app.AppProvider;

@NgComponent("packing-session-barcode-results-cell-renderer")
@NgComponentReference(AppProvider.class)
public class PackingSessionResultsScannedCellRenderer extends DefaultCellRenderer<PackingSessionResultsScannedCellRenderer> {
	@Override
	public void init() {
		if (!isInitialized()) {
			// No initialization needed - renders HTML directly via addAttribute/add
		}
	}

	/**
	 * The content is built here rather than in init, using Angular's number pipe with '2.2-2' in
	 * en-US style, so 3.456 renders as "03.46 EKW" and 1234.5 as "1,234.50 EKW".
	 */
	public PackingSessionResultsScannedCellRenderer() {
		// Container renders only when results exist
		addAttribute("*ngIf", "params.data.results");

		// Barcodes Scanned
		add("{{params.data.results.scannedEkwCount | number : '2.2-2' : 'en-US'}} EKW");
	}
}
