/*
 * Lays out the packout dashboard as a grid of top-five and bottom-five charts followed by a
 * full-width table, each in a scale variant and a barcode variant. Each pair is wrapped in *ngIf
 * checks on app.scaleOrBarcode, so only the variant for the current mode renders. If the value is
 * neither 'Scale' nor 'Barcode', none of the charts or tables appear. Every chart and table is
 * also wrapped in a WebSocket group under its own name.
 */
package za.co.seltavia.web.assist.pages.contents;

import com.jwebmp.core.base.angular.modules.services.angular.WebSocketGroupsDirective;
import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.webawesome.components.WaGrid;

import za.co.seltavia.web.assist.pages.charts.BarcodePackoutBottom5AgChart;
import za.co.seltavia.web.assist.pages.charts.BarcodePackoutTop5AgChart;
import za.co.seltavia.web.assist.pages.charts.ScalePackoutBottom5AgChart;
import za.co.seltavia.web.assist.pages.charts.ScalePackoutTop5AgChart;
import za.co.seltavia.web.assist.pages.tables.packout.BarcodePackoutTable;
import za.co.seltavia.web.assist.pages.tables.packout.ScalePackoutTable;

/**
 * Packout dashboard content.
 */
public class PackoutContent
        extends DefaultContents<PackoutContent>
{
    /**
     * Instantiates a new packout content.
     */
    public PackoutContent()
    {
		// The grid has two cells, packoutTop5 and packoutBottom5, and each cell holds both mode
		// variants of its chart.
		WaGrid grid = new WaGrid();
		// Because Angular's *ngIf removes an inactive branch from the DOM, switching
		// app.scaleOrBarcode destroys one chart component and creates the other instead of merely
		// hiding it.
		grid.add(new DivSimple().add(new DivSimple().setID("packoutTop5")
                                                    .add(new DivSimple().addAttribute("*ngIf", "app.scaleOrBarcode === 'Scale'")
                                                                        .add(WebSocketGroupsDirective.addGroup(new DivSimple().add(new ScalePackoutTop5AgChart()), "scalePackoutTop5AgChart")))
                                                    .add(new DivSimple().addAttribute("*ngIf", "app.scaleOrBarcode === 'Barcode'")
                                                                        .add(WebSocketGroupsDirective.addGroup(new DivSimple().add(new BarcodePackoutTop5AgChart()), "barcodePackoutTop5AgChart")))))
            .add(new DivSimple().add(new DivSimple().setID("packoutBottom5")
                                                    .add(new DivSimple().addAttribute("*ngIf", "app.scaleOrBarcode === 'Scale'")
                                                                        .add(WebSocketGroupsDirective.addGroup(new DivSimple().add(new ScalePackoutBottom5AgChart()), "scalePackoutBottom5AgChart")))
                                                    .add(new DivSimple().addAttribute("*ngIf", "app.scaleOrBarcode === 'Barcode'")
                                                                        .add(WebSocketGroupsDirective.addGroup(new DivSimple().add(new BarcodePackoutBottom5AgChart()), "barcodePackoutBottom5AgChart")))));
        add(grid);
        // The tables are added after the grid and outside it, each in a full-width div that also
        // carries the wa-grid class. Like the charts, the scale and barcode tables are toggled by
        // app.scaleOrBarcode.
        add(new DivSimple().addAttribute("*ngIf", "app.scaleOrBarcode === 'Scale'")
                           .add(WebSocketGroupsDirective.addGroup(new DivSimple().addStyle("width:100%")
                                                        .addClass("wa-grid")
                                                        .add(new ScalePackoutTable()), "scalePackoutTable")));
		add(new DivSimple().addAttribute("*ngIf", "app.scaleOrBarcode === 'Barcode'")
		                   .add(WebSocketGroupsDirective.addGroup(new DivSimple().addStyle("width:100%")
		                                                .addClass("wa-grid")
		                                                .add(new BarcodePackoutTable()), "barcodePackoutTable")));
	}
}
