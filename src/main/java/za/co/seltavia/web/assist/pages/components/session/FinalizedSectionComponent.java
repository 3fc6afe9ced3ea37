/*
 * Session results section, shown only when app.packingSession and its results are both present.
 * Under the report header it shows either the scale or the barcode packout chart and station
 * details table. Each one is wrapped in a div whose *ngIf picks it from app.scaleOrBarcode, and
 * any other value shows neither. The station details dialog is always added.
 */
package za.co.seltavia.web.assist.pages.components.session;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.html.DivSimple;

import za.co.seltavia.web.assist.pages.charts.BarcodePackoutAllStationsAgChart;
import za.co.seltavia.web.assist.pages.charts.ScalePackoutAllStationsAgChart;
import za.co.seltavia.web.assist.pages.components.stations.StationDetailsDialog;
import za.co.seltavia.web.assist.pages.parts.ReportHeader;
import za.co.seltavia.web.assist.pages.tables.stations.BarcodeStationDetailsTable;
import za.co.seltavia.web.assist.pages.tables.stations.ScaleStationDetailsTable;

@NgComponent("uwe-session-finalized")
public class FinalizedSectionComponent extends DivSimple<FinalizedSectionComponent> {

	public FinalizedSectionComponent() {
		addAttribute("*ngIf", "app.packingSession && app.packingSession.results");
		add(new ReportHeader());
		add(new DivSimple<>().addAttribute("*ngIf", "app.scaleOrBarcode === 'Scale'")
							 .add(new ScalePackoutAllStationsAgChart()));
		add(new DivSimple<>().addAttribute("*ngIf", "app.scaleOrBarcode === 'Barcode'")
							 .add(new BarcodePackoutAllStationsAgChart()));
		// Empty placeholder with the ID compositeGraph; nothing in this class fills it.
		add(new DivSimple<>().setID("compositeGraph"));
		add(new StationDetailsDialog());
		ScaleStationDetailsTable scaleDetailsTable = new ScaleStationDetailsTable();
		// The scale table's floating filter row height is set to 1, while the barcode table keeps
		// its own options.
		scaleDetailsTable.getOptions().setFloatingFiltersHeight(1);
		add(new DivSimple<>().addAttribute("*ngIf", "app.scaleOrBarcode === 'Scale'")
							 .add(scaleDetailsTable));
		add(new DivSimple<>().addAttribute("*ngIf", "app.scaleOrBarcode === 'Barcode'")
							 .add(new BarcodeStationDetailsTable()));
	}
}
