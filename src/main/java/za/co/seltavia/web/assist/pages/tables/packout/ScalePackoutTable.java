/*
 * Builds an AG Grid Enterprise table, declared through JWebMP Angular annotations, that totals
 * packout per pack instruction, line and station from the weighed fields of each season row
 * (totalWeighedCount, weighedBoxes, totalWeighedWeight and the like). Its rows come from the
 * constructor's binding of filterSeasonRows over sessionReportProvider.sessionReport.seasonRows,
 * filtered by the type chosen in app.scaleOrBarcode. Grid events and window resizes all lead to
 * onSizeColumnsToFit, which does nothing until onGridReady has saved the api. After the view
 * initialises, sessionReportProvider.checkData() is called.
 */
package za.co.seltavia.web.assist.pages.tables.packout;

import com.guicedee.services.jsonrepresentation.IJsonRepresentation;
import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.functions.NgAfterViewInit;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.plugins.aggridenterprise.options.AgGridEnterpriseColumnDef;

import java.util.Collection;

import za.co.seltavia.web.assist.pages.tables.DefaultTable;
import za.co.seltavia.web.assist.pages.tables.packout.renderers.PackoutUnitKgCellRenderer;
import za.co.seltavia.web.assist.pages.tables.renderers.ZeroPaddedTwoDecimalRenderer;
import za.co.seltavia.web.assist.pages.tables.stations.renderers.WastePercentageScaleCellRenderer;
import za.co.seltavia.web.assist.providers.SessionReportDTOProvider;
import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.dto.reports.PackInstructionPackoutDTO;

/**
 * filterSeasonRows copies the rows, keeping them all when the selection is missing, empty or only
 * spaces. Otherwise it keeps rows whose type matches the selection ignoring case, so selection
 * "scale" keeps types "SCALE" and "Scale". A row without a type never matches a non-empty
 * selection, and a non-array input, or any thrown error on an array, yields [] or a plain copy.
 * The sizing call is deferred by setTimeout so it runs after the current render cycle. The export
 * file name is padded to "YYYY-MM-DD HH-mm", with month getMonth()+1, and is fixed when the
 * component is created.
 */
@NgComponent(value = "scalePackoutTable", providedIn = "any")
@NgComponentReferences(value = {
        @NgComponentReference(value = PackInstructionPackoutDTO.class, referenceOnly = true),
        @NgComponentReference(value = ZeroPaddedTwoDecimalRenderer.class, referenceOnly = true),
        @NgComponentReference(value = WastePercentageScaleCellRenderer.class, referenceOnly = true),
        @NgComponentReference(value = PackoutUnitKgCellRenderer.class, referenceOnly = true),
        @NgComponentReference(value = SessionReportDTOProvider.class, referenceOnly = true),
        @NgComponentReference(value = AppProvider.class, referenceOnly = true)

})
@NgMethod(value = """
		// Save the grid API when the grid is ready
		  onGridReady(params: any): void {
		    if(this.scalePackoutTable)
		                this.scalePackoutTable.api = params.api;
		    this.onSizeColumnsToFit(); // Automatically fit columns on load
		  }

		  // Adjust column sizes to fit the grid width
		  onSizeColumnsToFit(): void {
		    if (this.scalePackoutTable?.api) {
		      // Defer to avoid AG Grid error #252 (calling API during render cycle)
		      setTimeout(() => this.scalePackoutTable?.api.sizeColumnsToFit(), 0);
		    }
		  }

		  // Fit columns when first data is rendered
		  onFirstDataRendered(): void {
		    this.onSizeColumnsToFit();
		  }

		  // Fit columns when grid size changes (e.g., window resize, container layout)
		  onGridSizeChanged(): void {
		    this.onSizeColumnsToFit();
		  }

		  // Handle browser window resize
		  @HostListener('window:resize', ['$event'])
		  onWindowResize(event: any): void {
		    this.onSizeColumnsToFit();
		  }
		""")
@NgImportReference(value = "themeBalham", reference = "ag-grid-community")
@NgImportReference(value = "HostListener", reference = "@angular/core")
@NgImportReference(value = "Injectable", reference = "@angular/core")
@NgField("""
		theme = themeBalham.withParams({
		    wrapperBorder: false,
		    headerRowBorder: true,
		    rowBorder: { style: 'solid', width: 1, color: 'darkslategray' }
		});
		""")
@NgField(value = """
		excelExportParams = (() => {
		  const pad = (n:number) => n.toString().padStart(2, '0');
		  const now = new Date();
		  const dateTime = `${now.getFullYear()}-${pad(now.getMonth()+1)}-${pad(now.getDate())} ${pad(now.getHours())}-${pad(now.getMinutes())}`;
		  return { sheetName: 'Packout', fileName: `Packout Export - ${dateTime}` } as any;
		})();
		""")
@NgMethod("""
  // Filters the unified season rows by the current Scale/Barcode selection (case-insensitive).
  // Kept as a component method to avoid Angular template parser errors with inline arrow functions.
  filterSeasonRows(rows: any[]): any[] {
    try {
      const arr = Array.isArray(rows) ? rows : [];
      const selRaw = ((this.app?.scaleOrBarcode ?? '') + '');
      const sel = selRaw.toUpperCase();
      if (!sel || !sel.trim().length) {
        return arr.slice();
      }
      return arr.filter((r: any) => {
        const t = ((r?.type ?? '') + '').toUpperCase();
        return t === sel;
      }).slice();
    } catch {
      return (Array.isArray(rows) ? rows.slice() : []);
    }
  }
""")
@NgAfterViewInit("this.sessionReportProvider.checkData()")
public class ScalePackoutTable
        extends DefaultTable<ScalePackoutTable> {
    /**
     * Creates the scale packout grid with its grouping and weighed total columns.
     */
    public ScalePackoutTable() {
        super();
        setID("scalePackoutTable");
        addClass("sticky-ag-header");
        // autoHeight sizes the grid to all its rows, so the page scrolls instead of the grid body.
        addAttribute("domLayout", "autoHeight");
        setWidth("100%");
        // Bind row data to unified seasonRows and filter by Scale/Barcode selection
        getOptions().setRowDataRaw("filterSeasonRows(sessionReportProvider.sessionReport.seasonRows)");
        getOptions().setGroupSuppressBlankHeader(true);
        getOptions().setRowGroupPanelShow("onlyWhenGrouping");
        // Cells flash when a value changes after the bound seasonRows are replaced.
        getOptions().getDefaultColDef().setEnableCellChangeFlash(true);
        // Charts created from this grid draw on a transparent background.
        getOptions().setChartThemeOverridesRaw("({ common: { background: { fill: 'transparent' } } })");
        // Saving the api here is what enables the later firstDataRendered and gridSizeChanged
        // handlers to size columns.
        addAttribute("(gridReady)", "onGridReady($event)");
        addAttribute("(firstDataRendered)", "onFirstDataRendered()");
        addAttribute("(gridSizeChanged)", "onGridSizeChanged()");

        // The three rowGroup columns nest in this order: pack instruction, line, then station. All
        // three sort ascending, so groups appear in name and number order at every level. The
        // outer two are hidden because the auto group column shows them.
        addColumnDef(new AgGridEnterpriseColumnDef("packInstructionName","Pack Instruction").setEnableRowGroup(true).setRowGroup(true).setEnablePivot(true).setHide(true).setFilter(true).setSortable(true).setSort("asc"));
        addColumnDef(new AgGridEnterpriseColumnDef("lineName","Line").setEnableRowGroup(true).setRowGroup(true).setEnablePivot(true).setHide(true).setFilter(true).setSortable(true).setSort("asc"));
        // Station # stays visible as a column besides being a group, and is kept out of pivoting
        // even though the pivot option is enabled.
        addColumnDef(new AgGridEnterpriseColumnDef("stationNumber","Station #").setEnableRowGroup(true).setRowGroup(true).setEnablePivot(true).setHide(false).setFilter(true).setSortable(true).setPivot(false).setSort("asc"));
	    // Summed columns add their children's values. For example, weighed units of 12 and 8 at
	    // two stations give 20 on their line group and on each higher level.
	    addColumnDef(new AgGridEnterpriseColumnDef("totalWeighedCount", "Units").setCellRenderer(new ZeroPaddedTwoDecimalRenderer()).setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER).setAggFunc("sum").setSortable(true));
	    addColumnDef(new AgGridEnterpriseColumnDef("weighedBoxes","Boxes").setCellRenderer(new ZeroPaddedTwoDecimalRenderer()).setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER).setAggFunc("sum").setSortable(true));
	    addColumnDef(new AgGridEnterpriseColumnDef("weighedPallets","Pallets").setCellRenderer(new ZeroPaddedTwoDecimalRenderer()).setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER).setAggFunc("sum").setSortable(true));
	    addColumnDef(new AgGridEnterpriseColumnDef("weighedEkwCount","@4.5").setCellRenderer(new ZeroPaddedTwoDecimalRenderer()).setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER).setAggFunc("sum").setSortable(true));
	    addColumnDef(new AgGridEnterpriseColumnDef("totalWeighedWeight", "kg").setCellRenderer(new ZeroPaddedTwoDecimalRenderer()).setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER).setAggFunc("sum").setSortable(true));
	    addColumnDef(new AgGridEnterpriseColumnDef("weighedEkwEquivalent", "@4.5kg").setCellRenderer(new ZeroPaddedTwoDecimalRenderer()).setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER).setAggFunc("sum").setSortable(true));
	    addColumnDef(new AgGridEnterpriseColumnDef("totalWasteWeight", "Waste kg").setCellRenderer(new ZeroPaddedTwoDecimalRenderer()).setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER).setAggFunc("sum").setSortable(true));
	    // avg gives an unweighted mean of child percentages, so 5% and 15% show 10% whatever the
	    // weights behind them.
	    addColumnDef(new AgGridEnterpriseColumnDef("wastePercentageScale", "Waste %").setCellRenderer(new WastePercentageScaleCellRenderer()).setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER).setAggFunc("avg").setSortable(true));
	    addColumnDef(new AgGridEnterpriseColumnDef("targetEkw", "Target").setCellRenderer(new ZeroPaddedTwoDecimalRenderer()).setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER).setAggFunc("sum").setSortable(true));


        // Default: fill available width evenly using flex
        getOptions().getDefaultColDef().setFlex(1);


        addAttribute("[theme]", "theme");
        // Excel exports use the sheet name and time-stamped file name from excelExportParams.
        addAttribute("[defaultExcelExportParams]", "excelExportParams");
        addAttribute("(gridReady)", "onGridReady($event)");
        // Starts with pack instruction and line groups open and station groups closed.
        getOptions().setGroupDefaultExpanded(2);
    }

    // Returns null, since the grid's rows reach it through the rowData expression bound in the
    // constructor.
    @Override
    public <T extends Collection<T> & IJsonRepresentation<T>> T fetchData() {
        return null;
    }

    // Names rowId as the row identifier field, so each season row needs a distinct rowId value.
    @Override
    public String getRowIdFieldName() {
        return "rowId";
    }


}
