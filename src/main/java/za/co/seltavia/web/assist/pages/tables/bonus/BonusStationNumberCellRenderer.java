package za.co.seltavia.web.assist.pages.tables.bonus;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportModule;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.plugins.aggrid.cellrenderers.DefaultCellRenderer;
import com.jwebmp.webawesome.components.Size;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;

import za.co.seltavia.web.assist.providers.app.AppProvider;

/**
 * Renders the station number as a clickable button to set the selected station on AppProvider.
 */
@NgComponent(value = "bonus-station-number-cell-renderer")
@NgImportReference(value = "DecimalPipe", reference = "@angular/common")
@NgComponentReference(value = AppProvider.class)
@NgImportModule(value = "DecimalPipe")
public class BonusStationNumberCellRenderer
		extends DefaultCellRenderer<BonusStationNumberCellRenderer>
{
	/**
	 * The number pipe '3.0-0' pads to at least three integer digits with no decimals, so 7 shows
	 * as 007 and 1234 as 1,234.
	 */
	public BonusStationNumberCellRenderer()
	{
		WaButton<?> btn = new WaButton<>();
		btn.setAppearance(Appearance.Plain);
		btn.setSize(Size.Small);

		// On click: set the selected station row in AppProvider and open the station details dialog
		btn.addAttribute("(click)", "app.selectedStation = params?.data");
		// The click stores the whole row as app.selectedStation, while data-dialog opens
		// stationDetailsDialog.
		btn.addAttribute("data-dialog", "open stationDetailsDialog");


		// Display the number with pipe formatting
		btn.setText("{{ params?.value | number: '3.0-0' : 'en-US' }}");

		this.add(btn);
	}
}
