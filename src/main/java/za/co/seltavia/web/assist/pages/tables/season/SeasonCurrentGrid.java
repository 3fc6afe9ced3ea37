/*
 * Builds an enterprise ag-Grid for the current season's report rows. It groups rows by line,
 * station and pack instruction, keeps staff and timesheet columns hidden, and draws a combo range
 * chart. The constructor sets the options and column definitions on the server side, while the
 * browser grid reads its rows at runtime from the client expression
 * sessionReportProvider.sessionReport.seasonRows. When the grid fires gridReady, the TypeScript
 * method onSeasonCurrentGridReady, emitted through the NgMethod annotation, installs a
 * getGroupRowAgg callback that rebuilds each group row from its leaf rows. Row identity uses the
 * hidden rowId column, which is the field getRowIdFieldName reports.
 */
package za.co.seltavia.web.assist.pages.tables.season;

import com.guicedee.services.jsonrepresentation.IJsonRepresentation;
import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.plugins.aggrid.options.AgGridColumnDef;
import com.jwebmp.plugins.aggrid.options.AgGridColumnDef.ChartDataType;
import com.jwebmp.plugins.aggridenterprise.charts.ChartParamsCellRange;
import com.jwebmp.plugins.aggridenterprise.charts.CreateRangeChartParams;
import com.jwebmp.plugins.aggridenterprise.charts.GridChartType;
import com.jwebmp.plugins.aggridenterprise.charts.SeriesChartTypeItem;
import com.jwebmp.plugins.aggridenterprise.options.AgGridEnterpriseColumnDef;
import com.jwebmp.plugins.aggridenterprise.options.AgGridEnterpriseOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import za.co.seltavia.web.assist.pages.tables.DefaultTable;
import za.co.seltavia.web.assist.pages.tables.bonus.BonusCurrencyCellRenderer;
import za.co.seltavia.web.assist.pages.tables.renderers.ZeroPaddedTwoDecimalRenderer;
import za.co.seltavia.web.assist.pages.tables.stations.renderers.TotalWasteCountCellRenderer;
import za.co.seltavia.web.assist.pages.tables.stations.renderers.TotalWasteWeightCellRenderer;
import za.co.seltavia.web.assist.pages.tables.stations.renderers.WastePercentageScaleCellRenderer;
import za.co.seltavia.web.assist.providers.SessionReportDTOProvider;
import za.co.seltavia.web.assist.providers.app.AppProvider;

/**
 * onSeasonCurrentGridReady returns at once when the event carries no api. It looks for the options
 * object through several internal paths and falls back to an empty object, so the live change goes
 * through the optional setGridOption call; a missing method or a thrown error there is ignored.
 * The callback gathers leaf data by recursing into childrenAfterGroup of group nodes. Every level
 * branch returns sumAll(leafData), so a group row holds totals taken straight from its leaves, not
 * from the values of its child groups.
 */
@NgComponent("uwe-season-current-grid")
@NgComponentReferences({
        // SessionReportDTOProvider and AppProvider are referenced in full, while the five cell
        // renderers are referenceOnly and are attached to columns through setCellRenderer below.
        // In the callback's sumAll, sumField coerces each leaf value with unary plus and turns
        // NaN, null or a missing field into 0. For example, the values 2, "3.5" and "n/a" total
        // 5.5, and an empty leaf list gives 0 for every summed field.
        @NgComponentReference(SessionReportDTOProvider.class),
        @NgComponentReference(AppProvider.class),
        @NgComponentReference(value = BonusCurrencyCellRenderer.class, referenceOnly = true),
        @NgComponentReference(value = ZeroPaddedTwoDecimalRenderer.class, referenceOnly = true),
        @NgComponentReference(value = TotalWasteCountCellRenderer.class, referenceOnly = true),
        @NgComponentReference(value = TotalWasteWeightCellRenderer.class, referenceOnly = true),
        @NgComponentReference(value = WastePercentageScaleCellRenderer.class, referenceOnly = true)
})
@NgField("public chartContainerId: string | undefined;")
// Installs a custom group-row aggregation once the grid is ready
@NgMethod(value = "onSeasonCurrentGridReady(event: any) {\n" +
        "  const gridApi = event?.api;\n" +
        "  const gridColumnApi = event?.columnApi;\n" +
        "  if (!gridApi) { return; }\n" +
        "  const options: any = gridApi?.gridOptionsWrapper?.gridOptions || gridApi?.context?.gridOptionsService?.gridOptions || event?.api?.options || {};\n" +
        "  // Helper to recursively collect leaf row data from a set of row nodes\n" +
        "  const collectLeafData = (rows: any[]): any[] => {\n" +
        "    const out: any[] = [];\n" +
        "    if (!Array.isArray(rows)) { return out; }\n" +
        "    for (const r of rows) {\n" +
        "      if (!r) continue;\n" +
        "      if (r.group && Array.isArray(r.childrenAfterGroup) && r.childrenAfterGroup.length) {\n" +
        "        out.push(...collectLeafData(r.childrenAfterGroup));\n" +
        "      } else if (r.data) {\n" +
        "        out.push(r.data);\n" +
        "      }\n" +
        "    }\n" +
        "    return out;\n" +
        "  };\n" +
        "  const sumField = (arr: any[], field: string) => arr.reduce((s, x) => s + (+x?.[field] || 0), 0);\n" +
        "  // Find the minimum (earliest) date/time value across rows for a given field\n" +
        "  const minDateField = (arr: any[], field: string) => {\n" +
        "    let best: any = null;\n" +
        "    let bestT = Number.POSITIVE_INFINITY;\n" +
        "    for (const r of arr || []) {\n" +
        "      const v: any = r?.[field];\n" +
        "      if (v === null || v === undefined || v === '') { continue; }\n" +
        "      let t: number;\n" +
        "      if (typeof v === 'number') {\n" +
        "        t = v;\n" +
        "      } else {\n" +
        "        const d: any = new Date(v);\n" +
        "        t = (d && typeof d.getTime === 'function') ? d.getTime() : NaN;\n" +
        "      }\n" +
        "      if (Number.isFinite(t) && t < bestT) {\n" +
        "        bestT = t;\n" +
        "        best = v;\n" +
        "      }\n" +
        "    }\n" +
        "    return best;\n" +
        "  };\n" +
        "  const sumAll = (arr: any[]) => ({\n" +
        "    count: sumField(arr, 'count'),\n" +
        "    weight: sumField(arr, 'weight'),\n" +
        "    targetKg: sumField(arr, 'targetKg'),\n" +
        "    ekwCount: sumField(arr, 'ekwCount'),\n" +
        "    units: sumField(arr, 'units'),\n" +
        "    boxes: sumField(arr, 'boxes'),\n" +
        "    pallets: sumField(arr, 'pallets'),\n" +
        "    locks: sumField(arr, 'locks'),\n" +
        "    ekwEquivalent: sumField(arr, 'ekwEquivalent'),\n" +
        "    bonusEkw: sumField(arr, 'bonusEkw'),\n" +
        "    bonusEkwCents: sumField(arr, 'bonusEkwCents'),\n" +
        "    targetEkw: sumField(arr, 'targetEkw'),\n" +
        "    // Waste metrics\n" +
        "    wasteCount: sumField(arr, 'wasteCount'),\n" +
        "    wasteKg: sumField(arr, 'wasteKg'),\n" +
        "    wasteEkw: sumField(arr, 'wasteEkw'),\n" +
        "    totalWasteCount: sumField(arr, 'totalWasteCount'),\n" +
        "    totalWasteWeight: sumField(arr, 'totalWasteWeight'),\n" +
        "    // Aggregate earliest timestamps for first/last across grouped children\n" +
        "    first: minDateField(arr, 'first'),\n" +
        "    last: minDateField(arr, 'last'),\n" +
        "    // Group-level distinct counts for staff and timesheet entries (line/session level)\n" +
        "    staffCountAtStation: (() => {\n" +
        "      try {\n" +
        "        const UNALLOCATED_ID = -10111;\n" +
        "        const staffSet = new Set<string>();\n" +
        "        let hasUnalloc = false;\n" +
        "        for (const r of arr || []) {\n" +
        "          const sn = r?.staffNumber;\n" +
        "          const hasValues = !!r?.unallocatedHasValues;\n" +
        "          if (sn && !Number.isNaN(+sn) && +sn === UNALLOCATED_ID) {\n" +
        "            if (hasValues) { hasUnalloc = true; }\n" +
        "          } else if (sn && String(sn).trim().length) {\n" +
        "            staffSet.add(String(sn));\n" +
        "          }\n" +
        "        }\n" +
        "        return staffSet.size + (hasUnalloc ? 1 : 0);\n" +
        "      } catch { return 0; }\n" +
        "    })(),\n" +
        "    entriesCountAtStation: (() => {\n" +
        "      try {\n" +
        "        const UNALLOCATED_ID = -10111;\n" +
        "        const tsSet = new Set<string>();\n" +
        "        for (const r of arr || []) {\n" +
        "          const tsId = r?.timesheetId;\n" +
        "          const sn = r?.staffNumber;\n" +
        "          if (!tsId || String(tsId).trim().length === 0) { continue; }\n" +
        "          if (sn && !Number.isNaN(+sn) && +sn === UNALLOCATED_ID) { continue; }\n" +
        "          tsSet.add(String(tsId));\n" +
        "        }\n" +
        "        return tsSet.size;\n" +
        "      } catch { return 0; }\n" +
        "     })(),\n" +
        "     unallocatedHasValues: (() => {\n" +
        "       try { return (arr || []).some((r:any) => !!r?.unallocatedHasValues); } catch { return false; }\n" +
        "     })(),\n" +
        "     // Derived group percentage: waste / (weight + waste) * 100\n" +
        "     wastePercentageScale: (() => {\n" +
        "       try {\n" +
        "         const w = sumField(arr, 'wasteKg');\n" +
        "         const p = sumField(arr, 'weight');\n" +
        "         const denom = (w + p);\n" +
        "         return denom > 0 ? (w / denom) * 100 : 0;\n" +
        "       } catch { return 0; }\n" +
        "     })(),\n" +
        "  });\n" +
        "  // Custom per-level aggregation\n" +
        "  const callback = (params: any) => {\n" +
        "    const level = params?.node?.level ?? -1;\n" +
        "    const childNodes = (params?.rows || params?.nodes || params?.rowNode?.childrenAfterGroup || []) as any[];\n" +
        "    const leafData = collectLeafData(childNodes);\n" +
        "    // Levels: 0 Pack Instruction, 1 Line, 2 Station, 3 Staff, 4 Timesheet\n" +
        "    if (level >= 0 && level <= 2) {\n" +
        "      // Pack Instruction \u2192 Station must sum their underlying timesheets directly\n" +
        "      return sumAll(leafData);\n" +
        "    }\n" +
        "    if (level === 3) {\n" +
        "      // Staff must sum its own timesheets but should not affect station totals\n" +
        "      // Station totals are already computed from leafData at their level, so safe to sum here too\n" +
        "      return sumAll(leafData);\n" +
        "    }\n" +
        "    // Fallback (e.g., timesheet leaf or unexpected level)\n" +
        "    return sumAll(leafData);\n" +
        "  };\n" +
        "  // For ag-Grid v32: use getGroupRowAgg (processRowGroupCallback is not a valid gridOption in v32)\n" +
        "  (options as any).getGroupRowAgg = callback;\n" +
        "  // Also update the live grid options via API if supported\n" +
        "  try {\n" +
        "    (gridApi as any).setGridOption?.('getGroupRowAgg', callback);\n" +
        "  } catch {}\n" +
        "}\n")
public class SeasonCurrentGrid extends DefaultTable<SeasonCurrentGrid> implements INgComponent<SeasonCurrentGrid>
{
    // The row-data expression uses || [] so a missing seasonRows yields an empty grid. Its slice()
    // hands the grid a new shallow copy of the array rather than the provider's own array. The
    // chart request is registered while the columns are being built, but it refers to lineName,
    // stationName, targetEkw and ekwEquivalent by field id, so those fields must stay in the list
    // passed to setColumnDefs.
    public SeasonCurrentGrid()
    {
        // Unique grid id
        setID("seasonCurrentGrid");

        // Use client-side data structure but reference runtime provider data expression (avoid serializing inline rows)
        getOptions().setRowDataRaw("(sessionReportProvider.sessionReport.seasonRows || []).slice()");
        // The (gridReady) binding added just below passes the Angular event to
        // onSeasonCurrentGridReady. Without it the custom group aggregation is never installed,
        // and group rows show the per-column aggFunc results instead.
        setWidth("100%");

        // Capture grid readiness to apply group-level aggregation consistently
        addAttribute("(gridReady)", "onSeasonCurrentGridReady($event)");
        // With unbalanced groups turned off, a row whose group field is blank still sits under a
        // group for that blank value at its level, instead of being lifted up to the parent level.
        getOptions().setGroupAllowUnbalanced(false);

        // Row grouping UI and aggregation behavior
        // Enable quick-add row group panel when grouping is in progress
        getOptions().setRowGroupPanelShow("onlyWhenGrouping");
        // The side bar offers only the columns and filters tool panels. The row group drop panel
        // appears only while a column is being dragged to group.
        getOptions().setSideBar(java.util.List.of("columns", "filters"));

        // Columns
        List<AgGridColumnDef<?>> columns = new ArrayList<>();

        // Unique row id
        columns.add((AgGridEnterpriseColumnDef)new AgGridEnterpriseColumnDef("rowId", ".")
                .setMinWidth(80).setMaxWidth(100)
                .setHide(true)
       .setEnablePivot(true).setEnableRowGroup(false)
        );
        // The chart takes rows 0 to 2000 of the listed columns. lineName and stationName are
        // category columns, targetEkw is drawn as a line series and ekwEquivalent as a stacked bar
        // series. The container is looked up in the browser by the selector #season-current-chart,
        // so the page must render an element with that id.
        createRangeChart(new CreateRangeChartParams()
            .setChartType(GridChartType.CUSTOM_COMBO)
            .setCellRange(new ChartParamsCellRange()
                .setColumns(java.util.List.of("lineName", "stationName", "targetEkw", "ekwEquivalent"))
                .setRowStartIndex(0)
                .setRowEndIndex(2000))
            .setSeriesChartTypes(java.util.List.of(
                new SeriesChartTypeItem()
                    .setColId("targetEkw")
                    .setChartType(GridChartType.LINE),
                new SeriesChartTypeItem()
                    .setColId("ekwEquivalent")
                    .setChartType(GridChartType.STACKED_BAR)
            ))
            .setChartContainerTs("document.querySelector('#season-current-chart') as any")
        );

        // The Scale/Barcode type is hidden and excluded from row grouping. It is marked as a pivot
        // column and a chart category, so in pivot mode the value columns would be split by its
        // distinct values.
        columns.add((AgGridEnterpriseColumnDef)new AgGridEnterpriseColumnDef("type", "Scale/Barcode")
                .setEnableRowGroup(false)
                .setEnablePivot(true).setPivot(true).setHide(true)
               .setChartDataType(ChartDataType.CATEGORY)
               .setMinWidth(140)


        );
        // Grouping dimensions
        columns.add((AgGridEnterpriseColumnDef)new AgGridEnterpriseColumnDef("lineName", "Line")
               .setEnableRowGroup(true)
               .setRowGroup(true)

               .setEnablePivot(true)
               .setFilter(true)
               .setHide(true)
               .setChartDataType(ChartDataType.CATEGORY)
                .setSort("asc")
        );

        // The station group's staffCountAtStation counts distinct non-blank staffNumber values
        // among the leaves, plus one if any leaf has staffNumber -10111 and a truthy
        // unallocatedHasValues. For example, leaves with "12", "12", "34" and one flagged -10111
        // row give 2 + 1 = 3. If that -10111 row is unflagged, the result is 2. Any thrown error
        // yields 0.
        columns.add((AgGridEnterpriseColumnDef)new AgGridEnterpriseColumnDef("stationName", "Station")
               .setEnableRowGroup(true)
               .setRowGroup(true)

               .setEnablePivot(true)
               .setFilter(true)
               .setHide(true)
               .setChartDataType(ChartDataType.CATEGORY)
                .setSort("asc")
        );

        // A blank or whitespace-only pack instruction shows as '-'. For example, "  " becomes '-',
        // while "PI-7" is shown unchanged.
        columns.add((AgGridEnterpriseColumnDef)new AgGridEnterpriseColumnDef("packInstructionName", "Pack Instruction")
               .setEnableRowGroup(true)
               .setRowGroup(true)
               .setEnablePivot(true)
               .setFilter(true)
               .setHide(true)
                .setSort("asc")
                .setValueFormatter("params => { const v = params?.value; return (v && String(v).trim().length) ? v : '-' }")
        );


        // Include staff and timesheet so they can appear in lower levels when expanded
        columns.add((AgGridEnterpriseColumnDef)new AgGridEnterpriseColumnDef("staffName", "Staff")
                .setEnableRowGroup(true)
                .setRowGroup(false)
               .setFilter(true)
               .setEnablePivot(true)
               .setHide(true)
        );

        // The formatter reads the row's first and last values and renders them as locale
        // hour:minute times joined by a dash, for example "08:05-16:30". When only one time exists
        // it shows that one, and when neither exists it shows '-'. Group rows count distinct
        // non-blank timesheetId values as entriesCountAtStation, skipping leaves whose staffNumber
        // is -10111.
        columns.add((AgGridEnterpriseColumnDef)new AgGridEnterpriseColumnDef("timesheetId", "Timesheet")
               .setEnableRowGroup(false)

                .setFilter(false)
               .setEnablePivot(false)
               .setHide(true)
                .setValueFormatter("p => {\n" +
                        "  const d = p?.data || {};\n" +
                        "  const f = d.first ? new Date(d.first) : null;\n" +
                        "  const l = d.last ? new Date(d.last) : null;\n" +
                        "  const fmt = (x:any) => x ? x.toLocaleTimeString([], {hour:'2-digit', minute:'2-digit'}) : null;\n" +
                        "  const fs = fmt(f); const ls = fmt(l);\n" +
                        "  return (fs && ls) ? `${fs}-${ls}` : (fs || ls || '-') ;\n" +
                        "}")

        );

        // Time columns
        columns.add((AgGridEnterpriseColumnDef)new AgGridEnterpriseColumnDef("first", "First Time")
               .setEnableValue(false)
                .setEnablePivot(false)
                .setHide(true)
                .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.DATE_STRING)
                .setAggFunc(AgGridEnterpriseColumnDef.AggFunc.MIN)
                .setMinWidth(160)
                .setChartDataType(ChartDataType.TIME)
        );
        // In the group callback, minDateField picks the earliest value for both first and last.
        // Numbers are taken as epoch milliseconds and strings are parsed with Date; unparsable,
        // null or empty values are skipped. It returns the original value, not the timestamp. For
        // example, "2024-03-01T09:00" and "2024-03-01T07:30" yield "2024-03-01T07:30", and an
        // empty leaf list yields null.
        columns.add((AgGridEnterpriseColumnDef)new AgGridEnterpriseColumnDef("last", "Last Time")
               .setEnableValue(false)
                .setEnablePivot(false)
                .setHide(true)
                .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.DATE_STRING)
                .setAggFunc(AgGridEnterpriseColumnDef.AggFunc.MIN)
                .setMinWidth(160)
                .setChartDataType(ChartDataType.TIME)
        );

        // Core metrics (leaf: direct; groups: sum)
        columns.add((AgGridEnterpriseColumnDef)new AgGridEnterpriseColumnDef("weight", "kg")
                .setEnableValue(true)
                .setAggFunc(AgGridEnterpriseColumnDef.AggFunc.MAX)
                .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
                .setCellRenderer(new ZeroPaddedTwoDecimalRenderer())
               .setEnableRowGroup(false)
                .setEnablePivot(false)
                .setMinWidth(130)
               .setChartDataType(ChartDataType.SERIES)
                .setFilter("agNumberColumnFilter")
        );
        // Once the gridReady callback is installed, the group-row object it returns supplies
        // targetKg as the sum of the leaves. For example, leaves of 40 and 60 give 100, where this
        // column's MAX aggFunc would give 60.
        columns.add((AgGridEnterpriseColumnDef)new AgGridEnterpriseColumnDef("targetKg", "Target (kg)")
                .setEnableValue(true)
                .setAggFunc(AgGridEnterpriseColumnDef.AggFunc.MAX)
                .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
                .setCellRenderer(new ZeroPaddedTwoDecimalRenderer())
               .setEnableRowGroup(false)
                .setEnablePivot(false)
                .setMinWidth(130)
               .setChartDataType(ChartDataType.SERIES)
        );
        // targetEkw is the one visible column among the two chart series. It is drawn as the line
        // over the ekwEquivalent bars.
        columns.add((AgGridEnterpriseColumnDef)new AgGridEnterpriseColumnDef("targetEkw", "Target EKW")
                .setEnableValue(true)
                .setAggFunc(AgGridEnterpriseColumnDef.AggFunc.MAX)
                .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
                .setCellRenderer(new ZeroPaddedTwoDecimalRenderer())
                .setHide(false)
                .setMinWidth(120)
               .setChartDataType(ChartDataType.SERIES)

        );

        // ekwEquivalent starts hidden, but its field is named in the chart's cell range and is
        // summed for group rows like the other metrics.
        columns.add((AgGridEnterpriseColumnDef)new AgGridEnterpriseColumnDef("ekwEquivalent", "EKW")
                .setEnableValue(true)
                .setAggFunc(AgGridEnterpriseColumnDef.AggFunc.MAX)
                .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
                .setCellRenderer(new ZeroPaddedTwoDecimalRenderer())
                .setHide(true)
                .setMinWidth(120)
               .setChartDataType(ChartDataType.SERIES)
        );
        // ekwCount uses the two-decimal renderer like the weight metrics. It has no chart data
        // type, and group rows show the sum of the leaf counts.
        columns.add((AgGridEnterpriseColumnDef)new AgGridEnterpriseColumnDef("ekwCount", "EKW Count")
                .setEnableValue(true)
                .setAggFunc(AgGridEnterpriseColumnDef.AggFunc.MAX)
                .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
                .setCellRenderer(new ZeroPaddedTwoDecimalRenderer())
               .setEnableRowGroup(false)
                .setEnablePivot(false)
                .setMinWidth(120)
        );

        // Waste columns
        columns.add((AgGridEnterpriseColumnDef)new AgGridEnterpriseColumnDef("totalWasteCount", "Waste #")
                .setEnableValue(true)
                .setAggFunc(AgGridEnterpriseColumnDef.AggFunc.MAX)
                .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
                .setCellRenderer(new TotalWasteCountCellRenderer())
                .setMinWidth(110)
                .setFilter("agNumberColumnFilter")
        );
        // The group-level wastePercentageScale in the callback is built from summed wasteKg and
        // weight, not from this totalWasteWeight field. For example, wasteKg 5 and weight 95 give
        // 5 / (95 + 5) * 100 = 5, and when both are 0 the result is 0 rather than a division by
        // zero.
        columns.add((AgGridEnterpriseColumnDef)new AgGridEnterpriseColumnDef("totalWasteWeight", "Waste kg")
                .setEnableValue(true)
                .setAggFunc(AgGridEnterpriseColumnDef.AggFunc.MAX)
                .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
                .setCellRenderer(new TotalWasteWeightCellRenderer())
                .setMinWidth(120)
                .setFilter("agNumberColumnFilter")
               .setChartDataType(ChartDataType.SERIES)
        );
        // Derived waste percentage (0-100%) computed as waste / (weight + waste) * 100
        // Group rows are recalculated via getGroupRowAgg to apply the formula at aggregated levels
        columns.add((AgGridEnterpriseColumnDef)new AgGridEnterpriseColumnDef("wastePercentageScale", "Waste %")
                .setEnableValue(true)
                .setAggFunc(AgGridEnterpriseColumnDef.AggFunc.MAX)
                .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
                .setCellRenderer(new WastePercentageScaleCellRenderer())
                .setMinWidth(120)
                .setFilter("agNumberColumnFilter")
        );
        // wasteEkw is hidden by default. Group rows still carry its summed value, so showing it
        // from the columns side bar reveals correct totals without further work.
        columns.add((AgGridEnterpriseColumnDef)new AgGridEnterpriseColumnDef("wasteEkw", "Waste EKW")
                .setEnableValue(true)
                .setAggFunc(AgGridEnterpriseColumnDef.AggFunc.MAX)
                .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
                .setCellRenderer(new ZeroPaddedTwoDecimalRenderer())
                .setHide(true)
                .setMinWidth(120)
               .setChartDataType(ChartDataType.SERIES)
        );

        // Units, boxes, pallets and locks all start hidden. Each field is summed by sumAll for
        // group rows, so showing any of them from the side bar shows leaf totals at every group
        // level.
        columns.add((AgGridEnterpriseColumnDef)new AgGridEnterpriseColumnDef("units", "Units")
                .setEnableValue(true)
                .setAggFunc(AgGridEnterpriseColumnDef.AggFunc.MAX)
                .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
                .setCellRenderer(new ZeroPaddedTwoDecimalRenderer())
                .setHide(true)
                .setMinWidth(110)
        );
        columns.add((AgGridEnterpriseColumnDef)new AgGridEnterpriseColumnDef("boxes", "Boxes")
                .setEnableValue(true)
                .setAggFunc(AgGridEnterpriseColumnDef.AggFunc.MAX)
                .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
                .setCellRenderer(new ZeroPaddedTwoDecimalRenderer())
                .setHide(true)
                .setMinWidth(110)
        );
        // Among these hidden count columns, pallets alone is marked as a chart series, so it is
        // the only one offered as chart data.
        columns.add((AgGridEnterpriseColumnDef)new AgGridEnterpriseColumnDef("pallets", "Pallets")
                .setEnableValue(true)
                .setAggFunc(AgGridEnterpriseColumnDef.AggFunc.MAX)
                .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
                .setCellRenderer(new ZeroPaddedTwoDecimalRenderer())
               .setChartDataType(ChartDataType.SERIES)
               .setHide(true)
                .setMinWidth(110)
        );
        // locks has no cell renderer, so its raw number is shown, unlike the neighbouring metrics
        // that are padded to two decimals.
        columns.add((AgGridEnterpriseColumnDef)new AgGridEnterpriseColumnDef("locks", "Locks")
                .setEnableValue(true)
                .setAggFunc(AgGridEnterpriseColumnDef.AggFunc.MAX)
                .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
                .setHide(true)
                .setMinWidth(110)
        );
        // bonusEkw is marked as a chart series and is summed across leaves for group rows.
        columns.add((AgGridEnterpriseColumnDef)new AgGridEnterpriseColumnDef("bonusEkw", "Bonus EKW")
                .setEnableValue(true)
                .setAggFunc(AgGridEnterpriseColumnDef.AggFunc.MAX)
                .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
                .setCellRenderer(new ZeroPaddedTwoDecimalRenderer())
               .setChartDataType(ChartDataType.SERIES)
               .setHide(true)
                .setMinWidth(120)
        );
        // bonusEkwCents is summed in cents for group rows, and BonusCurrencyCellRenderer formats
        // the value for display.
        columns.add((AgGridEnterpriseColumnDef)new AgGridEnterpriseColumnDef("bonusEkwCents", "Bonus Cents")
                .setEnableValue(true)
                .setAggFunc(AgGridEnterpriseColumnDef.AggFunc.MAX)
                .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
                .setCellRenderer(new BonusCurrencyCellRenderer())
               .setChartDataType(ChartDataType.SERIES)
               .setHide(true)
                .setMinWidth(130)
        );

        // The callback also reads fields that have no column here, such as count, wasteCount,
        // wasteKg, staffNumber and unallocatedHasValues, straight from the row data. Three columns
        // are row groups (lineName, stationName, packInstructionName), and the default expansion
        // of 3 opens that many levels when the grid loads.
        getOptions().setColumnDefs(columns);

        // Group levels:
        // 0 Pack Instruction \u2192 1 Line \u2192 2 Station \u2192 3 Staff \u2192 4 Timesheet (leaf)
        getOptions().setGroupDefaultExpanded(3);

        // Defaults
        ((AgGridEnterpriseColumnDef)((AgGridEnterpriseColumnDef)((AgGridEnterpriseColumnDef)((AgGridEnterpriseOptions)getOptions().setFloatingFiltersHeight(40)).getDefaultColDef()
           .setFlex(1))
           .setResizable(true))
           .setFilter("agSetColumnFilter")).setSortable(true)
        ;

    }

    // Rows reach the grid through the raw client expression set in the constructor, not through
    // this method, which returns null.
    @Override
    public <T extends Collection<T> & IJsonRepresentation<T>> T fetchData()
    {
        return null;
    }

    // Names the row id field. It matches the hidden rowId column defined first in the constructor.
    @Override
    public String getRowIdFieldName()
    {
        return "rowId";
    }
}
