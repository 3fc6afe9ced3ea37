/*
 * Builds an Angular ag-Grid component, declared from Java, that shows season packout figures with
 * an initial filter on the "type" column equal to "Scale". The constructor does all the setup. It
 * selects "Scale", adds the type column and seeds the grid's initial filter state with the same
 * value. It then registers hidden groupable line and pack-instruction columns, a visible station
 * column and numeric metric columns, which sum when rows are grouped, except waste percentage,
 * which averages. The annotations declare TypeScript fields for the theme and the Excel export
 * parameters, and the constructor binds both as template attributes. After the view initialises,
 * the provider runs checkData unless it uses a REST session.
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

@NgComponent(value = "seasonScalePackoutTable", providedIn = "any")
@NgComponentReferences({
        @NgComponentReference(value = PackInstructionPackoutDTO.class, referenceOnly = true),
        @NgComponentReference(value = ZeroPaddedTwoDecimalRenderer.class, referenceOnly = true),
        @NgComponentReference(value = WastePercentageVsScaleCellRenderer.class, referenceOnly = true),
        @NgComponentReference(value = SeasonSessionReportDTOProvider.class, referenceOnly = true),
        @NgComponentReference(value = AppProvider.class, referenceOnly = true)})
@NgImportReferences({
        @NgImportReference(value = "themeQuartz", reference = "ag-grid-community"),
        @NgImportReference(value = "HostListener", reference = "@angular/core"),
        @NgImportReference(value = "Injectable", reference = "@angular/core")})
@NgFields({
        // The theme turns off the outer wrapper border, keeps the header row border and draws 1px
        // solid row borders in a CSS variable colour. For the export field below, getMonth() is
        // zero-based, hence the +1. pad turns 3 into "03", so the file name reads year-month-day,
        // then hour-minute with a dash instead of a colon. The value is computed once, when the
        // component instance is created.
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
                "})();\n")})
@NgAfterViewInit("if (!this.seasonSessionReportsProvider?.useRestSession) { this.seasonSessionReportsProvider.checkData(); }")
public class SeasonScalePackoutTable extends SeasonAgTable<SeasonScalePackoutTable>
{
    public SeasonScalePackoutTable()
    {
        super("seasonScalePackoutTable");

        setSelection("Scale");

        addTypeColumn(false, false, true);

        // This is the filter model keyed by column field "type": a text filter with operator
        // "equals" and the single value "Scale", matching the selection set above.
        Map<String, Object> filterModel = new HashMap<>();
        Map<String, Object> typeFilter = new HashMap<>();
        typeFilter.put("filterType", "text");
        typeFilter.put("type", "equals");
        typeFilter.put("values", List.of("Scale"));
        filterModel.put("type", typeFilter);

        // Sets this only as the grid's initial state, so it applies when the grid is created and
        // the user can still clear or change the filter afterwards.
        getOptions().configureGridState()
                .getInitialState()
                .setFilter(new FilterState().setFilterModel(filterModel));

        addClass("sticky-ag-header");

        // With autoHeight the grid grows to fit every row instead of scrolling inside a fixed
        // height.
        addAttribute("domLayout", "autoHeight");
        setWidth("100%");

        // When a row update changes a cell's value, the cell briefly flashes, so live data changes
        // are visible.
        getOptions().getDefaultColDef().setEnableCellChangeFlash(true);

        addColumnDef(new AgGridEnterpriseColumnDef("lineName", "Line")
                .setEnableRowGroup(true)
                .setRowGroup(false)
                .setEnablePivot(true)
                .setHide(true)
                .setFilter(true)
                .setSortable(true)
                .setSort("asc"));

        // Station number is the only one of these three grouping columns that stays visible by
        // default.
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

        // Units
        addColumnDef(new AgGridEnterpriseColumnDef("count", "Units")
                .setCellRenderer(new ZeroPaddedTwoDecimalRenderer())
                .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
                .setAggFunc("sum")
                .setSortable(true));

        // Boxes
        addColumnDef(new AgGridEnterpriseColumnDef("boxes", "Boxes")
                .setCellRenderer(new ZeroPaddedTwoDecimalRenderer())
                .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
                .setAggFunc("sum")
                .setSortable(true));

        // Pallets
        addColumnDef(new AgGridEnterpriseColumnDef("pallets", "Pallets")
                .setCellRenderer(new ZeroPaddedTwoDecimalRenderer())
                .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
                .setAggFunc("sum")
                .setSortable(true));

        // Equivalents and weight
        addColumnDef(new AgGridEnterpriseColumnDef("ekwCount", "@4.5")
                .setCellRenderer(new ZeroPaddedTwoDecimalRenderer())
                .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
                .setAggFunc("sum")
                .setSortable(true));

        // All of these numeric columns use "sum", so a group row shows the total of its children,
        // for example 120 kg plus 80 kg gives 200 kg.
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

        // Waste columns
        addColumnDef(new AgGridEnterpriseColumnDef("wasteKg", "Waste kg")
                .setCellRenderer(new ZeroPaddedTwoDecimalRenderer())
                .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
                .setAggFunc("sum")
                .setSortable(true));

        // The waste percentage uses "avg" because summing percentages would overstate them. The
        // average is an unweighted mean of the child rows: 10% on a small station and 20% on a
        // large one shows 15%.
        addColumnDef(new AgGridEnterpriseColumnDef("wastePercentageVsScale", "Waste %")
                .setCellRenderer(new WastePercentageVsScaleCellRenderer())
                .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
                .setAggFunc("avg")
                .setSortable(true));

        // Target
        addColumnDef(new AgGridEnterpriseColumnDef("targetEkw", "Target")
                .setCellRenderer(new ZeroPaddedTwoDecimalRenderer())
                .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
                .setAggFunc("sum")
                .setSortable(true));

        // flex 1 on the default column definition makes every visible column share the remaining
        // width equally.
        getOptions().getDefaultColDef().setFlex(1);

        addAttribute("[theme]", "theme");
        addAttribute("[defaultExcelExportParams]", "excelExportParams");
        // Binds the grid's ready event to onGridReady and passes the ag-Grid event object.
        addAttribute("(gridReady)", "onGridReady($event)");

        // Group levels one and two open on load, for example line and station. Deeper levels start
        // collapsed.
        getOptions().configureRowGrouping().setGroupDefaultExpanded(2);

        getOptions().configureRowGrouping().setRowGroupPanelShow("always");
    }

    @Override
    public String getRowIdFieldName()
    {
        // Names the row field used as each row's identity.
        return "rowId";
    }

    @Override
    public <T extends Collection<T> & IJsonRepresentation<T>> T fetchData()
    {
        // Returns null.
        return null;
    }
}
