/*
 * Builds an AG Grid Enterprise table, declared through JWebMP Angular annotations, that totals
 * packout per pack instruction, line and station from the count, boxes, pallets, weight and waste
 * fields of each season row. The constructor binds row data to filterSeasonRows over
 * sessionReportProvider.sessionReport.seasonRows, so rows reach the grid through that template
 * expression, narrowed to the type chosen in app.scaleOrBarcode. The gridReady, firstDataRendered
 * and gridSizeChanged events and window resizes all lead to onSizeColumnsToFit, which acts only
 * after onGridReady has stored the grid api. After the view initialises,
 * sessionReportProvider.checkData() is called.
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
 * filterSeasonRows returns a new array on every call: a non-array input gives [], and an empty or
 * whitespace-only selection gives a copy of all rows. Otherwise it keeps only rows whose
 * upper-cased type equals the upper-cased selection. For example, selection "Barcode" keeps rows
 * typed "BARCODE" or "barcode", while rows with no type become '' and are dropped. The selection
 * is not trimmed before comparing. excelExportParams is computed once per component instance, so
 * the file name stamp reflects creation time, not export time.
 */
@NgComponent(value = "barcodePackoutTable", providedIn = "any")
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
		    if(this.barcodePackoutTable)
		                this.barcodePackoutTable.api = params.api;
		    this.onSizeColumnsToFit(); // Automatically fit columns on load
		  }

		  // Adjust column sizes to fit the grid width
		  onSizeColumnsToFit(): void {
		    if (this.barcodePackoutTable?.api) {
		      // Defer to avoid AG Grid error #252 (calling API during render cycle)
		      setTimeout(() => this.barcodePackoutTable?.api.sizeColumnsToFit(), 0);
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
@NgImportReference(value = "HostListener" ,reference = "@angular/core")
@NgImportReference(value = "Injectable" ,reference = "@angular/core")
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
public class BarcodePackoutTable
		extends DefaultTable<BarcodePackoutTable> {
	/**
	 * Creates the barcode packout grid with its grouping and total columns.
	 */
	public BarcodePackoutTable() {
		super();
		setID("barcodePackoutTable");
		addClass("sticky-ag-header");
		// autoHeight makes the grid grow to hold every row rather than scroll inside a fixed
		// height.
		addAttribute("domLayout", "autoHeight");
		setWidth("100%");
		// Bind row data to unified seasonRows and filter by Scale/Barcode selection
		getOptions().setRowDataRaw("filterSeasonRows(sessionReportProvider.sessionReport.seasonRows)");
		getOptions().setGroupSuppressBlankHeader(true);
		getOptions().setRowGroupPanelShow("onlyWhenGrouping");
		// Cells flash when their value changes after the bound rows are replaced.
		getOptions().getDefaultColDef().setEnableCellChangeFlash(true);
		// Charts built from this grid get a transparent background.
		getOptions().setChartThemeOverridesRaw("({ common: { background: { fill: 'transparent' } } })");
		// onGridReady must run before the resize handlers do anything, because onSizeColumnsToFit
		// skips the call until the api has been saved.
		addAttribute("(gridReady)", "onGridReady($event)");
		addAttribute("(firstDataRendered)", "onFirstDataRendered()");
		addAttribute("(gridSizeChanged)", "onGridSizeChanged()");

// AG Grid nests groups in the order of the rowGroup columns: Pack Instruction, then Line, then
// Station #. The two outer grouping columns are hidden because the auto group column already shows
// their values, while Station # stays visible as a column too.
addColumnDef(new AgGridEnterpriseColumnDef("packInstructionName","Pack Instruction")
		.setEnableRowGroup(true)
		.setRowGroup(true)
		.setEnablePivot(true)
		.setHide(true).setFilter(true).setSortable(true));

// Line is the only grouping column here with an initial ascending sort.
addColumnDef(new AgGridEnterpriseColumnDef("lineName","Line")
		.setEnableRowGroup(true)
		.setRowGroup(true)
		.setEnablePivot(true)
		.setHide(true).setFilter(true).setSortable(true).setSort("asc"));

addColumnDef(new AgGridEnterpriseColumnDef("stationNumber","Station #")
		.setEnableRowGroup(true)
		.setRowGroup(true)
		.setEnablePivot(true)
		.setHide(false).setFilter(true).setSortable(true));

// Each numeric column uses sum, so a group shows the total of its children. For example, two
// stations with 10 and 15 units give 25 on their line row.
addColumnDef(new AgGridEnterpriseColumnDef("count","Units").setCellRenderer(new ZeroPaddedTwoDecimalRenderer()).setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER).setAggFunc("sum").setSortable(true));

addColumnDef(new AgGridEnterpriseColumnDef("boxes","Boxes").setCellRenderer(new ZeroPaddedTwoDecimalRenderer()).setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER).setAggFunc("sum").setSortable(true));

addColumnDef(new AgGridEnterpriseColumnDef("pallets","Pallets").setCellRenderer(new ZeroPaddedTwoDecimalRenderer()).setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER).setAggFunc("sum").setSortable(true));

addColumnDef(new AgGridEnterpriseColumnDef("ekwCount","@4.5").setCellRenderer(new ZeroPaddedTwoDecimalRenderer()).setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER).setAggFunc("sum").setSortable(true));

addColumnDef(new AgGridEnterpriseColumnDef("weight", "kg").setCellRenderer(new ZeroPaddedTwoDecimalRenderer()).setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER).setAggFunc("sum").setSortable(true));

addColumnDef(new AgGridEnterpriseColumnDef("ekwEquivalent", "@4.5kg").setCellRenderer(new ZeroPaddedTwoDecimalRenderer()).setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER).setAggFunc("sum").setSortable(true));

addColumnDef(new AgGridEnterpriseColumnDef("totalWasteWeight", "Waste kg").setCellRenderer(new ZeroPaddedTwoDecimalRenderer()).setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER).setAggFunc("sum").setSortable(true));

// avg is a plain mean of the child values, not weighted by kg. Stations at 10% and 20% show 15% on
// their group even if one packed far more.
addColumnDef(new AgGridEnterpriseColumnDef("wastePercentageScale", "Waste %").setCellRenderer(new WastePercentageScaleCellRenderer()).setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER).setAggFunc("avg").setSortable(true));

addColumnDef(new AgGridEnterpriseColumnDef("targetEkw", "Target").setCellRenderer(new ZeroPaddedTwoDecimalRenderer()).setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER).setAggFunc("sum").setSortable(true));

		
		// Default: fill available width evenly using flex
		getOptions().getDefaultColDef().setFlex(1);
		// Opens the first two group levels (pack instruction and line) on load, while station
		// groups start collapsed.
		getOptions().setGroupDefaultExpanded(2);
		addAttribute("[theme]", "theme");


		// Excel exports take their sheet name and time-stamped file name from the
		// excelExportParams field.
		addAttribute("[defaultExcelExportParams]", "excelExportParams");
		addAttribute("(gridReady)", "onGridReady($event)");
	}
    // Returns null, because this grid's rows come from the rowData expression set in the
    // constructor.
    @Override
    public <T extends Collection<T> & IJsonRepresentation<T>> T fetchData()
    {
        return null;
    }

    // Names rowId as the row identifier field, so each season row needs a distinct rowId value.
    @Override
	public String getRowIdFieldName()
	{
		return "rowId";
	}
	
	
	
	}
