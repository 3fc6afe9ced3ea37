/*
 * Shows a live AG Grid of per-station packing totals for the current session, grouped by line. The
 * column tree is built in Java, and the data logic runs as TypeScript carried in the annotations.
 * After the view initialises, the TypeScript asks SessionRowsStationService to load the session's
 * rows and subscribes to its changes, and each change recomputes a cached, filtered array that the
 * grid reads through filteredRows. A new id from packingSessionId$ repeats the load and replaces
 * the row subscription, and destroy releases both subscriptions.
 */
package za.co.seltavia.web.assist.pages.tables.stations;

import com.guicedee.services.jsonrepresentation.IJsonRepresentation;
import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.constructors.NgConstructorBody;
import com.jwebmp.core.base.angular.client.annotations.functions.NgAfterViewInit;
import com.jwebmp.core.base.angular.client.annotations.functions.NgOnDestroy;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportModule;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReferences;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgFields;
import com.jwebmp.plugins.aggridenterprise.AgGridEnterprise;
import com.jwebmp.plugins.aggridenterprise.options.AgGridEnterpriseColumnDef;

import java.util.Collection;
import java.util.List;

import za.co.seltavia.web.assist.pages.tables.stations.renderers.LastLogTimeCellRenderer;
import za.co.seltavia.web.assist.pages.tables.stations.renderers.StaffHeaderRenderer;
import za.co.seltavia.web.assist.pages.tables.stations.renderers.TotalWasteCountCellRenderer;
import za.co.seltavia.web.assist.pages.tables.stations.renderers.TotalWasteWeightCellRenderer;
import za.co.seltavia.web.assist.pages.tables.stations.renderers.TotalWeighedWeightCellRenderer;
import za.co.seltavia.web.assist.pages.tables.stations.renderers.WastePercentageVsScaleCellRenderer;
import za.co.seltavia.web.assist.pages.tables.stations.renderers.WeighedBoxesCellRenderer;
import za.co.seltavia.web.assist.pages.tables.stations.renderers.WeighedEkwCountCellRenderer;
import za.co.seltavia.web.assist.pages.tables.stations.renderers.WeighedEkwEquivalentCellRenderer;
import za.co.seltavia.web.assist.pages.tables.stations.renderers.WeighedPalletsCellRenderer;
import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.seltavia.web.assist.services.SessionRowsStationService;

/**
 * loadData in the after-view-init code returns at once when the session id is empty, so the
 * previous id, cached rows and subscription stay in place until a non-empty id arrives.
 * Recomputation never runs inside an emission. A stream with pipe is moved onto asapScheduler, a
 * subscribe-only stream defers through a resolved promise, and the first fill is also seeded on a
 * microtask. If packingSessionId$ emits on subscribe, loadData runs twice, and the second run
 * unsubscribes the first row subscription before taking a new one, so only one stays live.
 */
@NgComponent("scale-session-station-table")
@NgImportReferences({
        // These names become imports of the generated TypeScript, and any name the snippets use
        // must be listed here to resolve. The after-view-init code uses observeOn and
        // asapScheduler. The constructor body passes the ag-grid module names to
        // ModuleRegistry.registerModules, which runs again each time an instance is constructed.
        // IntegratedChartsModule is registered through with(AgChartsEnterpriseModule), so the
        // charting module is tied to it rather than registered on its own.
        @NgImportReference(value = "AgGridAngular", reference = "ag-grid-angular"),
        @NgImportReference(value = "observeOn", reference = "rxjs"),
        @NgImportReference(value = "asapScheduler", reference = "rxjs"),
        @NgImportReference(value = "ModuleRegistry", reference = "ag-grid-community"),
        @NgImportReference(value = "ClientSideRowModelModule", reference = "ag-grid-community"),
        @NgImportReference(value = "ValidationModule", reference = "ag-grid-community"),
        @NgImportReference(value = "RowSelectionModule", reference = "ag-grid-community"),
        @NgImportReference(value = "ClientSideRowModelApiModule", reference = "ag-grid-community"),
        @NgImportReference(value = "RowGroupingModule", reference = "ag-grid-enterprise"),
        @NgImportReference(value = "MenuModule", reference = "ag-grid-enterprise"),
        @NgImportReference(value = "ClipboardModule", reference = "ag-grid-enterprise"),
        @NgImportReference(value = "ExcelExportModule", reference = "ag-grid-enterprise"),
        @NgImportReference(value = "FiltersToolPanelModule", reference = "ag-grid-enterprise"),
        @NgImportReference(value = "NewFiltersToolPanelModule", reference = "ag-grid-enterprise"),
        @NgImportReference(value = "PivotModule", reference = "ag-grid-enterprise"),
        @NgImportReference(value = "AgChartsEnterpriseModule", reference = "ag-charts-enterprise"),
        @NgImportReference(value = "RowGroupingPanelModule", reference = "ag-grid-enterprise"),
        @NgImportReference(value = "AllEnterpriseModule", reference = "ag-grid-enterprise"),
        @NgImportReference(value = "IntegratedChartsModule ", reference = "ag-grid-enterprise")
})
@NgImportModule(value = "AgGridAngular")
@NgComponentReferences({
        // Unlike the entries below, this one is not referenceOnly, and the TypeScript reads
        // packingSessionId, packingSessionId$ and scaleOrBarcode from this.app. The renderer
        // classes are instantiated by the Java column definitions further down.
        // SessionRowsStationService is built with new in the _rowsSvc field initialiser rather
        // than injected, so each component instance constructs its own service object.
        @NgComponentReference(AppProvider.class),
        // Renderer components for reference
        @NgComponentReference(value = StaffHeaderRenderer.class, referenceOnly = true),
        @NgComponentReference(value = WeighedEkwCountCellRenderer.class, referenceOnly = true),
        @NgComponentReference(value = WeighedBoxesCellRenderer.class, referenceOnly = true),
        @NgComponentReference(value = WeighedPalletsCellRenderer.class, referenceOnly = true),
        @NgComponentReference(value = TotalWeighedWeightCellRenderer.class, referenceOnly = true),
        @NgComponentReference(value = WeighedEkwEquivalentCellRenderer.class, referenceOnly = true),
        @NgComponentReference(value = TotalWasteCountCellRenderer.class, referenceOnly = true),
        @NgComponentReference(value = TotalWasteWeightCellRenderer.class, referenceOnly = true),
        @NgComponentReference(value = WastePercentageVsScaleCellRenderer.class, referenceOnly = true),
        @NgComponentReference(value = LastLogTimeCellRenderer.class, referenceOnly = true),
        @NgComponentReference(value = SessionRowsStationService.class, referenceOnly = true)
})
@NgFields({
        // The filteredRows getter hands back the same array until the next service emission or selection change. This
        // means the grid's rowData input changes only when data actually changes, not on every
        // change-detection pass. _computeFilteredRows answers [] when there is no service, no
        // session id, a non-array result or any thrown error. Intake rows are dropped whatever the
        // selection: a row counts as intake if it is flagged intake, isIntake or intakeStation; if
        // isStationTruth is false; if its type is INTAKE or INTAKES; or if its stationName or
        // packInstructionName contains INTAKE. An empty scaleOrBarcode returns a copy of every
        // remaining row. Otherwise the match ignores case and also accepts a trailing S: a
        // selection of scale keeps rows typed SCALE or SCALES. The export file name is built once
        // when the component is created, so it carries the creation time, not the export time.
        // Hours and minutes are joined with a hyphen and zero-padded, so nine past eight reads
        // 08-09.
        @NgField("""
// Excel export params with timestamped filename
excelExportParams = (() => {
  const pad = (n:number) => n.toString().padStart(2, '0');
  const now = new Date();
  const dateTime = `${now.getFullYear()}-${pad(now.getMonth()+1)}-${pad(now.getDate())} ${pad(now.getHours())}-${pad(now.getMinutes())}`;
  return { sheetName: 'Session', fileName: `Session Export - ${dateTime}` } as any;
})();

// Service + state managed entirely by SessionRowsStationService
private _rowsSvc: any = new SessionRowsStationService();
private _sid: string = '';
private __rowsStationSub: any = null;
private __sessionIdSub: any = null;

// Backing array for rowData binding - updated reactively when service emits changes
private _cachedFilteredRows: any[] = [];
private _lastSel: string = '';

// Returns the cached filtered rows (updated via subscription or when the selection changes)
get filteredRows(): any[] {
  const sel = ('' + (this.app?.scaleOrBarcode ?? '')).toUpperCase();
  if (sel !== this._lastSel) {
    this._lastSel = sel;
    this._cachedFilteredRows = this._computeFilteredRows();
  }
  return this._cachedFilteredRows;
}

// Computes filtered rows from service data
private _computeFilteredRows(): any[] {
  try {
    const rows = (() => {
      try {
        if (!this._rowsSvc || !this._sid) { return []; }
        const r = this._rowsSvc.getRows(this._sid) || [];
        return Array.isArray(r) ? r : [];
      } catch { return []; }
    })();
    const sel = ('' + (this.app.scaleOrBarcode ?? '')).toUpperCase();
    // Always exclude Intake stations/rows regardless of selection
    const notIntake = (r:any) => {
      try {
        if (r && (r.intake === true)) return false;
        if (r && (r.isIntake === true || r.intakeStation === true)) return false;
        // Some intakes arrive with type 'Scale' but are flagged by isStationTruth=false
        if (r && (r.isStationTruth === false)) return false;
        const t = ('' + (r?.type ?? '')).toUpperCase();
        if (t === 'INTAKE' || t === 'INTAKES') return false;
        const sn = ('' + (r?.stationName ?? '')).toUpperCase();
        if (sn.includes('INTAKE')) return false;
        const pin = ('' + (r?.packInstructionName ?? '')).toUpperCase();
        if (pin.includes('INTAKE')) return false;
      } catch {}
      return true;
    };
    const base = rows.filter(notIntake);
    if (!sel) return base.slice();
    return base.filter(r => {
      const t = ('' + (r?.type ?? '')).toUpperCase();
      return t === sel || t === (sel + 'S');
    });
  } catch { return []; }
}
"""),
        @NgField("""
  autoGroupColDef = {
    headerName: 'Line',
    colId: 'lineName',
    minWidth: 80,
    flex: 1,
    cellRendererParams: {
        suppressCount: true
    }
  } as any;
""")
})
@NgAfterViewInit("""
  const loadData = () => {
    try {
      const sid = (this.app && this.app.packingSessionId) ? ('' + this.app.packingSessionId) : '';
      if (!sid) { return; }

      // Single source of truth: SessionRowsStationService
      this._sid = sid;
      this._rowsSvc.loadIfAbsent(sid);

      // Seed once on the next microtask in case the service doesn't immediately emit
      try { Promise.resolve().then(() => { this._cachedFilteredRows = this._computeFilteredRows(); }); } catch { /* noop */ }

      // Subscribe to reactive updates from SessionRowsStationService
      try {
        if (this.__rowsStationSub) { try { this.__rowsStationSub.unsubscribe?.(); } catch {} }
        const _obs:any = this._rowsSvc.changesFor(sid);
        this.__rowsStationSub = (() => {
          try {
            if (_obs && typeof _obs.pipe === 'function') {
              return _obs
                .pipe(observeOn(asapScheduler))
                .subscribe((_e:any) => {
                  try { this._cachedFilteredRows = this._computeFilteredRows(); } catch { /* noop */ }
                });
            }
            // Fallback for a plain subscribe()-only observable/subject
            return _obs && _obs.subscribe ? _obs.subscribe((_e:any) => {
              try { Promise.resolve().then(() => { this._cachedFilteredRows = this._computeFilteredRows(); }); } catch { /* noop */ }
            }) : null;
          } catch { return null; }
        })();
      } catch { /* noop */ }
    } catch { /* noop */ }
  };

  // Subscribe to session ID changes from AppProvider
  try {
    if (this.app && this.app.packingSessionId$) {
      this.__sessionIdSub = this.app.packingSessionId$.subscribe((_newSid: string) => {
        try { loadData(); } catch { /* noop */ }
      });
    }
  } catch { /* noop */ }

  loadData();
""")
@NgOnDestroy("""
  // Unsubscribe from service updates
  try { if (this.__rowsStationSub) { this.__rowsStationSub.unsubscribe?.(); this.__rowsStationSub = null; } } catch { /* noop */ }
  try { if (this.__sessionIdSub) { this.__sessionIdSub.unsubscribe?.(); this.__sessionIdSub = null; } } catch { /* noop */ }
""")
@NgConstructorBody("""
ModuleRegistry.registerModules([
RowSelectionModule,
  ClientSideRowModelModule,
  ClientSideRowModelApiModule,
  ExcelExportModule,
  MenuModule,
  ClipboardModule,
  RowGroupingModule,
  ClientSideRowModelModule,
  PivotModule,
\tFiltersToolPanelModule,
\tNewFiltersToolPanelModule,
\tRowGroupingPanelModule,
  IntegratedChartsModule.with(AgChartsEnterpriseModule),
  ValidationModule
]);
""")
public class ScaleSessionStationTable extends AgGridEnterprise<ScaleSessionStationTable>
{
	// Returns null because this table takes no rows from Java. Row data comes from the client-side
	// filteredRows expression set in the constructor.
	@Override
	public <T extends Collection<T> & IJsonRepresentation<T>> T fetchData()
	{
		// Callers of fetchData on this table therefore receive null and must handle it.
		return null;
	}

	// Names the property each row object is identified by. The rows handed back by the service are
	// expected to carry a rowId value for this to take effect.
	@Override
	public String getRowIdFieldName()
	{
		// Must match the key the service's row objects actually use. A different spelling would
		// leave rows without the identity this method declares.
		return "rowId";
	}

	// Builds the Java side of the grid. It binds attributes to the TypeScript fields, sets
	// grouping, layout and flash options, and then adds the column tree in display order. It is
	// separate from the TypeScript constructor body, which registers the ag-grid modules in the
	// browser.
	@SuppressWarnings({"rawtypes","unchecked"})
	public ScaleSessionStationTable()
	{
		// The string passed up is the identifier this grid component is created under.
		super("scaleSessionStationTable");
		// Binds the grid's default export settings to the excelExportParams field. Every Excel
		// export therefore uses the sheet name Session and the timestamped file name fixed when
		// the component was created.
		addAttribute("[defaultExcelExportParams]", "excelExportParams");
		// Binds autoGroupColDef as the generated group column. That column carries the header
		// Line, a minimum width of 80 and flex 1, and suppressCount drops the child-count suffix
		// from each group label.
		addAttribute("[autoGroupColumnDef]", "autoGroupColDef");
		// The rowData input is the filteredRows expression, which Angular re-evaluates on every
		// change-detection pass. Because _lastSel starts as an empty string, an empty selection
		// never recomputes in the getter. The grid then shows an empty array until the microtask
		// seed or a service emission fills the cache. A selection of scale differs from the empty
		// string and computes on the first read.
		getOptions().setRowDataRaw("filteredRows");
		// A groupDefaultExpanded of 0 starts every line group collapsed, so at first only the
		// aggregated line rows show. The row group panel is always visible so users can drag
		// columns into or out of grouping. suppressAggFuncInHeader keeps headers as written, for
		// example kg rather than sum(kg).
		getOptions()
				.configureRowGrouping()
				.setGroupDefaultExpanded(0)
				.setRowGroupPanelShow("always")
				.setSuppressAggFuncInHeader(true);
		// With autoHeight the grid grows to fit every displayed row instead of scrolling inside a
		// fixed box. Expanding many line groups therefore lengthens the page.
		addAttribute("domLayout", "autoHeight");

		// Grouped: Line → Station
		AgGridEnterpriseColumnDef colLine = new AgGridEnterpriseColumnDef()
		                                            .setField("lineName")
		                                            .setColId("line")
		                                            .setHeaderName("Line")
                                                    .setRowGroup(true)
		                                            .setHide(false)
		                                            .setSortable(true).setSort("asc");
		// The line column defined just above is the only row-group column, so each expanded line
		// shows one leaf row per station row. Both the line and the station columns sort
		// ascending, which orders groups by line name and the stations within them by station
		// name.
		AgGridEnterpriseColumnDef colStationName = new AgGridEnterpriseColumnDef()
				                                            .setField("stationName")
				                                            .setColId("stationName")
				                                            .setHeaderName("Station")
				                                            .setHide(false)
				                                            .setSortable(true).setSort("asc");

		// A header group with a single child, so Station appears as a group header above a column
		// that is also headed Station.
		AgGridEnterpriseColumnDef grpStation = new AgGridEnterpriseColumnDef().setHeaderName("Station")
		                                               .setChildren(List.of(colStationName));

		// Grouped Units
		AgGridEnterpriseColumnDef cUnits = new AgGridEnterpriseColumnDef()
		                                           .setField("count")
		                                           .setHeaderName("Units")
		                                           .setColId("units")
		                                           .setHide(false)
		                                           .setSortable(true)
		                                           .setCellRenderer(new WeighedEkwCountCellRenderer())
		                                           .setAggFunc(AgGridEnterpriseColumnDef.AggFunc.SUM);
		// Boxes sums like Units, so a line group whose stations hold 12 and 30 boxes shows 42 on
		// its group row. The renderer formats both the leaf and the group values.
		AgGridEnterpriseColumnDef cBoxes = new AgGridEnterpriseColumnDef()
		                                           .setField("boxes")
		                                           .setHeaderName("Boxes")
		                                           .setColId("boxes")
		                                           .setHide(false)
		                                           .setSortable(true)
		                                           .setCellRenderer(new WeighedBoxesCellRenderer())
		                                           .setAggFunc(AgGridEnterpriseColumnDef.AggFunc.SUM);
		// Pallets also sums per line. Like Units and Boxes, it does not flash on change, because
		// only the weight, equivalent and waste columns enable cell flash.
		AgGridEnterpriseColumnDef cPallets = new AgGridEnterpriseColumnDef()
		                                             .setField("pallets")
		                                             .setHeaderName("Pallets")
		                                             .setColId("pallets")
		                                             .setHide(false)
		                                             .setSortable(true)
		                                             .setCellRenderer(new WeighedPalletsCellRenderer())
		                                             .setAggFunc(AgGridEnterpriseColumnDef.AggFunc.SUM);
		// Hidden variants
		AgGridEnterpriseColumnDef cUnitsVsBarcode = new AgGridEnterpriseColumnDef()
		                                                    .setField("unitsVsBarcode")
		                                                    .setHeaderName("UnitsVsBarcode")
		                                                    .setColId("unitsVsBarcode")
		                                                    .setHide(true)
		                                                    .setCellRenderer(new WeighedEkwCountCellRenderer());
		// Starts hidden and has no aggFunc. If a user reveals it, group rows show no total and
		// only leaf rows carry values. It reuses the count renderer so its numbers format like
		// Units.
		AgGridEnterpriseColumnDef cUnitsVsIntake = new AgGridEnterpriseColumnDef()
		                                                   .setField("unitsVsIntake")
		                                                   .setHeaderName("UnitsVsIntake")
		                                                   .setColId("unitsVsIntake")
		                                                   .setHide(true)
		                                                   .setCellRenderer(new WeighedEkwCountCellRenderer());
		// A hidden boxes variant using the same renderer as Boxes. Without an aggFunc it gives no
		// line totals.
		AgGridEnterpriseColumnDef cBoxesVsBarcode = new AgGridEnterpriseColumnDef()
		                                                    .setField("boxesVsBarcode")
		                                                    .setHeaderName("BoxesVsBarcode")
		                                                    .setColId("boxesVsBarcode")
		                                                    .setHide(true)
		                                                    .setCellRenderer(new WeighedBoxesCellRenderer());
		// Same pattern as the barcode variant, reading boxesVsIntake. It stays hidden and
		// unaggregated.
		AgGridEnterpriseColumnDef cBoxesVsIntake = new AgGridEnterpriseColumnDef()
		                                                   .setField("boxesVsIntake")
		                                                   .setHeaderName("BoxesVsIntake")
		                                                   .setColId("boxesVsIntake")
		                                                   .setHide(true)
		                                                   .setCellRenderer(new WeighedBoxesCellRenderer());
		// A hidden pallets variant formatted by the pallets renderer. Group rows carry no value
		// for it.
		AgGridEnterpriseColumnDef cPalletsVsBarcode = new AgGridEnterpriseColumnDef()
		                                                      .setField("palletsVsBarcode")
		                                                      .setHeaderName("PalletsVsBarcode")
		                                                      .setColId("palletsVsBarcode")
		                                                      .setHide(true)
		                                                      .setCellRenderer(new WeighedPalletsCellRenderer());
		// Reads palletsVsIntake and follows the hidden, unaggregated pattern of the other
		// variants.
		AgGridEnterpriseColumnDef cPalletsVsIntake = new AgGridEnterpriseColumnDef()
		                                                     .setField("palletsVsIntake")
		                                                     .setHeaderName("PalletsVsIntake")
		                                                     .setColId("palletsVsIntake")
		                                                     .setHide(true)
		                                                     .setCellRenderer(new WeighedPalletsCellRenderer());
		// Children display in list order, so the visible Units, Boxes and Pallets come first and
		// the six hidden variants follow. Revealing a variant places it after those three.
		AgGridEnterpriseColumnDef grpUnits = new AgGridEnterpriseColumnDef().setHeaderName("Units")
		                                             .setChildren(List.of(cUnits, cBoxes, cPallets, cUnitsVsBarcode, cUnitsVsIntake, cBoxesVsBarcode, cBoxesVsIntake, cPalletsVsBarcode, cPalletsVsIntake));

		// Grouped Actual (weight)
		AgGridEnterpriseColumnDef cWeight = new AgGridEnterpriseColumnDef()
		                                            .setField("weight")
		                                            .setHeaderName("kg")
		                                            .setColId("weight")
		                                            .setHide(false)
		                                            .setSortable(true)
		                                            .setEnableCellChangeFlash(true)
		                                            .setCellRenderer(new TotalWeighedWeightCellRenderer())
		                                            .setAggFunc(AgGridEnterpriseColumnDef.AggFunc.SUM);
		// A hidden weight variant that flashes when its value changes but has no aggFunc, so it
		// only shows values on leaf rows.
		AgGridEnterpriseColumnDef cWeightVsBarcode = new AgGridEnterpriseColumnDef()
		                                                     .setEnableCellChangeFlash(true)
		                                                     .setField("weightVsBarcode")
		                                                     .setHeaderName("kgVsBarcode")
		                                                     .setColId("weightVsBarcode")
		                                                     .setHide(true)
		                                                     .setCellRenderer(new TotalWeighedWeightCellRenderer());
		// Same as the barcode weight variant, but it reads weightVsIntake.
		AgGridEnterpriseColumnDef cWeightVsIntake = new AgGridEnterpriseColumnDef()
		                                                    .setField("weightVsIntake")
		                                                    .setHeaderName("kgVsIntake")
		                                                    .setColId("weightVsIntake")
		                                                    .setHide(true)
		                                                    .setEnableCellChangeFlash(true)
		                                                    .setCellRenderer(new TotalWeighedWeightCellRenderer());
		// Groups kg with its two hidden variants. Only kg is visible and summed, so a line with
		// stations at 120.5 and 80 kg shows 200.5.
		AgGridEnterpriseColumnDef grpActual = new AgGridEnterpriseColumnDef().setHeaderName("Actual")
		                                              .setChildren(List.of(cWeight, cWeightVsBarcode, cWeightVsIntake));

		// Grouped Equivalent (@4.5 and @kg)
		AgGridEnterpriseColumnDef cEkwCount = new AgGridEnterpriseColumnDef()
		                                              .setField("ekwCount")
		                                              .setHeaderName("@4.5")
		                                              .setColId("ekwCount")
		                                              .setHide(false)
		                                              .setSortable(true)
		                                              .setEnableCellChangeFlash(true)
		                                              .setCellRenderer(new WeighedEkwCountCellRenderer())
		                                              .setAggFunc(AgGridEnterpriseColumnDef.AggFunc.SUM);
		// The @kg column sums ekwEquivalent per line and flashes for 800 ms when a value changes.
		// It uses its own equivalent renderer rather than the count renderer that @4.5 uses.
		AgGridEnterpriseColumnDef cEkwEq = new AgGridEnterpriseColumnDef()
		                                           .setField("ekwEquivalent")
		                                           .setHeaderName("@kg")
		                                           .setColId("ekwEquivalent")
		                                           .setHide(false)
		                                           .setSortable(true)
		                                           .setEnableCellChangeFlash(true)
		                                           .setCellRenderer(new WeighedEkwEquivalentCellRenderer())
		                                           .setAggFunc(AgGridEnterpriseColumnDef.AggFunc.SUM);
		// A hidden @4.5 variant that flashes on change but has no aggFunc, so group rows leave it
		// empty.
		AgGridEnterpriseColumnDef cEkwCountVsBarcode = new AgGridEnterpriseColumnDef()
		                                                       .setField("ekwCountVsBarcode")
		                                                       .setHeaderName("@4.5VsBarcode")
		                                                       .setColId("ekwCountVsBarcode")
		                                                       .setHide(true)
		                                                       .setEnableCellChangeFlash(true)
		                                                       .setCellRenderer(new WeighedEkwCountCellRenderer());
		// Reads ekwCountVsIntake and follows the barcode variant's pattern.
		AgGridEnterpriseColumnDef cEkwCountVsIntake = new AgGridEnterpriseColumnDef()
		                                                      .setField("ekwCountVsIntake")
		                                                      .setHeaderName("@4.5VsIntake")
		                                                      .setColId("ekwCountVsIntake")
		                                                      .setHide(true)
		                                                      .setEnableCellChangeFlash(true)
		                                                      .setCellRenderer(new WeighedEkwCountCellRenderer());
		// A hidden @kg variant formatted by the equivalent renderer. Like the other variants it
		// has no line total.
		AgGridEnterpriseColumnDef cEkwEqVsBarcode = new AgGridEnterpriseColumnDef()
		                                                    .setField("ekwEquivalentVsBarcode")
		                                                    .setHeaderName("@kgVsBarcode")
		                                                    .setColId("ekwEquivalentVsBarcode")
		                                                    .setHide(true)
		                                                    .setEnableCellChangeFlash(true)
		                                                    .setCellRenderer(new WeighedEkwEquivalentCellRenderer());
		// Reads ekwEquivalentVsIntake and stays hidden and unaggregated.
		AgGridEnterpriseColumnDef cEkwEqVsIntake = new AgGridEnterpriseColumnDef()
		                                                   .setField("ekwEquivalentVsIntake")
		                                                   .setHeaderName("@kgVsIntake")
		                                                   .setColId("ekwEquivalentVsIntake")
		                                                   .setHide(true)
		                                                   .setEnableCellChangeFlash(true)
		                                                   .setCellRenderer(new WeighedEkwEquivalentCellRenderer());
		// Children again display in list order, with @4.5 and @kg visible first and the four
		// hidden variants after them.
		AgGridEnterpriseColumnDef grpEq = new AgGridEnterpriseColumnDef()
		                                          .setEnableCellChangeFlash(true).setHeaderName("Equivalent")
		                                          .setChildren(List.of(cEkwCount, cEkwEq, cEkwCountVsBarcode, cEkwCountVsIntake, cEkwEqVsBarcode, cEkwEqVsIntake));

		// Grouped Waste (#, kg, %)
		AgGridEnterpriseColumnDef cWasteCount = new AgGridEnterpriseColumnDef()
		                                                .setEnableCellChangeFlash(true)
				.setField("wasteCount").setHeaderName("#").setColId("wasteCount").setHide(false).setSortable(true).setCellRenderer(new TotalWasteCountCellRenderer()).setAggFunc(AgGridEnterpriseColumnDef.AggFunc.SUM);
		// Waste kg sums per line, like Waste #. Both flash when station values change.
		AgGridEnterpriseColumnDef cWasteKg = new AgGridEnterpriseColumnDef()
		                                             .setEnableCellChangeFlash(true)
				.setField("wasteKg").setHeaderName("kg").setColId("wasteKg").setHide(false).setSortable(true).setCellRenderer(new TotalWasteWeightCellRenderer()).setAggFunc(AgGridEnterpriseColumnDef.AggFunc.SUM);
		// The variable name says VsBarcode, but the column reads wastePercentageVsScale. AVG gives
		// the plain mean of the station percentages, not a weight-weighted one. Stations at 2 and
		// 10 show 6 on the line row however much each station weighed. The NUMBER data type makes
		// the column sort numerically.
		AgGridEnterpriseColumnDef cWastePctVsBarcode = new AgGridEnterpriseColumnDef()
		                                                       .setEnableCellChangeFlash(true)
				.setField("wastePercentageVsScale").setHeaderName("%").setColId("wastePercentageVsScale").setHide(false).setSortable(true).setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER).setCellRenderer(new WastePercentageVsScaleCellRenderer()).setAggFunc(AgGridEnterpriseColumnDef.AggFunc.AVG);
		// Shows #, kg and % in that order, and all three are visible.
		AgGridEnterpriseColumnDef grpWaste = new AgGridEnterpriseColumnDef().setHeaderName("Waste")
		                                             .setChildren(List.of(cWasteCount, cWasteKg, cWastePctVsBarcode));

		// Last Log time for the station
		AgGridEnterpriseColumnDef cLast = new AgGridEnterpriseColumnDef()
		                                          .setField("last").setHeaderName("Last Log").setColId("last").setHide(false).setSortable(true).setCellDataType(AgGridEnterpriseColumnDef.CellDataType.DATE_STRING).setCellRenderer(new LastLogTimeCellRenderer()).setAggFunc(AgGridEnterpriseColumnDef.AggFunc.MAX);

		// Top-level columns appear left to right in the order they are added here. The Line
		// row-group column goes first.
		addColumnDef(colLine);
		// Adds the Station header group, whose only child is the station name column.
		addColumnDef(grpStation);
		// Adds the Units group with its three visible and six hidden children.
		addColumnDef(grpUnits);
		// Adds the Actual weight group.
		addColumnDef(grpActual);
		// Adds the Equivalent group.
		addColumnDef(grpEq);
		// Adds the Waste group.
		addColumnDef(grpWaste);
		// Last Log stands alone at the far right. MAX gives each line row the greatest last value
		// among its stations. With a DATE_STRING data type, that is the latest log when the
		// strings compare in time order.
		addColumnDef(cLast);
        // The 800 ms flash applies only to columns with cell change flash enabled: the weight,
        // equivalent and waste columns. Units, boxes, pallets and Last Log never flash.
        getOptions().configureRendering().setCellFlashDuration(800);
	}
}
