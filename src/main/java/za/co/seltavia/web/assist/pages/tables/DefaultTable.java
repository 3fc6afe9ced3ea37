/*
 * Abstract base for ag-Grid Enterprise tables whose annotations emit Angular component code:
 * module imports, a constructor that registers those modules, a groupAutoColDef field and an
 * autoSizeGroupColumn method. The Java constructor sets options shared by every table: charts on,
 * all groups expanded (-1), no row animation, balanced grouping, selectable cell text and a row
 * buffer of 5. It binds rowSelected, firstDataRendered and autoGroupColumnDef on the grid element.
 * Each column is sortable and filterable by default, and its suppressKeyboardEvent callback
 * returns true for every key, so the grid's own keyboard handling is skipped.
 */
package za.co.seltavia.web.assist.pages.tables;

import com.jwebmp.core.base.angular.client.annotations.constructors.NgConstructorBody;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReferences;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.plugins.aggridenterprise.AgGridEnterprise;
import com.jwebmp.plugins.aggridenterprise.options.AgGridEnterpriseOptions;

/**
 * An imported module only takes effect once it also appears in the registerModules list of the
 * constructor body below. autoSizeGroupColumn takes its API from event.columnApi, then
 * api.getColumnApi(), then api itself. It collects ids of columns that report
 * isAutoRowGroupColumn, or whose lower-cased id is 'ag-grid-autocolumn' or contains 'autogroup'.
 * For example, columns 'ag-Grid-AutoColumn' and 'units' give ['ag-Grid-AutoColumn']. Every error,
 * including one from autoSizeColumns, is swallowed.
 */
@NgImportReferences(value =
		{
				@NgImportReference(value = "ModuleRegistry", reference = "ag-grid-community"),
				@NgImportReference(value = "ClientSideRowModelModule", reference = "ag-grid-community"),
				@NgImportReference(value = "ClientSideRowModelApiModule", reference = "ag-grid-community"),
				@NgImportReference(value = "RowSelectionModule", reference = "ag-grid-community"),
				@NgImportReference(value = "ValidationModule", reference = "ag-grid-community"),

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
		}
)
@NgField(value = "// Ensure the auto group column is excluded from sizeColumnsToFit so its content-based width takes priority.\n" +
		"groupAutoColDef = {\n" +
		"  suppressSizeToFit: true\n" +
		"};\n"
)
@NgMethod(value = """
				// Auto-size the auto group column to fit its contents.
				// Can be bound to firstDataRendered or other grid events.
				autoSizeGroupColumn(event?: any): void {
				  try {
				    const colApi: any = event?.columnApi || event?.api?.getColumnApi?.() || event?.api;
				    if (!colApi?.getAllGridColumns || !colApi?.autoSizeColumns) { return; }
				    const cols: any[] = colApi.getAllGridColumns() || [];
				    const groupColIds: string[] = [];
				    for (const c of cols) {
				      const id = (c?.getColId?.() || c?.colId || '') + '';
				      const isAuto = (c?.isAutoRowGroupColumn?.() === true);
				      if (isAuto) { groupColIds.push(id); continue; }
				      const lc = id.toLowerCase();
				      if (lc === 'ag-grid-autocolumn' || lc === 'ag-grid-autocolumn'.toLowerCase() || lc.includes('autogroup')) {
				        groupColIds.push(id);
				      }
				    }
				    if (groupColIds.length === 0) {
				      groupColIds.push('ag-Grid-AutoColumn');
				    }
				    try { colApi.autoSizeColumns(groupColIds); } catch {}
				  } catch { /* no-op */ }
				}
				"""
)
@NgConstructorBody(value = """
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
			FiltersToolPanelModule,
			NewFiltersToolPanelModule,
			RowGroupingPanelModule,
		  IntegratedChartsModule.with(AgChartsEnterpriseModule),
		  ValidationModule
		]);
		"""
)
public abstract class DefaultTable<J extends DefaultTable<J>> extends AgGridEnterprise<J> implements INgComponent<J>
{
	/**
	 * Default constructor for the table
	 */
	public DefaultTable()
	{


		// Basic options
		getOptions().setEnableCharts(true)
		            .setSuppressAggFuncInHeader(true)
				.setGroupDefaultExpanded(-1) // Expand all groups by default

		            .setSuppressAnimationFrame(true)
		            .setAnimateRows(false)
		            .setGroupAllowUnbalanced(false)

		            .setSkipHeaderOnAutoSize(true)
		            .setEnableCellTextSelection(true) // Enable cell text selection
		            .setRowBuffer(5) // Set row buffer to 5
		            .setSuppressColumnVirtualisation(false);

		// Row selection and clipboard
		addAttribute("(rowSelected)", "rowSelected($event)");

		// Column defaults
		getOptions().getDefaultColDef()
					.setSortable(true)
					.setFilter(true)

					.setSuppressKeyboardEventRaw("params => {return true}");
		// Auto-sizes the group column once rows have first rendered, because there is content to
		// measure only then. autoSizeGroupColumn returns quietly when neither a column API nor the
		// grid API offers the sizing methods. When no group column is detected it falls back to the id 'ag-Grid-AutoColumn'.
		addAttribute("(firstDataRendered)","autoSizeGroupColumn($event)");

		// The bound name must match the groupAutoColDef field declared by the NgField annotation,
		// or the grid gets no auto group definition.
		addAttribute("[autoGroupColumnDef]", "groupAutoColDef");
	}


	// Delegates to the superclass; the constructor's setter chains, such as setEnableCharts and
	// setGroupDefaultExpanded, are written against this AgGridEnterpriseOptions return type.
	@Override
	public AgGridEnterpriseOptions<?> getOptions()
	{
		return super.getOptions();
	}
}
