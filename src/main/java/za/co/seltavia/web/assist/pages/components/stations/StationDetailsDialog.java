/*
 * Read-only dialog showing the line, station number, staff count, scanned units, scanned weight
 * and last scan time of app.selectedStation, taken from AppProvider. Every binding uses ?., so
 * with no station selected each row shows its label with an empty value. DatePipe is imported for
 * the last-log time.
 */
package za.co.seltavia.web.assist.pages.components.stations;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportModule;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.WaStack;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;
import com.jwebmp.webawesome.components.dialog.WaDialog;

import za.co.seltavia.web.assist.providers.app.AppProvider;

@NgComponent("uwe-station-details-dialog")
@NgComponentReference(AppProvider.class)
@NgImportReference(reference = "@angular/common", value = "DatePipe")
@NgImportModule("DatePipe")
public class StationDetailsDialog extends WaDialog<StationDetailsDialog> implements INgComponent<StationDetailsDialog> {

	public StationDetailsDialog() {
		super("stationDetailsDialog");
		// Bound as an Angular property expression, so lightDismiss receives the boolean true
		// rather than an attribute string.
		this.addAttribute("[lightDismiss]", "true")
				.setWidth("640px")
				.addAttribute("label", "Station Details");

		WaStack body = new WaStack();
		// number:'1.0-2' keeps at least one integer digit and at most two decimals, so 1234.5
		// shows as 1,234.5 in an en-US locale.
		body.add(new DivSimple<>().add("Line: {{ app.selectedStation?.lineName }}"))
				.add(new DivSimple<>().add("Station: {{ app.selectedStation?.stationNumber }}"))
				.add(new DivSimple<>().add("Staff: {{ app.selectedStation?.staffCountAtStation }}"))
				.add(new DivSimple<>().add("Units: {{ app.selectedStation?.totalScannedCount }}"))
				.add(new DivSimple<>().add("Weight: {{ app.selectedStation?.totalScannedWeight | number:'1.0-2' }}"))
				.add(new DivSimple<>().addAttribute("style", "font-size: 0.9em; opacity: 0.8;").add("Last Log: {{ app.selectedStation?.timeOfLateScannedTransaction | date:'short' }}"));

		this.add(body);

		// data-dialog="close" makes Web Awesome close the surrounding dialog when the button is
		// clicked.
		this.add(new WaButton<>("Close")
				.setVariant(Variant.Neutral)
				.setAppearance(Appearance.Outlined)
				.addAttribute("slot", "footer")
				.addAttribute("data-dialog", "close"));
	}
}
