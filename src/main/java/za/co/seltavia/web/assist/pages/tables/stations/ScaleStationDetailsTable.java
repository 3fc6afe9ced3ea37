/*
 * Shows the session report's season rows in an AG Grid Enterprise table inside an Angular
 * component, grouped by line and then station, with units, boxes, pallets, weighed kg, 4.5 kg
 * equivalent, waste and last-log columns. The Java constructor builds the columns and grid
 * options, and the TypeScript in the annotations becomes the component's fields and methods. Rows
 * reach the grid through a binding that passes sessionReport.seasonRows through filterSeasonRows,
 * which uses the app's Scale or Barcode selection. After the view initialises,
 * sessionReportProvider.checkData() runs. On gridReady, onGridReady keeps the grid API and
 * installs a group aggregation callback.
 */
package za.co.seltavia.web.assist.pages.tables.stations;

import com.guicedee.services.jsonrepresentation.IJsonRepresentation;
import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.components.NgComponentTagAttribute;
import com.jwebmp.core.base.angular.client.annotations.functions.NgAfterViewInit;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgFields;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethods;
import com.jwebmp.plugins.aggridenterprise.options.AgGridEnterpriseColumnDef;

import java.util.Collection;
import java.util.List;

import za.co.seltavia.web.assist.pages.components.stations.StationDetailsDialog;
import za.co.seltavia.web.assist.pages.tables.DefaultTable;
import za.co.seltavia.web.assist.pages.tables.stations.renderers.BoxesHeaderRenderer;
import za.co.seltavia.web.assist.pages.tables.stations.renderers.LastLogTimeCellRenderer;
import za.co.seltavia.web.assist.pages.tables.stations.renderers.LineNameCellRenderer;
import za.co.seltavia.web.assist.pages.tables.stations.renderers.PalletsHeaderRenderer;
import za.co.seltavia.web.assist.pages.tables.stations.renderers.StaffCountCellRenderer;
import za.co.seltavia.web.assist.pages.tables.stations.renderers.StaffHeaderRenderer;
import za.co.seltavia.web.assist.pages.tables.stations.renderers.StationNumberCellRenderer;
import za.co.seltavia.web.assist.pages.tables.stations.renderers.TotalWasteCountCellRenderer;
import za.co.seltavia.web.assist.pages.tables.stations.renderers.TotalWasteWeightCellRenderer;
import za.co.seltavia.web.assist.pages.tables.stations.renderers.TotalWeighedCountCellRenderer;
import za.co.seltavia.web.assist.pages.tables.stations.renderers.TotalWeighedWeightCellRenderer;
import za.co.seltavia.web.assist.pages.tables.stations.renderers.UnitsHeaderRenderer;
import za.co.seltavia.web.assist.pages.tables.stations.renderers.WastePercentageScaleCellRenderer;
import za.co.seltavia.web.assist.pages.tables.stations.renderers.WeighedBoxesCellRenderer;
import za.co.seltavia.web.assist.pages.tables.stations.renderers.WeighedEkwCountCellRenderer;
import za.co.seltavia.web.assist.pages.tables.stations.renderers.WeighedEkwEquivalentCellRenderer;
import za.co.seltavia.web.assist.pages.tables.stations.renderers.WeighedPalletsCellRenderer;
import za.co.seltavia.web.assist.providers.SessionReportDTOProvider;
import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.dto.StationDetailsDTO;

/**
 * Station details table for Scale mode, sourced from the session report's season rows.
 * - Row grouping by Line then Station
 * - Units, Actual (kg), Equivalent (@4.5kg), Waste columns
 */
@NgComponent("scale-stationsDetailsTable")
@NgComponentReferences({
        // Each class here is declared with referenceOnly set. The two providers are referenced
        // alongside the renderers, and the row binding, the after-view-init call and
        // filterSeasonRows read sessionReportProvider and app. The cell and header renderers
        // include every renderer that the constructor's column definitions create.
        // StationDetailsDTO types the selectedStation field, which setSelectedStation assigns.
        @NgComponentReference(value = SessionReportDTOProvider.class, referenceOnly = true),
        @NgComponentReference(value = AppProvider.class, referenceOnly = true),
        @NgComponentReference(value = LineNameCellRenderer.class, referenceOnly = true),
        @NgComponentReference(value = StationNumberCellRenderer.class, referenceOnly = true),
        @NgComponentReference(value = StaffCountCellRenderer.class, referenceOnly = true),
        @NgComponentReference(value = TotalWeighedCountCellRenderer.class, referenceOnly = true),
        @NgComponentReference(value = WeighedBoxesCellRenderer.class, referenceOnly = true),
        @NgComponentReference(value = WeighedPalletsCellRenderer.class, referenceOnly = true),
        @NgComponentReference(value = TotalWeighedWeightCellRenderer.class, referenceOnly = true),
        @NgComponentReference(value = WeighedEkwCountCellRenderer.class, referenceOnly = true),
        @NgComponentReference(value = WeighedEkwEquivalentCellRenderer.class, referenceOnly = true),
        @NgComponentReference(value = TotalWasteCountCellRenderer.class, referenceOnly = true),
        @NgComponentReference(value = TotalWasteWeightCellRenderer.class, referenceOnly = true),
        @NgComponentReference(value = WastePercentageScaleCellRenderer.class, referenceOnly = true),
        @NgComponentReference(value = LastLogTimeCellRenderer.class, referenceOnly = true),
        @NgComponentReference(value = StaffHeaderRenderer.class, referenceOnly = true),
        @NgComponentReference(value = UnitsHeaderRenderer.class, referenceOnly = true),
        @NgComponentReference(value = BoxesHeaderRenderer.class, referenceOnly = true),
        @NgComponentReference(value = PalletsHeaderRenderer.class, referenceOnly = true),
        @NgComponentReference(value = StationDetailsDTO.class, referenceOnly = true),
        @NgComponentReference(value = StationDetailsDialog.class, referenceOnly = true)
})
@NgMethods({
        // onGridReady keeps the grid API, then registers getGroupRowAgg. For each group, the
        // callback walks childrenAfterGroup down to the leaf rows and returns totals over them, so
        // a line total covers every leaf of its stations directly. Numeric fields use +value || 0,
        // so the values 3, "2" and undefined total 5. Staff counts distinct staffNumbers, plus one
        // if any unallocated (-10111) row has values: 101, 101, 102 and such a row give 3. Entries
        // count distinct non-blank timesheetIds and skip unallocated rows. Last log takes the
        // earliest parseable time over three fields. Errors are swallowed, so column sizing still
        // runs.
        @NgMethod(
                value = """
                    // Save the grid API when the grid is ready
                      onGridReady(params: any): void {
                        if (this.stationsDetailsTable) {
                          this.stationsDetailsTable.api = params.api;
                        }
                        // Configure per-level aggregation like SeasonCurrentGrid so station/line groups
                        // sum their underlying timesheets regardless of intermediate group structure
                        try {
                          const gridApi: any = params?.api;
                          const options: any = gridApi?.gridOptionsWrapper?.gridOptions || gridApi?.context?.gridOptionsService?.gridOptions || {};
                          const collectLeafData = (rows: any[]): any[] => {
                            const out: any[] = [];
                            if (!Array.isArray(rows)) { return out; }
                            for (const r of rows) {
                              if (!r) continue;
                              if (r.group && Array.isArray(r.childrenAfterGroup) && r.childrenAfterGroup.length) {
                                out.push(...collectLeafData(r.childrenAfterGroup));
                              } else if (r.data) {
                                out.push(r.data);
                              }
                            }
                            return out;
                          };
                          const sumField = (arr: any[], field: string) => arr.reduce((s, x) => s + (+x?.[field] || 0), 0);
                         // Find the minimum (earliest) date/time value across rows for a given field
                         const minDateField = (arr: any[], field: string) => {
                           let best: any = null;
                           let bestT = Number.POSITIVE_INFINITY;
                           for (const r of arr || []) {
                             const v: any = r?.[field];
                             if (v === null || v === undefined || v === '') { continue; }
                             let t: number;
                             if (typeof v === 'number') {
                               t = v;
                             } else {
                               const d: any = new Date(v);
                               t = (d && typeof d.getTime === 'function') ? d.getTime() : NaN;
                             }
                             if (Number.isFinite(t) && t < bestT) {
                               bestT = t;
                               best = v;
                             }
                           }
                           return best;
                         };
                         // Compute earliest timestamp across multiple candidate fields
                         const minDateAcrossFields = (arr: any[], fields: string[]) => {
                           let best: any = null;
                           let bestT = Number.POSITIVE_INFINITY;
                           for (const f of fields || []) {
                             const v = minDateField(arr, f);
                             if (v === null || v === undefined || v === '') continue;
                             const t = (typeof v === 'number') ? v : (new Date(v) as any)?.getTime?.();
                             const tn = typeof t === 'number' ? t : NaN;
                             if (Number.isFinite(tn) && tn < bestT) { bestT = tn; best = v; }
                           }
                           return best;
                         };
                          const sumAll = (arr: any[]) => ({
                            count: sumField(arr, 'count'),
                            weight: sumField(arr, 'weight'),
                            targetKg: sumField(arr, 'targetKg'),
                            ekwCount: sumField(arr, 'ekwCount'),
                            units: sumField(arr, 'units'),
                            boxes: sumField(arr, 'boxes'),
                            pallets: sumField(arr, 'pallets'),
                            locks: sumField(arr, 'locks'),
                            ekwEquivalent: sumField(arr, 'ekwEquivalent'),
                            bonusEkw: sumField(arr, 'bonusEkw'),
                            bonusEkwCents: sumField(arr, 'bonusEkwCents'),
                            targetEkw: sumField(arr, 'targetEkw'),
                            totalWeighedCount: sumField(arr, 'totalWeighedCount'),
                            totalWeighedWeight: sumField(arr, 'totalWeighedWeight'),
                            weighedEkwCount: sumField(arr, 'weighedEkwCount'),
                            weighedEkwEquivalent: sumField(arr, 'weighedEkwEquivalent'),
                            totalWasteCount: sumField(arr, 'totalWasteCount'),
                            totalWasteWeight: sumField(arr, 'totalWasteWeight'),
                            weighedBoxes: sumField(arr, 'weighedBoxes'),
                            weighedPallets: sumField(arr, 'weighedPallets'),
                           // Last log should aggregate upwards from the station with the minimum (earliest) value
                           // Include unallocated staff rows and consider both weighed and scanned sources
                           timeOfLastWeighedTransaction: minDateAcrossFields(arr, ['timeOfLastWeighedTransaction','timeOfLastScannedTransaction','timeOfLateScannedTransaction']),
                           // Custom aggregates for staff and entries at group levels
                           // Distinct allocated staff across leaf rows, plus +1 if any unallocatedHasValues
                           staffCountAtStation: (() => {
                              try {
                                const UNALLOCATED_ID = -10111;
                                const staffSet = new Set<string>();
                                let hasUnalloc = false;
                                for (const r of arr || []) {
                                  const sn = r?.staffNumber;
                                  const hasValues = !!r?.unallocatedHasValues;
                                  if (sn && !Number.isNaN(+sn) && +sn === UNALLOCATED_ID) {
                                    if (hasValues) { hasUnalloc = true; }
                                  } else if (sn && String(sn).trim().length) {
                                    staffSet.add(String(sn));
                                  }
                                }
                                return staffSet.size + (hasUnalloc ? 1 : 0);
                              } catch { return 0; }
                            })(),
                            // Timesheet entries count (exclude unallocated). Count distinct timesheetIds; ignore synthetic rows (blank id)
                            entriesCountAtStation: (() => {
                              try {
                                const UNALLOCATED_ID = -10111;
                                const tsSet = new Set<string>();
                                for (const r of arr || []) {
                                  const tsId = r?.timesheetId;
                                  const sn = r?.staffNumber;
                                  if (!tsId || String(tsId).trim().length === 0) { continue; }
                                  if (sn && !Number.isNaN(+sn) && +sn === UNALLOCATED_ID) { continue; }
                                  tsSet.add(String(tsId));
                                }
                                return tsSet.size;
                              } catch { return 0; }
                            })(),
                            // OR across children for flag
                            unallocatedHasValues: (() => {
                              try { return (arr || []).some((r:any) => !!r?.unallocatedHasValues); } catch { return false; }
                            })(),
                          });
                          const callback = (params2: any) => {
                            const level = params2?.node?.level ?? -1;
                            const childNodes = (params2?.rows || params2?.nodes || params2?.rowNode?.childrenAfterGroup || []) as any[];
                            const leafData = collectLeafData(childNodes);
                            // We want line (level 0) and station (level 1) to aggregate across leaf timesheets
                            if (level >= 0 && level <= 2) {
                              return sumAll(leafData);
                            }
                            return sumAll(leafData);
                          };
                          // Register aggregator for AG Grid v32: use getGroupRowAgg (processRowGroupCallback is not a valid gridOption in v32)
                          options.getGroupRowAgg = callback;
                          gridApi?.setGridOption?.('getGroupRowAgg', callback);
                        } catch {}

                        this.onSizeColumnsToFit(); // Automatically fit columns on load
                        // Auto-size the Station Number column based on its cell contents
                        try {
                          const colApi = params?.api;
                          colApi?.autoSizeColumns?.(['stationNumber']);
                        } catch (e) { /* no-op */ }
                      }

                      // Adjust column sizes to fit the grid width
                      onSizeColumnsToFit(): void {
                        if (this.stationsDetailsTable?.api) {
                          this.stationsDetailsTable?.api.sizeColumnsToFit();
                        }
                      }
                    """
        ),

        @NgMethod(
                value = """
                      setSelectedStation(row: any): void {
                        try {
                          this.selectedStation = row as any;
                        } catch (e) {
                          this.selectedStation = row;
                        }
                      }
                    """
        ),
        @NgMethod(
                value = """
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
                    """
        )
})
@NgComponentTagAttribute(key = "(gridReady)", value = "onGridReady($event)")
@NgAfterViewInit("this.sessionReportProvider.checkData()")
@NgFields(value = {
        @NgField(value = """
                theme = themeBalham.withParams({
                    wrapperBorder: false,
                    headerRowBorder: true,
                    rowBorder: { style: 'solid', width: 1, color: 'darkslategray' }
                });
                """),
        @NgField(value = """
                excelExportParams = (() => {
                  const pad = (n:number) => n.toString().padStart(2, '0');
                  const now = new Date();
                  const dateTime = `${now.getFullYear()}-${pad(now.getMonth()+1)}-${pad(now.getDate())} ${pad(now.getHours())}-${pad(now.getMinutes())}`;
                  return { sheetName: 'Session', fileName: `Session Export - ${dateTime}` } as any;
                })();
                """),
        @NgField(value = "public selectedStation?: StationDetailsDTO;"),
        @NgField(value = "  // reserved for future component-scope fields\n")
})
@NgImportReference(value = "themeBalham", reference = "ag-grid-community")
public class ScaleStationDetailsTable extends DefaultTable<ScaleStationDetailsTable> {
    // Builds the whole grid setup once per instance: element attributes, the filtered row binding,
    // collapsed row groups, five column groups and a Last Log column, then column defaults.
    // filterSeasonRows upper-cases the app's scaleOrBarcode and each row's type and keeps the rows
    // where they are equal, so a selection of scale keeps rows typed Scale. A blank selection or a
    // thrown error returns a copy of every row, and a non-array input gives an empty array. Line
    // and Station are hidden row-group columns sorted ascending. Staff prefers
    // aggData.staffCountAtStation on group rows. Waste % averages, so 10 and 20 show 15, and Last
    // Log takes the minimum date.
    public ScaleStationDetailsTable() {
        // The grid element gets the id stationsDetailsTable, the same name that onGridReady and
        // onSizeColumnsToFit read as this.stationsDetailsTable. onGridReady stores params.api on
        // it only when that member exists, and onSizeColumnsToFit calls sizeColumnsToFit only once
        // an api is present, so neither call throws before the API has been stored.
        setID("stationsDetailsTable");
        // With autoHeight the grid grows to fit its displayed rows instead of scrolling inside a
        // fixed height, so the page lengthens as line and station groups are expanded.
        // setGroupDefaultExpanded(0) further down makes the grid open with every group collapsed,
        // showing only the top-level line rows until they are expanded.
        addAttribute("domLayout", "autoHeight");
        // Excel exports default to the excelExportParams field: the sheet name is Session, and the
        // file name is Session Export followed by a local timestamp in year-month-day hour-minute
        // form. pad zero-pads each part, so 7 becomes 07. The object comes from an immediately
        // invoked function, so its timestamp is taken when the field is initialised with the
        // component, not each time an export runs.
        addAttribute("[defaultExcelExportParams]", "excelExportParams");
        // Full width works with the flex of 1 that the defaults at the end of the constructor give
        // every column, and with onSizeColumnsToFit, which onGridReady calls once the API is
        // stored, so the visible columns share the container width. onGridReady then asks the grid
        // to auto-size stationNumber to its cell contents inside a try block, so a missing or
        // failing autoSizeColumns call does not stop grid setup.
        setWidth("100%");

        // Bind grid rows to the season rows, filtered by the current Scale/Barcode selection
        getOptions().setRowDataRaw("filterSeasonRows(sessionReportProvider.sessionReport.seasonRows)");

        // Ensure value change cell flash is enabled globally
        getOptions().getDefaultColDef()
                .setEnableCellChangeFlash(true);

        // Row groups start collapsed
        getOptions().setGroupDefaultExpanded(0);

        // Row Group 1: Line
        addColumnDef(new AgGridEnterpriseColumnDef()
                .setHeaderName(" "
                ).setChildren(List.of(
                        new AgGridEnterpriseColumnDef("lineName", "Line")
                                .setSortable(true)
                                .setFilter(true)
                                .setMaxWidth(120)
                                .setHide(true)
                                .setCellRenderer(new LineNameCellRenderer())
                                .setRowGroup(true)
                                .setOpenByDefault(true)
                                .setSortable(true)
                                .setSort("asc"),
                        // Row Group 2: Station
                        new AgGridEnterpriseColumnDef("stationName", "Station"
                                ).setRowGroup(true)
                                .setHide(true)
                                .setFilter(true)
                                .setSortable(true)
                                .setSort("asc"),
                        new AgGridEnterpriseColumnDef("stationNumber", "")
                                .setSortable(true)
                                .setFilter(true)
                                .setHide(true)
                                .setOpenByDefault(true)
                                .setCellRenderer(new StationNumberCellRenderer()),
                        new AgGridEnterpriseColumnDef("staffCountAtStation", "Staff")
                                .setSortable(true)
                                .setFilter(true)
                                .setOpenByDefault(true)
                                .setMaxWidth(100)
                                .setHeaderComponent(new StaffHeaderRenderer())
                                // Prefer group-specific aggregates when grouping by Station/Line
                                .setValueGetter("params => { const n = params?.node; const d = params?.data; const ad = n?.aggData; if (ad && ad.staffCountAtStation != null) { return ad.staffCountAtStation; } if (d && d.staffCountAtStation != null) { return d.staffCountAtStation; } return params.value; }")
                                .setCellRenderer(new StaffCountCellRenderer())
                                .setCellClass("right-border-column")
                )));
        // The Units group holds three leaf columns, totalWeighedCount, weighedBoxes and
        // weighedPallets, each with a sum aggregate, so a station whose two leaf rows hold 40 and
        // 25 units shows 65. The onGridReady callback totals the same three fields from the leaf
        // rows. Sorting and filtering are also switched on for the group definition itself. The
        // right-border class on Pallets draws the divider that ends the group, as the last column
        // of each other group does.
        addColumnDef(new AgGridEnterpriseColumnDef()
                .setHeaderName("Units"
                ).setSortable(true)
                .setFilter(true)
                .setChildren(List.of(
                        new AgGridEnterpriseColumnDef("totalWeighedCount", "Units")
                                .setSortable(true)
                                .setFilter(true)
                                .setCellRenderer(new TotalWeighedCountCellRenderer())
                                .setAggFunc("sum"),
                        new AgGridEnterpriseColumnDef("weighedBoxes", "Box")
                                .setSortable(true)
                                .setFilter(true)
                                .setAggFunc("sum")
                                .setCellRenderer(new WeighedBoxesCellRenderer()),
                        new AgGridEnterpriseColumnDef("weighedPallets", "Pallets")
                                .setSortable(true)
                                .setFilter(true)
                                .setCellRenderer(new WeighedPalletsCellRenderer())
                                .setCellClass("right-border-column")
                                .setAggFunc("sum")
                )));

        // Binds the component's theme field to the grid. The field uses themeBalham, imported from
        // ag-grid-community by the class's NgImportReference, with the outer wrapper border
        // removed, a border under the header row and a solid 1-pixel darkslategray border between
        // rows. This is an element attribute like those set at the top of the constructor, even
        // though it sits among the column definitions.
        addAttribute("[theme]", "theme");

        // Un-grouped metric column
        addColumnDef(new AgGridEnterpriseColumnDef()
                .setHeaderName("Actual"
                ).setChildren(List.of(
                        new AgGridEnterpriseColumnDef("totalWeighedWeight", "kg")
                                .setSortable(true)
                                .setFilter(false)
                                .setCellRenderer(new TotalWeighedWeightCellRenderer())
                                .setCellClass("right-border-column")
                                .setAggFunc(AgGridEnterpriseColumnDef.AggFunc.SUM)
                )));

        // Equivalents
        addColumnDef(new AgGridEnterpriseColumnDef()
                .setHeaderName("Equivalent"
                ).setChildren(List.of(
                        new AgGridEnterpriseColumnDef("weighedEkwCount", "@4.5kg")
                                .setSortable(true)
                                .setCellRenderer(new WeighedEkwCountCellRenderer())
                                .setAggFunc("sum"),
                        new AgGridEnterpriseColumnDef("weighedEkwEquivalent", "kg")
                                .setSortable(true)
                                .setFilter(false)
                                .setCellRenderer(new WeighedEkwEquivalentCellRenderer())
                                .setCellClass("right-border-column")
                                .setAggFunc(AgGridEnterpriseColumnDef.AggFunc.SUM)
                )));

        // Waste
        addColumnDef(new AgGridEnterpriseColumnDef()
                .setHeaderName("Waste"
                ).setChildren(List.of(
                        new AgGridEnterpriseColumnDef("totalWasteCount", "Waste #")
                                .setSortable(true)
                                .setFilter(false)
                                .setCellRenderer(new TotalWasteCountCellRenderer())
                                .setAggFunc(AgGridEnterpriseColumnDef.AggFunc.SUM),
                        new AgGridEnterpriseColumnDef("totalWasteWeight", "Waste kg")
                                .setSortable(true)
                                .setFilter(false)
                                .setCellRenderer(new TotalWasteWeightCellRenderer())
                                .setAggFunc(AgGridEnterpriseColumnDef.AggFunc.SUM),
                        new AgGridEnterpriseColumnDef("wastePercentageScale", "Waste %")
                                .setSortable(true)
                                .setFilter(false)
                                .setCellRenderer(new WastePercentageScaleCellRenderer())
                                .setCellClass("right-border-column")
                                .setAggFunc(AgGridEnterpriseColumnDef.AggFunc.AVG)
                )));

        // Last Log
        addColumnDef(new AgGridEnterpriseColumnDef("timeOfLastWeighedTransaction", "Last Log"
        ).setSortable(true).setFilter(false).setCellRenderer(new LastLogTimeCellRenderer()).setAggFunc(AgGridEnterpriseColumnDef.AggFunc.MIN).setCellDataType(AgGridEnterpriseColumnDef.CellDataType.DATE));

        // Common column defaults
        getOptions().getDefaultColDef()
                .setFlex(1)
                .setResizable(true)
                .setSortable(true);
    }

    // Required by DefaultTable. This table does not load a collection itself, because its rows
    // come from the rowData expression bound in the constructor and follow whatever
    // sessionReportProvider holds and filterSeasonRows keeps.
    @Override
    public <T extends Collection<T> & IJsonRepresentation<T>> T fetchData() {
        // Returns null on every call, so any caller must handle a null result rather than an empty
        // collection.
        return null;
    }

    // Tells the table which field of each bound season row serves as that row's identity.
    @Override
    public String getRowIdFieldName() {
        // The name rowId is returned unchanged for every row, so row identity rests wholly on each
        // season row's own rowId value.
        return "rowId";
    }
}
