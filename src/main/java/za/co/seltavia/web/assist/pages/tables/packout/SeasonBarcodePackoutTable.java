/*
 * Defines an Angular AG Grid component that shows packout measures for barcode rows, broken down
 * by line, station and pack instruction. The constructor sets the selection to Barcode and opens
 * the grid with a filter on the type column. It adds numeric columns that are summed when rows are
 * grouped, except waste percentage, which is averaged, and it binds the theme and Excel export
 * settings declared in the annotations. After the view initialises, the season session report
 * provider is asked to check its data, unless it is in REST session mode.
 */
package za.co.seltavia.web.assist.pages.tables.packout;

import com.guicedee.services.jsonrepresentation.IJsonRepresentation;
import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.functions.NgAfterViewInit;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReferences;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgFields;
import com.jwebmp.plugins.aggrid.options.state.FilterState;
import com.jwebmp.plugins.aggridenterprise.options.AgGridEnterpriseColumnDef;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import za.co.seltavia.web.assist.pages.tables.SeasonAgTable;
import za.co.seltavia.web.assist.pages.tables.renderers.ZeroPaddedTwoDecimalRenderer;
import za.co.seltavia.web.assist.pages.tables.stations.renderers.WastePercentageVsScaleCellRenderer;
import za.co.seltavia.web.assist.providers.SeasonSessionReportDTOProvider;
import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.dto.reports.PackInstructionPackoutDTO;

@NgComponent(value = "seasonBarcodePackoutTable", providedIn = "any")
@NgComponentReferences({
                               @NgComponentReference(value = PackInstructionPackoutDTO.class, referenceOnly = true),
                               @NgComponentReference(value = ZeroPaddedTwoDecimalRenderer.class, referenceOnly = true),
                               @NgComponentReference(value = WastePercentageVsScaleCellRenderer.class, referenceOnly = true),
                               @NgComponentReference(value = SeasonSessionReportDTOProvider.class, referenceOnly = true),
                               @NgComponentReference(value = AppProvider.class, referenceOnly = true)
                       })
@NgImportReferences({
                            @NgImportReference(value = "themeQuartz", reference = "ag-grid-community"),
                            @NgImportReference(value = "HostListener", reference = "@angular/core"),
                            @NgImportReference(value = "Injectable", reference = "@angular/core")
                    })
@NgFields({
          // Both fields become TypeScript members of the generated component. The export
          // parameters are built by a function that runs once when the field initialises, so the
          // timestamp in the file name is the time the component was created, not the time of
          // export. The pad helper turns 7 into "07", which gives names like "Packout Export -
          // YYYY-MM-DD HH-mm", with a hyphen instead of a colon in the time.
          @NgField("theme = themeQuartz.withParams({\n" +
                           "    wrapperBorder: false,\n" +
                           "    headerRowBorder: true,\n" +
                           "    rowBorder: { style: 'solid', width: 1, color: 'var(--wa-color-border-quiet)' }\n" +
                           "});\n"),
          @NgField("excelExportParams = (() => {\n" +
                           "  const pad = (n:number) => n.toString().padStart(2, '0');\n" +
                           "  const now = new Date();\n" +
                           "  const dateTime = `${now.getFullYear()}-${pad(now.getMonth()+1)}-${pad(now.getDate())} ${pad(now.getHours())}-${pad(now.getMinutes())}`;\n" +
                           "  return { sheetName: 'Packout', fileName: `Packout Export - ${dateTime}` } as any;\n" +
                           "})();\n")
          })
@NgAfterViewInit("if (!this.seasonSessionReportsProvider?.useRestSession) { this.seasonSessionReportsProvider.checkData(); }")
public class SeasonBarcodePackoutTable
        extends SeasonAgTable<SeasonBarcodePackoutTable>
{
	public SeasonBarcodePackoutTable()
	{
		super("seasonBarcodePackoutTable");

		// Barcode is the same value that the initial filter model below matches on.
		setSelection("Barcode");
		addTypeColumn(false,
		              false,
		              true);

		// The filter model is keyed by the column id "type" and keeps only rows whose type equals
		// Barcode. Because it is set as initial grid state, it applies when the grid is created,
		// and the user can change it afterwards.
		Map<String, Object> filterModel = new HashMap<>();
		Map<String, Object> typeFilter = new HashMap<>();
		typeFilter.put("filterType", "text");
		typeFilter.put("type", "equals");
		typeFilter.put("values", List.of("Barcode"));
		filterModel.put("type", typeFilter);
		getOptions()
				.configureGridState()
				.getInitialState()
				.setFilter(new FilterState().setFilterModel(filterModel));

		addClass("sticky-ag-header");
		// autoHeight makes the grid grow to fit all its rows, so scrolling happens on the page
		// rather than inside the grid.
		this.addAttribute("domLayout", "autoHeight");
		this.setWidth("100%");

		// Enable the cell flash
		getOptions().getDefaultColDef().setEnableCellChangeFlash(true);

		// Line, Station # and Pack Instruction are the dimensions that can be grouped and pivoted.
		// None of them starts grouped, and Line and Pack Instruction start hidden, but they can
		// still be dragged into the row group panel.
		addColumnDef(new AgGridEnterpriseColumnDef("lineName", "Line")
				             .setEnableRowGroup(true)
				             .setRowGroup(false)
				             .setEnablePivot(true)
				             .setHide(true)
				             .setFilter(true)
				             .setSortable(true)
				             .setSort("asc"));

		addColumnDef(new AgGridEnterpriseColumnDef("stationNumber", "Station #")
				             .setEnableRowGroup(true)
				             .setRowGroup(false)
				             .setEnablePivot(true)
				             .setHide(false)
				             .setFilter(true)
				             .setSortable(true)
				             .setPivot(false)
				             .setSort("asc"));

		addColumnDef(new AgGridEnterpriseColumnDef("packInstructionName", "Pack Instruction")
				             .setEnableRowGroup(true)
				             .setRowGroup(false)
				             .setEnablePivot(true)
				             .setHide(true)
				             .setFilter(true)
				             .setSortable(true)
				             .setSort("asc"));

		// Each measure column is numeric and summed when rows are grouped, so a station group
		// shows the total units of all its rows. The renderer only formats the value.
		addColumnDef(new AgGridEnterpriseColumnDef("count", "Units")
				             .setCellRenderer(new ZeroPaddedTwoDecimalRenderer())
				             .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
				             .setAggFunc("sum")
				             .setSortable(true));
		addColumnDef(new AgGridEnterpriseColumnDef("boxes", "Boxes")
				             .setCellRenderer(new ZeroPaddedTwoDecimalRenderer())
				             .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
				             .setAggFunc("sum")
				             .setSortable(true));
		addColumnDef(new AgGridEnterpriseColumnDef("pallets", "Pallets")
				             .setCellRenderer(new ZeroPaddedTwoDecimalRenderer())
				             .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
				             .setAggFunc("sum")
				             .setSortable(true));
		addColumnDef(new AgGridEnterpriseColumnDef("ekwCount", "@4.5")
				             .setCellRenderer(new ZeroPaddedTwoDecimalRenderer())
				             .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
				             .setAggFunc("sum")
				             .setSortable(true));
		addColumnDef(new AgGridEnterpriseColumnDef("weight", "kg")
				             .setCellRenderer(new ZeroPaddedTwoDecimalRenderer())
				             .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
				             .setAggFunc("sum")
				             .setSortable(true));
		addColumnDef(new AgGridEnterpriseColumnDef("ekwEquivalent", "@4.5kg")
				             .setCellRenderer(new ZeroPaddedTwoDecimalRenderer())
				             .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
				             .setAggFunc("sum")
				             .setSortable(true));
		addColumnDef(new AgGridEnterpriseColumnDef("wasteKg", "Waste kg")
				             .setCellRenderer(new ZeroPaddedTwoDecimalRenderer())
				             .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
				             .setAggFunc("sum")
				             .setSortable(true));
		// Waste % is averaged rather than summed. For example, two rows at 10 and 20 show 15 on
		// their group, an unweighted mean whatever each row's kg.
		addColumnDef(new AgGridEnterpriseColumnDef("wastePercentageVsScale", "Waste %")
				             .setCellRenderer(new WastePercentageVsScaleCellRenderer())
				             .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
				             .setAggFunc("avg")
				             .setSortable(true));
		addColumnDef(new AgGridEnterpriseColumnDef("targetEkw", "Target")
				             .setCellRenderer(new ZeroPaddedTwoDecimalRenderer())
				             .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
				             .setAggFunc("sum")
				             .setSortable(true));


		// Flex 1 on the default column definition gives every visible column an equal share of the
		// available width.
		getOptions()
				.getDefaultColDef()
				.setFlex(1);

		// These bindings connect the grid inputs to the theme and excelExportParams fields
		// declared in the annotations, and pass the gridReady event to onGridReady. Renaming
		// either field means changing both the annotation and the binding.
		this.addAttribute("[theme]", "theme");
		this.addAttribute("[defaultExcelExportParams]", "excelExportParams");
		this.addAttribute("(gridReady)", "onGridReady($event)");

		// Groups open two levels deep by default. For example, with Line then Station grouped,
		// both the line groups and the station groups start expanded. The group panel is always
		// shown so that columns can be dragged into it.
		getOptions().configureRowGrouping().setGroupDefaultExpanded(2);
		getOptions().configureRowGrouping().setRowGroupPanelShow("always");
	}

	// Always returns null, so callers get no rows from this method.
	public <T extends Collection<T> & IJsonRepresentation<T>> T fetchData()
	{
		return null;
	}

	// Names the field that carries each row's identity. It matches the rowId field used by
	// SeasonOverviewGrid.
	@Override
	public String getRowIdFieldName()
	{
		return "rowId";
	}
}
