/*
 * Builds an ag-grid component that shows the session report's season rows as a bonus table grouped
 * by station, instruction and staff number, with summed units, EKW and bonus and a maximum target.
 * The Java constructor sets grid options and column definitions, while TypeScript carried in the
 * annotations adds the grid-ready handler, column fitting on resize and a row filter by scale or
 * barcode. Row data is bound to filterSeasonRows over
 * sessionReportProvider.sessionReport.seasonRows, and after the view initialises the component
 * calls checkData on that provider.
 */
package za.co.seltavia.web.assist.pages.tables.bonus;

import com.guicedee.services.jsonrepresentation.IJsonRepresentation;
import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.functions.NgAfterViewInit;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReferences;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethods;
import com.jwebmp.plugins.aggrid.options.AgGridColumnDef;
import com.jwebmp.plugins.aggridenterprise.options.AgGridEnterpriseColumnDef;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import za.co.seltavia.web.assist.pages.tables.DefaultTable;
import za.co.seltavia.web.assist.pages.tables.renderers.ZeroPaddedTwoDecimalRenderer;
import za.co.seltavia.web.assist.providers.SessionReportDTOProvider;
import za.co.seltavia.web.assist.providers.app.AppProvider;

/**
 * onGridReady stores the grid API, then registers a group aggregation callback both on the options
 * object and through setGridOption, each attempt wrapped in try so a failure is silent. The
 * callback walks child nodes recursively down to leaf data and returns only units, ekwEquivalent
 * and bonusEkwCents as sums and targetEkw as a maximum; non-numeric values count as 0 in sums and
 * are skipped for the maximum. Example: leaves with units 3 and 5 and targetEkw 2.5 and missing
 * give units 8 and targetEkw 2.5; if no leaf has a finite targetEkw, the negative infinity seed
 * becomes 0.
 */
@NgComponent(value = "scaleBonusTable")
@NgComponentReferences(value = {@NgComponentReference(value = BonusStaffResultsProvider.class, referenceOnly = true),
                                @NgComponentReference(value = BonusCurrencyCellRenderer.class, referenceOnly = true),
                                @NgComponentReference(value = ZeroPaddedTwoDecimalRenderer.class, referenceOnly = true),
                                @NgComponentReference(value = SessionReportDTOProvider.class, referenceOnly = true),
                                @NgComponentReference(value = AppProvider.class, referenceOnly = true),
                                @NgComponentReference(value = BonusStationNumberCellRenderer.class, referenceOnly = true)
})
@NgMethods(value = {
		@NgMethod(value =
				"""
				\t// Save the grid API when the grid is ready
				\t  onGridReady(params: any): void {
				\t    if(this.scaleBonusTable)
				\t    \t        this.scaleBonusTable.api = params.api;
				\t    // Align aggregation with SeasonCurrentGrid / ScaleStationDetailsTable
				\t    try {
				\t      const gridApi: any = params?.api;
				\t      const options: any = gridApi?.gridOptionsWrapper?.gridOptions || gridApi?.context?.gridOptionsService?.gridOptions || {};
				\t      const collectLeafData = (rows: any[]): any[] => {
				\t        const out: any[] = [];
				\t        if (!Array.isArray(rows)) { return out; }
				\t        for (const r of rows) {
				\t          if (!r) continue;
				\t          if (r.group && Array.isArray(r.childrenAfterGroup) && r.childrenAfterGroup.length) {
				\t            out.push(...collectLeafData(r.childrenAfterGroup));
				\t          } else if (r.data) {
				\t            out.push(r.data);
				\t          }
				\t        }
				\t        return out;
				\t      };
				\t      const sumField = (arr: any[], field: string) => arr.reduce((s, x) => s + (+x?.[field] || 0), 0);
				\t      const maxField = (arr: any[], field: string) => arr.reduce((m, x) => {
				\t        const v = +x?.[field];
				\t        return Number.isFinite(v) ? Math.max(m, v) : m;
				\t      }, Number.NEGATIVE_INFINITY);
				\t      const safeMax = (v: number) => (v === Number.NEGATIVE_INFINITY ? 0 : v);
				\t      const callback = (params2: any) => {
				\t        const childNodes = (params2?.rows || params2?.nodes || params2?.rowNode?.childrenAfterGroup || []) as any[];
				\t        const leafData = collectLeafData(childNodes);
				\t        return {
				           // sums from unified seasonRows dataset
				           units: sumField(leafData, 'units'),
				           ekwEquivalent: sumField(leafData, 'ekwEquivalent'),
				           bonusEkwCents: sumField(leafData, 'bonusEkwCents'),
				           // max target from unified dataset (note camelCase)
				           targetEkw: safeMax(maxField(leafData, 'targetEkw')),
				\t        } as any;
				\t      };
				\t      (options as any).getGroupRowAgg = callback;
				\t      try { (gridApi as any).setGridOption?.('getGroupRowAgg', callback); } catch {}
				\t    } catch {}
				\t    this.onSizeColumnsToFit(); // Automatically fit columns on load
				\t    // Ensure the sidebar is available but closed by default
				\t    try { this.scaleBonusTable?.api?.closeToolPanel?.(); } catch {}
				\t  }

				\t  // Adjust column sizes to fit the grid width
				\t  onSizeColumnsToFit(): void {
				\t    if (this.scaleBonusTable?.api) {
				\t      // Defer to next tick to avoid resizing during render cycle
				\t      setTimeout(() => this.scaleBonusTable?.api.sizeColumnsToFit(), 0);
				\t    }
				\t  }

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
				"""
		),
		@NgMethod(value =
				          """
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
})
@NgImportReferences(value = {@NgImportReference(value = "themeBalham", reference = "ag-grid-community"),
                             @NgImportReference(reference = "@angular/core", value = "HostListener")
})
@NgField(value =
		"""
		theme = themeBalham.withParams({
		    wrapperBorder: false,
		    headerRowBorder: true,
		    rowBorder: { style: 'solid', width: 1, color: 'darkslategray' }
		});
		""")
@NgAfterViewInit(value = "this.sessionReportProvider.checkData()")

public class ScaleBonusTable
		extends DefaultTable<ScaleBonusTable> {

	public ScaleBonusTable() {
		// The TypeScript methods reach the grid through this.scaleBonusTable, the same name as
		// this ID.
		setID("scaleBonusTable");
		this.addClass("sticky-ag-header");


		ScaleBonusTable grid = this;


		// With autoHeight the grid grows to fit all its rows instead of scrolling inside a fixed
		// height.
		grid.addAttribute("domLayout", "autoHeight");

		grid.setWidth("100%");

		// Set on the default column definition, so every column flashes a cell when its value
		// changes.
		grid.getOptions()
		    .getDefaultColDef()
		    .setEnableCellChangeFlash(true);

		grid.configureUserFeaturedContextMenu();
		// Rows come from filterSeasonRows, a component method declared in the annotations. With a
		// blank app.scaleOrBarcode it returns a copy of all season rows; otherwise it keeps only
		// rows whose type equals the selection ignoring case, so a selection of scale keeps rows
		// of type Scale and SCALE. The selection is trimmed only for the blank check, not for
		// matching. If anything throws, it returns a copy of the input, or an empty array when the
		// input is not an array.
		grid.getOptions().setRowDataRaw("filterSeasonRows(sessionReportProvider.sessionReport.seasonRows)");
		// Set theme using the Theming API
		grid.addAttribute("[theme]", "theme");
		// Save grid API when ready
		grid.addAttribute("(gridReady)", "onGridReady($event)");
		// Fit columns when data is first rendered
		grid.addAttribute("(firstDataRendered)", "onFirstDataRendered()");
		// Auto-size and fit columns when window/container size changes
		grid.addAttribute("(gridSizeChanged)", "onGridSizeChanged()");


		// Offers the columns and filters tool panels; onGridReady closes the tool panel, so the
		// sidebar starts collapsed.
		grid.getOptions().setSideBar(List.of("columns", "filters"));
		// Pivot mode stays off, so the pivot flags on the dimension columns only make them
		// available for pivoting, not pivoted.
		grid.getOptions().setPivotMode(false);

		List<AgGridColumnDef<?>> cols = new ArrayList<>();

		// Hidden column holding the field that getRowIdFieldName names as the row identity, fixed
		// at 100 pixels wide.
		AgGridEnterpriseColumnDef rowId = new AgGridEnterpriseColumnDef("rowId", ".")
				.setHide(true)
				.setMinWidth(100)
				.setMaxWidth(100);
		cols.add(rowId);

		// Dimensions as row groups
		AgGridEnterpriseColumnDef stationName = new AgGridEnterpriseColumnDef("stationName", "Station");
		// Row-group columns nest in the order they are added to the list, so Station is the outer
		// group, then Instruction, then Staff #; each group level sorts ascending.
		stationName.setPivot(true)
		           .setRowGroup(true)
		           .setEnablePivot(true)
		           .setEnableRowGroup(true)
		           .setSort("asc")
		           .setSortable(true);
		cols.add(stationName);

		AgGridEnterpriseColumnDef packInstructionName = new AgGridEnterpriseColumnDef("packInstructionName", "Instruction");
		packInstructionName.setPivot(true)
		                    .setRowGroup(true)
		                   .setEnablePivot(true)

		                   .setEnableRowGroup(true)
		                    .setSort("asc")
		                   .setFilter(true)
		                   .setSortable(true)
		;

		cols.add(packInstructionName);
		// Equal minimum and maximum fix this column at 100 pixels; it is the innermost group
		// level.
		AgGridEnterpriseColumnDef sn = new AgGridEnterpriseColumnDef("staffNumber", "Staff #")
				.setMinWidth(100)
				.setMaxWidth(100);
		sn.setPivot(true)
		  .setRowGroup(true)
		  .setEnablePivot(true)
		  .setEnableRowGroup(true)
		;
		cols.add(sn);
		cols.add(new AgGridEnterpriseColumnDef("staffLastName", "Last Name"));
		cols.add(new AgGridEnterpriseColumnDef("staffFirstName", "First Name"));
		AgGridEnterpriseColumnDef timesheetId = new AgGridEnterpriseColumnDef("timesheetId", "Timesheet");
		// Hidden but available for grouping and pivoting. The formatter shows the row's first and
		// last times as hour and minute, joined by a dash when both exist, a single time when only
		// one exists, and a dash when neither does, which includes rows with no data.
		timesheetId.setHide(true)
		           .setEnableRowGroup(true)
		           .setEnablePivot(true)
		           .setSortable(true)
		           .setFilter(true)
		           .setValueFormatter("p => {\n" +
		                              "  const d = p?.data || {};\n" +
		                              "  const f = d.first ? new Date(d.first) : null;\n" +
		                              "  const l = d.last ? new Date(d.last) : null;\n" +
		                              "  const fmt = (x : any) => x ? x.toLocaleTimeString([], {hour:'2-digit', minute:'2-digit'}) : null;\n" +
		                              "  const fs = fmt(f); const ls = fmt(l);\n" +
		                              "  return (fs && ls) ? `${fs}-${ls}` : (fs || ls || '-') ;\n" +
		                              "}");
		cols.add(timesheetId);

		// Numeric measures with simple aggregations
		/* seasonRows has: units, ekwEquivalent (note case), bonusEkwCents */

		// Units (sum)
		AgGridEnterpriseColumnDef units = (AgGridEnterpriseColumnDef) new AgGridEnterpriseColumnDef("units", "Units")
				.setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
				.setCellRenderer(new ZeroPaddedTwoDecimalRenderer())
				.setEnableValue(true)
				.setAggFunc(AgGridEnterpriseColumnDef.AggFunc.SUM)
				.setEnableRowGroup(false)
				.setEnablePivot(false)
				.setMinWidth(100)
				.setMaxWidth(140);
		// The SUM set here matches the sum the grid-ready callback computes for units over leaf
		// rows.
		cols.add(units);

		// Target EKW (max)
		AgGridEnterpriseColumnDef target = (AgGridEnterpriseColumnDef) new AgGridEnterpriseColumnDef("targetEkw", "Target EKW")
				.setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
				.setCellRenderer(new ZeroPaddedTwoDecimalRenderer())
				.setEnableValue(true)
				.setAggFunc(AgGridEnterpriseColumnDef.AggFunc.MAX)
				.setEnableRowGroup(false)
				.setEnablePivot(false)
				.setMinWidth(100)
				.setMaxWidth(140);
		// The MAX set here matches the callback, which also reports 0 rather than nothing when no
		// leaf has a finite target.
		cols.add(target);

		// EKW @4.5kg (sum)
		AgGridEnterpriseColumnDef ekw = (AgGridEnterpriseColumnDef) new AgGridEnterpriseColumnDef("ekwEquivalent", "@4.5kg")
				.setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
				.setCellRenderer(new ZeroPaddedTwoDecimalRenderer())
				.setEnableValue(true)
				.setAggFunc(AgGridEnterpriseColumnDef.AggFunc.SUM)
				.setEnableRowGroup(false)
				.setEnablePivot(false)
				.setMinWidth(100)
				.setMaxWidth(160);
		// Summed the same way in the group callback; the header names the weight this equivalent
		// is measured at.
		cols.add(ekw);

		// Bonus EKW (not aggregated)
		AgGridEnterpriseColumnDef bonusEkw = (AgGridEnterpriseColumnDef) new AgGridEnterpriseColumnDef("bonusEkw", "Bonus EKW")
				.setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
				.setMinWidth(80)
				.setMaxWidth(140);
		// Without an aggregation and absent from the callback's returned fields, this column has
		// no value on group rows, only on leaf rows.
		cols.add(bonusEkw);

		// Bonus (cents) aggregated (sum)
		AgGridEnterpriseColumnDef bonusCents = (AgGridEnterpriseColumnDef) new AgGridEnterpriseColumnDef("bonusEkwCents", "Bonus")
				.setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)

				.setEnableValue(true)
				.setAggFunc(AgGridEnterpriseColumnDef.AggFunc.SUM)
				.setMinWidth(100)
				.setCellRenderer(new BonusCurrencyCellRenderer())
				.setMaxWidth(140);

		// Bonus cents are summed for groups and shown through BonusCurrencyCellRenderer rather
		// than the two-decimal renderer used on the other measures.
		cols.add(bonusCents);

		grid.getOptions().setColumnDefs(cols);
		// Only the first group level, Station, opens by default; Instruction and Staff # groups
		// start collapsed.
		grid.getOptions().setGroupDefaultExpanded(1); // expand one level

		// The row group panel appears only while some column is grouped; the three grouped columns
		// above make it visible at start.
		grid.getOptions().setRowGroupPanelShow("onlyWhenGrouping");

		// These defaults apply to every column unless one overrides them, so the filter set on
		// packInstructionName repeats the default.
		AgGridColumnDef defaultColDef = grid.getOptions().getDefaultColDef();
		defaultColDef.setResizable(true)
		             .setFilter(true)
		        .setSortable(true);


	}

	// No data is fetched here; rows arrive through the rowData binding to the session report.
	@Override
	public <T extends Collection<T> & IJsonRepresentation<T>> T fetchData() {
		return null;
	}


	// Must match the hidden rowId column's field so each row is identified by that value.
	@Override
	public String getRowIdFieldName() {
		return "rowId";
	}
}
