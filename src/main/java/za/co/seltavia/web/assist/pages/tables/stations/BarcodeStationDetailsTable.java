/*
 * Builds an AG Grid Enterprise table of per-line and per-station production totals from the
 * session report's season rows, grouped by line and then by station. The Java constructor declares
 * the columns, their renderers and the row binding, and the annotations add TypeScript members to
 * the generated Angular component. At run time, rows pass from the session report through
 * filterSeasonRows, which keeps only rows whose type matches the app's Scale/Barcode selection,
 * and then into the grid. onGridReady then installs a group aggregation callback that rebuilds
 * each group row's totals, distinct counts and earliest log time from its leaf rows, and finally
 * fits the columns.
 */
package za.co.seltavia.web.assist.pages.tables.stations;

import com.guicedee.services.jsonrepresentation.IJsonRepresentation;
import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.components.NgComponentTagAttribute;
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
 * Registers the component under this selector. The annotations below bind the grid's gridReady
 * event to onGridReady and import themeBalham for the theme field. They also add
 * setSelectedStation, which stores the given row in the selectedStation field declared in the
 * fields block.
 */
@NgComponent("barcode-stationsDetailsTable")
@NgComponentReferences({
        // Lists the classes the generated component refers to: the session and app providers, the
        // header and cell renderers created in the column definitions, the StationDetailsDTO type
        // of selectedStation, and the station details dialog.
        @NgComponentReference(value = SessionReportDTOProvider.class, referenceOnly = true),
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
        @NgComponentReference(value = StationDetailsDialog.class, referenceOnly = true),
        @NgComponentReference(value = SessionReportDTOProvider.class, referenceOnly = true),
        @NgComponentReference(value = AppProvider.class, referenceOnly = true)
})
@NgMethods({
        // Stores the grid API, then installs getGroupRowAgg so each group row's aggData comes from
        // its flattened leaf rows rather than from child group results. sumField coerces with
        // unary plus and counts anything non-numeric as 0, so 3, '4' and 'x' sum to 7.
        // minDateField skips null, undefined and empty values and reads numbers as milliseconds.
        // It parses other values with Date and returns the original value, so for 1700 and 1500 it
        // returns 1500. minDateAcrossFields keeps the earliest result across the three time
        // fields. Errors are swallowed so column fitting still runs.
        @NgMethod("// Save the grid API when the grid is ready\n" +
                "  onGridReady(params: any): void {\n" +
                "    if (this.stationsDetailsTable) {\n" +
                "      this.stationsDetailsTable.api = params.api;\n" +
                "    }\n" +
                "    // Configure group aggregation identical to ScaleStationDetailsTable so that\n" +
                "    // Station/Line rows aggregate across all underlying timesheets and 'Last Log' is the earliest timestamp\n" +
                "    try {\n" +
                "      const gridApi: any = params?.api;\n" +
                "      const options: any = gridApi?.gridOptionsWrapper?.gridOptions || gridApi?.context?.gridOptionsService?.gridOptions || {};\n" +
                "      // Recursively flatten group child nodes to leaf row data objects\n" +
                "      const collectLeafData = (rows: any[]): any[] => {\n" +
                "        const out: any[] = [];\n" +
                "        if (!Array.isArray(rows)) { return out; }\n" +
                "        for (const r of rows) {\n" +
                "          if (!r) continue;\n" +
                "          if (r.group && Array.isArray(r.childrenAfterGroup) && r.childrenAfterGroup.length) {\n" +
                "            out.push(...collectLeafData(r.childrenAfterGroup));\n" +
                "          } else if (r.data) {\n" +
                "            out.push(r.data);\n" +
                "          }\n" +
                "        }\n" +
                "        return out;\n" +
                "      };\n" +
                "      const sumField = (arr: any[], field: string) => arr.reduce((s, x) => s + (+x?.[field] || 0), 0);\n" +
                "      // Find the minimum (earliest) date/time value across rows for a given field\n" +
                "      const minDateField = (arr: any[], field: string) => {\n" +
                "        let best: any = null;\n" +
                "        let bestT = Number.POSITIVE_INFINITY;\n" +
                "        for (const r of arr || []) {\n" +
                "          const v: any = r?.[field];\n" +
                "          if (v === null || v === undefined || v === '') { continue; }\n" +
                "          let t: number;\n" +
                "          if (typeof v === 'number') {\n" +
                "            t = v;\n" +
                "          } else {\n" +
                "            const d: any = new Date(v);\n" +
                "            t = (d && typeof d.getTime === 'function') ? d.getTime() : NaN;\n" +
                "          }\n" +
                "          if (Number.isFinite(t) && t < bestT) {\n" +
                "            bestT = t;\n" +
                "            best = v;\n" +
                "          }\n" +
                "        }\n" +
                "        return best;\n" +
                "      };\n" +
                "      // Compute earliest timestamp across multiple candidate fields\n" +
                "      const minDateAcrossFields = (arr: any[], fields: string[]) => {\n" +
                "        let best: any = null;\n" +
                "        let bestT = Number.POSITIVE_INFINITY;\n" +
                "        for (const f of fields || []) {\n" +
                "          const v = minDateField(arr, f);\n" +
                "          if (v === null || v === undefined || v === '') continue;\n" +
                "          const t = (typeof v === 'number') ? v : (new Date(v) as any)?.getTime?.();\n" +
                "          const tn = typeof t === 'number' ? t : NaN;\n" +
                "          if (Number.isFinite(tn) && tn < bestT) { bestT = tn; best = v; }\n" +
                "        }\n" +
                "        return best;\n" +
                "      };\n" +
                "      const sumAll = (arr: any[]) => ({\n" +
                "        // Use the shared alias fields from FlattenedSeasonRowDTO (same as Scale table)\n" +
                "        totalWeighedCount: sumField(arr, 'totalWeighedCount'),\n" +
                "        totalWeighedWeight: sumField(arr, 'totalWeighedWeight'),\n" +
                "        weighedEkwCount: sumField(arr, 'weighedEkwCount'),\n" +
                "        weighedEkwEquivalent: sumField(arr, 'weighedEkwEquivalent'),\n" +
                "        weighedBoxes: sumField(arr, 'weighedBoxes'),\n" +
                "        weighedPallets: sumField(arr, 'weighedPallets'),\n" +
                "        totalWasteCount: sumField(arr, 'totalWasteCount'),\n" +
                "        totalWasteWeight: sumField(arr, 'totalWasteWeight'),\n" +
                "        // Earliest time for 'Last Log' considering both weighed and scanned sources (and legacy naming)\n" +
                "        timeOfLastWeighedTransaction: minDateAcrossFields(arr, ['timeOfLastWeighedTransaction','timeOfLastScannedTransaction','timeOfLateScannedTransaction']),\n" +
                "        // Group-level distinct counts for staff and entries\n" +
                "        staffCountAtStation: (() => {\n" +
                "          try {\n" +
                "            const UNALLOCATED_ID = -10111;\n" +
                "            const staffSet = new Set<string>();\n" +
                "            let hasUnalloc = false;\n" +
                "            for (const r of arr || []) {\n" +
                "              const sn = r?.staffNumber;\n" +
                "              const hasValues = !!r?.unallocatedHasValues;\n" +
                "              if (sn != null && !Number.isNaN(+sn) && +sn === UNALLOCATED_ID) {\n" +
                "                if (hasValues) { hasUnalloc = true; }\n" +
                "              } else if (sn != null && String(sn).trim().length) {\n" +
                "                staffSet.add(String(sn));\n" +
                "              }\n" +
                "            }\n" +
                "            return staffSet.size + (hasUnalloc ? 1 : 0);\n" +
                "          } catch { return 0; }\n" +
                "        })(),\n" +
                "        entriesCountAtStation: (() => {\n" +
                "          try {\n" +
                "            const UNALLOCATED_ID = -10111;\n" +
                "            const tsSet = new Set<string>();\n" +
                "            for (const r of arr || []) {\n" +
                "              const tsId = r?.timesheetId;\n" +
                "              const sn = r?.staffNumber;\n" +
                "              if (!tsId || String(tsId).trim().length === 0) { continue; }\n" +
                "              if (sn != null && !Number.isNaN(+sn) && +sn === UNALLOCATED_ID) { continue; }\n" +
                "              tsSet.add(String(tsId));\n" +
                "            }\n" +
                "            return tsSet.size;\n" +
                "          } catch { return 0; }\n" +
                "        })(),\n" +
                "        unallocatedHasValues: (() => {\n" +
                "          try { return (arr || []).some((r:any) => !!r?.unallocatedHasValues); } catch { return false; }\n" +
                "        })(),\n" +
                "      });\n" +
                "      const callback = (params2: any) => {\n" +
                "        const level = params2?.node?.level ?? -1;\n" +
                "        const childNodes = (params2?.rows || params2?.nodes || params2?.rowNode?.childrenAfterGroup || []) as any[];\n" +
                "        const leafData = collectLeafData(childNodes);\n" +
                "        // Sum across leaf data for line/station levels like Scale grid\n" +
                "        if (level >= 0 && level <= 2) {\n" +
                "          return sumAll(leafData);\n" +
                "        }\n" +
                "        return sumAll(leafData);\n" +
                "      };\n" +
                "      options.getGroupRowAgg = callback;\n" +
                "      gridApi?.setGridOption?.('getGroupRowAgg', callback);\n" +
                "    } catch {}\n" +
                "\n" +
                "    this.onSizeColumnsToFit(); // Automatically fit columns on load\n" +
                "    // Auto-size the Station Number column based on its cell contents\n" +
                "    try {\n" +
                "      const colApi = params?.api;\n" +
                "      colApi?.autoSizeColumns?.(['stationNumber']);\n" +
                "    } catch (e) { /* no-op */ }\n" +
                "  }\n" +
                "\n" +
                "  // Adjust column sizes to fit the grid width\n" +
                "  onSizeColumnsToFit(): void {\n" +
                "    if (this.stationsDetailsTable?.api) {\n" +
                "      this.stationsDetailsTable?.api.sizeColumnsToFit();\n" +
                "    }\n" +
                "  }\n"),
        @NgMethod("  setSelectedStation(row: any): void {\n" +
                "    try {\n" +
                "      this.selectedStation = row as any;\n" +
                "    } catch (e) {\n" +
                "      this.selectedStation = row;\n" +
                "    }\n" +
                "  }\n"),
        @NgMethod("  // Filters the unified season rows by the current Scale/Barcode selection (case-insensitive).\n" +
                "  // Kept as a component method to avoid Angular template parser errors with inline arrow functions.\n" +
                "  filterSeasonRows(rows: any[]): any[] {\n" +
                "    try {\n" +
                "      const arr = Array.isArray(rows) ? rows : [];\n" +
                "      const selRaw = ((this.app?.scaleOrBarcode ?? '') + '');\n" +
                "      const sel = selRaw.toUpperCase();\n" +
                "      if (!sel || !sel.trim().length) {\n" +
                "        return arr.slice();\n" +
                "      }\n" +
                "      return arr.filter((r: any) => {\n" +
                "        const t = ((r?.type ?? '') + '').toUpperCase();\n" +
                "        return t === sel;\n" +
                "      }).slice();\n" +
                "    } catch {\n" +
                "      return (Array.isArray(rows) ? rows.slice() : []);\n" +
                "    }\n" +
                "  }\n")
})
@NgComponentTagAttribute(key = "(gridReady)", value = "onGridReady($event)")
@NgImportReference(value = "themeBalham", reference = "ag-grid-community")
@NgFields({
        // The Balham theme has its outer wrapper border removed and a solid one-pixel
        // darkslategray line between rows, and the constructor binds it to the grid. The
        // excelExportParams field beside it is evaluated once, when the component instance is
        // created. The file name therefore carries that creation time, zero-padded in
        // year-month-day hour-minute form, however much later the export runs. For example, an
        // instance created at 9:05 exports a file whose time part is 09-05, on a sheet named
        // 'Session'.
        @NgField("theme = themeBalham.withParams({\n" +
                "    wrapperBorder: false,\n" +
                "    headerRowBorder: true,\n" +
                "    rowBorder: { style: 'solid', width: 1, color: 'darkslategray' }\n" +
                "});\n"),
        @NgField("excelExportParams = (() => {\n" +
                "  const pad = (n:number) => n.toString().padStart(2, '0');\n" +
                "  const now = new Date();\n" +
                "  const dateTime = `${now.getFullYear()}-${pad(now.getMonth()+1)}-${pad(now.getDate())} ${pad(now.getHours())}-${pad(now.getMinutes())}`;\n" +
                "  return { sheetName: 'Session', fileName: `Session Export - ${dateTime}` } as any;\n" +
                "})();\n"),
        @NgField("public selectedStation?: StationDetailsDTO;")
})
public class BarcodeStationDetailsTable extends DefaultTable<BarcodeStationDetailsTable> {

    // Configures the grid entirely in Java. It sets layout attributes and the row binding, then
    // adds the column groups in display order: the blank-headed identity group, Units, Actual,
    // Equivalent and Waste. The standalone Last Log column follows, and the default column
    // settings come last. With flex 1 the visible columns share the grid width, while maxWidth
    // caps the Staff column's share.
    public BarcodeStationDetailsTable() {
        // Sets the element ID to the same text as the stationsDetailsTable property that
        // onGridReady and onSizeColumnsToFit check before they use the grid API.
        setID("stationsDetailsTable");
        // autoHeight makes the grid as tall as its rows, so no fixed height is set here; with many
        // rows the page scrolls rather than the grid.
        addAttribute("domLayout", "autoHeight");
        // Binds the grid's default Excel export settings to the excelExportParams field, so
        // exports use the 'Session' sheet name and the time-stamped file name built there.
        addAttribute("[defaultExcelExportParams]", "excelExportParams");
        // This full width is the space that sizeColumnsToFit, called from onSizeColumnsToFit,
        // divides among the visible columns.
        setWidth("100%");
        // Row data is a template expression that passes the session report's seasonRows through
        // filterSeasonRows. That method converts the app's scaleOrBarcode value to an uppercase
        // string. If the result is empty or only whitespace, it returns a copy of all rows;
        // otherwise it keeps rows whose uppercased type equals the selection exactly. With the
        // selection 'barcode', rows of type 'Barcode' stay and rows of type 'Scale' are dropped.
        // The selection is not trimmed, so a value with surrounding spaces matches only types with
        // the same spaces. A non-array input yields an empty array, and any error returns a copy
        // of the input.
        getOptions().setRowDataRaw("filterSeasonRows(sessionReportProvider.sessionReport.seasonRows)");

        // A value of 0 leaves every line and station group collapsed when data loads, so only the
        // top-level line rows show at first. The cell-change flash set next briefly highlights
        // values that change when the data refreshes.
        getOptions().setGroupDefaultExpanded(0);
        getOptions().getDefaultColDef().setEnableCellChangeFlash(true);
        // The identity group sits under a blank header. Line and Station are hidden row-group
        // columns, so rows group by line, then by station, each sorted ascending. The Staff value
        // getter prefers node.aggData, which the onGridReady callback fills, and falls back to the
        // row's own value. That callback counts distinct non-blank staff numbers and adds one if
        // any row with the UNALLOCATED_ID staff number has unallocatedHasValues set. For example,
        // staff numbers 12, 12 and 7 plus one such row give 3. entriesCountAtStation likewise
        // counts distinct non-blank timesheet IDs, skipping rows with that staff number.
        addColumnDef(new AgGridEnterpriseColumnDef()
                .setHeaderName(" ")
                .setChildren(List.of(
                        new AgGridEnterpriseColumnDef("lineName", "Line")
                                .setSortable(true)
                                .setFilter(true)
                                .setMaxWidth(120)
                                .setCellRenderer(new LineNameCellRenderer())
                                .setRowGroup(true)
                                .setHide(true)
                                .setOpenByDefault(true)
                                .setSort("asc"),
                        new AgGridEnterpriseColumnDef("stationName", "Station")
                                .setRowGroup(true)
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
                                .setValueGetter("params => { const n = params?.node; const d = params?.data; const ad = n?.aggData; if (ad && ad.staffCountAtStation != null) { return ad.staffCountAtStation; } if (d && d.staffCountAtStation != null) { return d.staffCountAtStation; } return params.value; }")
                                .setOpenByDefault(true)
                                .setMaxWidth(100)
                                .setHeaderComponent(new StaffHeaderRenderer())
                                .setCellRenderer(new StaffCountCellRenderer())
                                .setCellClass("right-border-column")
                )));
        // Units group (aliased to unified season rows): Units (totalWeighedCount), Boxes (weighedBoxes), Pallets (weighedPallets)
        addColumnDef(new AgGridEnterpriseColumnDef()
                .setHeaderName("Units")
                .setChildren(List.of(
                        new AgGridEnterpriseColumnDef("totalWeighedCount", "Units")
                                .setSortable(true)
                                .setFilter(false)
                                .setCellRenderer(new TotalWeighedCountCellRenderer())
                                .setAggFunc("sum"),
                        new AgGridEnterpriseColumnDef("weighedBoxes", "Box")
                                .setSortable(true)
                                .setFilter(false)
                                .setCellRenderer(new WeighedBoxesCellRenderer())
                                .setAggFunc("sum"),
                        new AgGridEnterpriseColumnDef("weighedPallets", "Pallets")
                                .setSortable(true)
                                .setFilter(false)
                                .setCellRenderer(new WeighedPalletsCellRenderer())
                                .setCellClass("right-border-column")
                                .setAggFunc("sum")
                )));

        // The position of this theme binding among the column definitions does not affect column
        // order. The columns that follow use aggFunc 'sum', and Last Log uses MIN with a date cell
        // type. AG Grid calls a getGroupRowAgg callback instead of the column aggFuncs, so once
        // onGridReady installs its callback, group rows take these values from sumAll. sumAll
        // yields the same sums plus the earliest time across the weighed, scanned and late-scanned
        // fields. The columns and sumAll use the same field names, so renaming a field means
        // changing it in both places.
        addAttribute("[theme]", "theme");

        // Actual group: total weighed weight in kg
        addColumnDef(new AgGridEnterpriseColumnDef()
                .setHeaderName("Actual")
                .setChildren(List.of(
                        new AgGridEnterpriseColumnDef("totalWeighedWeight", "kg")
                                .setSortable(true)
                                .setFilter(false)
                                .setCellRenderer(new TotalWeighedWeightCellRenderer())
                                .setCellClass("right-border-column")
                                .setAggFunc("sum")
                )));

        // Equivalent group: show EKW units-equivalent count (Units) and its kg equivalent
        addColumnDef(new AgGridEnterpriseColumnDef()
                .setHeaderName("Equivalent")
                .setChildren(List.of(
                        new AgGridEnterpriseColumnDef("weighedEkwCount", "@4.5kg")
                                .setSortable(true)
                                .setCellRenderer(new WeighedEkwCountCellRenderer())
                                .setAggFunc("sum"),
                        new AgGridEnterpriseColumnDef("weighedEkwEquivalent", "kg")
                                .setSortable(true)
                                .setFilter(false)
                                .setCellRenderer(new WeighedEkwEquivalentCellRenderer())
                                .setCellClass("right-border-column")
                                .setAggFunc("sum")
                )));

// Waste group (separate): show units, kg, and percentage formatted
        addColumnDef(new AgGridEnterpriseColumnDef()
                .setHeaderName("Waste")
                .setChildren(List.of(
                        new AgGridEnterpriseColumnDef("totalWasteCount", "#")
                                .setSortable(true)
                                .setFilter(false)
                                .setCellRenderer(new TotalWasteCountCellRenderer())
                                .setAggFunc("sum"),
                        new AgGridEnterpriseColumnDef("totalWasteWeight", "kg")
                                .setSortable(true)
                                .setFilter(false)
                                .setCellRenderer(new TotalWasteWeightCellRenderer())
                                .setAggFunc("sum"),
                        new AgGridEnterpriseColumnDef("wastePercentageScale", "%")
                                .setSortable(true)
                                .setFilter(false)
                                .setCellRenderer(new WastePercentageScaleCellRenderer())
                                .setCellClass("right-border-column")
                )));

// Last Log time column at the end with earliest timestamp aggregation
        addColumnDef(new AgGridEnterpriseColumnDef("timeOfLastWeighedTransaction", "Last Log")
                .setSortable(true)
                .setFilter(false)
                .setCellRenderer(new LastLogTimeCellRenderer())
                .setAggFunc(AgGridEnterpriseColumnDef.AggFunc.MIN)
                .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.DATE)
        );

        // Default column settings
        getOptions()
                .getDefaultColDef()
                .setFlex(1)
                .setResizable(true)
                .setSortable(true);
    }

    // Overrides the DefaultTable hook that names the field identifying each row of the grid.
    @Override
    public String getRowIdFieldName() {
        // The returned name must match the property key on the season row objects exactly,
        // including case.
        return "rowId";
    }

    // Rows reach this grid through the row-data expression set in the constructor, so this data
    // hook supplies no collection.
    @Override
    public <T extends Collection<T> & IJsonRepresentation<T>> T fetchData() {
        // Callers of fetchData on this table receive null whatever type T is bound to.
        return null;
    }
}
