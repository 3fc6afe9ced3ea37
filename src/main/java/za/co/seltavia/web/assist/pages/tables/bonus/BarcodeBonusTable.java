/*
 * Defines the Angular grid component barcodeBonusTable, which lists per-staff barcode bonus
 * results taken from the session report's seasonRows. Rows are grouped by station, then
 * instruction, then staff number, with value columns for units, target, EKW equivalent and bonus
 * cents. onGridReady stores the grid API and installs the group aggregation callback. It then fits
 * the columns and closes the tool panel, swallowing any error on the way. Later,
 * firstDataRendered, gridSizeChanged and window resize events re-fit the columns through
 * onSizeColumnsToFit, which defers each resize to the next tick. Once the view is initialised, the
 * session report provider's checkData runs.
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
 * Group rows are aggregated by the getGroupRowAgg callback set in onGridReady. It walks nested
 * groups down to leaf data, sums units, ekwEquivalent and bonusEkwCents and takes the largest finite
 * targetEkw. Non-numeric values count as 0 in sums and are skipped for the max. For example,
 * counts 3, null, 4 give 7, and targets 12, 'x', 15 give 15. With no finite target the result is 0
 * rather than -Infinity.
 */
@NgImportReferences(value = {
		@NgImportReference(value = "themeBalham", reference = "ag-grid-community"),
		@NgImportReference(value = "HostListener", reference = "@angular/core")
})
@NgField(value = """
		theme = themeBalham.withParams({
		    wrapperBorder: false,
		    headerRowBorder: true,
		    rowBorder: { style: 'solid', width: 1, color: 'darkslategray' }
		});
		"""
)
@NgComponent(value = "barcodeBonusTable")
@NgComponentReferences(value = {
		@NgComponentReference(value = BonusStaffResultsProvider.class, referenceOnly = true
		),
		@NgComponentReference(value = BonusCurrencyCellRenderer.class, referenceOnly = true),
		@NgComponentReference(value = BonusStationNumberCellRenderer.class, referenceOnly = true),
		@NgComponentReference(value = ZeroPaddedTwoDecimalRenderer.class, referenceOnly = true),
		@NgComponentReference(value = SessionReportDTOProvider.class, referenceOnly = true),
		@NgComponentReference(value = AppProvider.class, referenceOnly = true)
})
@NgAfterViewInit(value = "this.sessionReportProvider.checkData()")
@NgMethods(value = {

		@NgMethod(value = """
                // Save the grid API when the grid is ready
                  onGridReady(params: any): void {
                    if(this.barcodeBonusTable)
                            this.barcodeBonusTable.api = params.api;
                    // Align aggregation with SeasonCurrentGrid / ScaleStationDetailsTable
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
                      const maxField = (arr: any[], field: string) => arr.reduce((m, x) => {
                        const v = +x?.[field];
                        return Number.isFinite(v) ? Math.max(m, v) : m;
                      }, Number.NEGATIVE_INFINITY);
                      const safeMax = (v: number) => (v === Number.NEGATIVE_INFINITY ? 0 : v);
                      const callback = (params2: any) => {
                        const childNodes = (params2?.rows || params2?.nodes || params2?.rowNode?.childrenAfterGroup || []) as any[];
                        const leafData = collectLeafData(childNodes);
                        return {
                          // sums for barcode/scanned metrics
                          units: sumField(leafData, 'units'),
                          ekwEquivalent: sumField(leafData, 'ekwEquivalent'),
                          bonusEkwCents: sumField(leafData, 'bonusEkwCents'),
                          // max target across children
                          targetEkw: safeMax(maxField(leafData, 'targetEkw')),
                        } as any;
                      };
                      (options as any).getGroupRowAgg = callback;
                      try { (gridApi as any).setGridOption?.('getGroupRowAgg', callback); } catch {}
                    } catch {}
                    this.onSizeColumnsToFit(); // Automatically fit columns on load
                    // Ensure the sidebar is available but closed by default
                    try { this.barcodeBonusTable?.api?.closeToolPanel?.(); } catch {}
                  }
            
                  // Adjust column sizes to fit the grid width
                  onSizeColumnsToFit(): void {
                    if (this.barcodeBonusTable?.api) {
                      // Defer to next tick to avoid resizing during render cycle
                      setTimeout(() => this.barcodeBonusTable?.api.sizeColumnsToFit(), 0);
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
				"""
		),


			// Filters the unified season rows by the current Scale/Barcode selection (case-insensitive).
			// Kept as a component method to avoid Angular template parser errors with inline arrow functions.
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
						"""
				)
		}
)
public class BarcodeBonusTable
		extends DefaultTable<BarcodeBonusTable>
{
	// Sets up element attributes, event bindings and column definitions. The grid reads all of
	// them from the generated template, so nothing here depends on data being present.
	public BarcodeBonusTable()
	{
		// Keep equal to this.barcodeBonusTable, which onGridReady writes the API into and
		// onSizeColumnsToFit reads from. If that reference has no api, onSizeColumnsToFit does
		// nothing.
		setID("barcodeBonusTable");
		addClass("sticky-ag-header");

		// With autoHeight, ag-Grid grows to fit every row instead of scrolling inside a fixed
		// height.
		addAttribute("domLayout", "autoHeight");
		// A full-width container gives sizeColumnsToFit the whole row width to share out.
		setWidth("100%");

		// Enable change flash for modified cells
		getOptions().getDefaultColDef().setEnableCellChangeFlash(true); // Enable change flash for modified cells

		// filterSeasonRows compares row.type with app.scaleOrBarcode after upper-casing both. With
		// the selection 'barcode' and row types 'BARCODE' and 'Scale', only the first row stays. A
		// blank or whitespace-only selection returns a copy of every row, and non-array input
		// gives [].
		getOptions().setRowDataRaw("filterSeasonRows(sessionReportProvider.sessionReport.seasonRows)");

		// Apply the grid theme
		addAttribute("[theme]", "theme");
		// Attach grid lifecycle handlers (size to fit, etc.)
		addAttribute("(gridReady)", "onGridReady($event)");
		// Both these handlers end in onSizeColumnsToFit, so each resize runs after the current
		// render cycle.
		addAttribute("(firstDataRendered)", "onFirstDataRendered()");
		addAttribute("(gridSizeChanged)", "onGridSizeChanged()");
	// Configure the sidebar tool panels (Filters + Columns)
	addAttribute("[sideBar]", "{ toolPanels: ['filters','columns'] }");
		// Use the user-featured context menu
configureUserFeaturedContextMenu();

		// Side panel with filters & columns
		getOptions().setSideBar(List.of("columns", "filters"));

		// Columns are added in display order. The three with setRowGroup(true) form the grouping
		// levels in the same order: station, instruction, staff number.
		List<AgGridColumnDef<?>> columns = new ArrayList<>();

		// Text-based row ID
		columns.add(new AgGridEnterpriseColumnDef("rowId", ".").setHide(true).setMinWidth(100).setMaxWidth(100));



		// First grouping level, sorted ascending. Unlike the other grouping columns, it is also
		// flagged as a pivot column.
		columns.add(new AgGridEnterpriseColumnDef("stationName", "Station")
				.setEnableRowGroup(true)
				.setSortable(true)
				.setEnablePivot(true)
				.setPivot(true)
				.setRowGroup(true)
							.setSort("asc")

		);
		// Second grouping level under each station, sorted ascending and filterable but not
		// pivoted.
		columns.add(new AgGridEnterpriseColumnDef("packInstructionName", "Instruction")
				.setEnablePivot(true)
				.setEnableRowGroup(true)
				.setPivot(false)

				.setRowGroup(true)
				.setSortable(true)
				.setFilter(true)
							.setSort("asc")

		);
		// Third grouping level, fixed at 100 pixels by equal min and max widths.
		columns.add(new AgGridEnterpriseColumnDef("staffNumber", "Staff #").setMinWidth(100).setMaxWidth(100).setEnablePivot(true).setPivot(false).setRowGroup(true).setEnableRowGroup(true));

		// Plain text column with only the default settings applied at the end of the constructor:
		// resizable, filterable and sortable.
		columns.add(new AgGridEnterpriseColumnDef("staffLastName", "Last Name"));
		// The hidden Timesheet column after this one ignores its own id when displayed. It shows
		// the local times of data.first and data.last, such as 07:30-16:00, a single time when one
		// is missing, or '-' when both are.
		columns.add(new AgGridEnterpriseColumnDef("staffFirstName", "First Name"));
		// Time range HH:mm-HH:mm based on row fields first/last
		columns.add(new AgGridEnterpriseColumnDef("timesheetId", "Timesheet")
				.setEnableRowGroup(true)
				.setEnablePivot(true)
				.setFilter(true)
				.setSortable(true)
				.setHide(true)
				.setValueFormatter("""
						p => {
						  const d = p?.data || {};
						  const f = d.first ? new Date(d.first) : null;
						  const l = d.last ? new Date(d.last) : null;
						  const fmt = (x:any) => x ? x.toLocaleTimeString([], {hour:'2-digit', minute:'2-digit'}) : null;
						  const fs = fmt(f); const ls = fmt(l);
						  return (fs && ls) ? `${fs}-${ls}` : (fs || ls || '-') ;
						}""")

		);

		// The SUM here and the MAX on targetEkw agree with what the getGroupRowAgg callback
		// returns for group rows. Change both together, or group and leaf totals will be computed
		// differently.
		columns.add(new AgGridEnterpriseColumnDef("units", "Units")
				.setEnableValue(true)
				.setAggFunc(AgGridEnterpriseColumnDef.AggFunc.SUM)
				.setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
				.setEnableRowGroup(false)
				.setEnablePivot(false)
				.setMinWidth(100).setMaxWidth(140)
				.setCellRenderer(new ZeroPaddedTwoDecimalRenderer())

		);

		// 4) Target EKW (max/aggregated) displayed as decimal
		columns.add(new AgGridEnterpriseColumnDef("targetEkw", "Target EKW")
				.setEnableValue(true)
				.setAggFunc(AgGridEnterpriseColumnDef.AggFunc.MAX)
				.setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
				.setEnableRowGroup(false)
				.setEnablePivot(false)
				.setMinWidth(100).setMaxWidth(140)
				.setCellRenderer(new ZeroPaddedTwoDecimalRenderer())

		);
		// 5) EKW Equivalent
		columns.add(new AgGridEnterpriseColumnDef("ekwEquivalent", "@4.5kg")
				.setEnableValue(true)
				.setAggFunc(AgGridEnterpriseColumnDef.AggFunc.SUM)
				.setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
				.setEnableRowGroup(false)
				.setEnablePivot(false)
				.setMinWidth(100).setMaxWidth(160)
				.setCellRenderer(new ZeroPaddedTwoDecimalRenderer())
		);

		// 6) EKW bonus in cents, rendered as Rand by the currency renderer
		columns.add(new AgGridEnterpriseColumnDef("bonusEkwCents", "Bonus")
				.setEnableValue(true)
				.setAggFunc(AgGridEnterpriseColumnDef.AggFunc.SUM)
				.setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
				.setEnableRowGroup(false)
				.setEnablePivot(false)
				.setMinWidth(100).setCellRenderer(new BonusCurrencyCellRenderer()).setMaxWidth(140)
		);
		// The field names of the four value columns must match the keys returned by the
		// getGroupRowAgg callback. Inside that callback, collectLeafData recurses into
		// childrenAfterGroup for group nodes that have children and takes data from the other
		// nodes. A group with no children adds nothing, and a node without data is skipped.
		getOptions().setColumnDefs(columns);

		// Default column settings
		getOptions().setRowGroupPanelShow("onlyWhenGrouping")
				.getDefaultColDef()
						.setResizable(true)
						.setFilter(true)
								.setSortable(true);
	}

	// Supplies no data. The grid's rows come from the rowData binding to filterSeasonRows set in
	// the constructor.
	@Override
	public <T extends Collection<T> & IJsonRepresentation<T>> T fetchData()
	{
		return null;
	}

	// Names the same field as the hidden first column, rowId.
	@Override
	public String getRowIdFieldName()
	{
		return "rowId";
	}
}
