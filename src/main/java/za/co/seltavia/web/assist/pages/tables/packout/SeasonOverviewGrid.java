/*
 * Defines an Angular AG Grid component that lists season rows by session and pack instruction,
 * with summed measures and an averaged waste percentage. Its row data is bound to the TypeScript
 * method reconcileSeasonRows. That method reads every season row from the season session report
 * provider, keeps the rows whose type matches the current selection, and hands them to
 * __reconcileIntoCache keyed by the row id field. After the view initialises, the provider is
 * asked to check its data, unless it is in REST session mode.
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
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.plugins.aggridenterprise.options.AgGridEnterpriseColumnDef;

import java.util.Collection;

import za.co.seltavia.web.assist.pages.tables.SeasonAgTable;
import za.co.seltavia.web.assist.pages.tables.renderers.ZeroPaddedTwoDecimalRenderer;
import za.co.seltavia.web.assist.pages.tables.stations.renderers.WastePercentageVsScaleCellRenderer;
import za.co.seltavia.web.assist.providers.SeasonSessionReportDTOProvider;
import za.co.seltavia.web.assist.providers.app.AppProvider;

@NgComponent(value = "seasonOverviewGrid", providedIn = "any")
@NgComponentReferences({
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
@NgField("theme = themeQuartz.withParams({\n" +
                 "    wrapperBorder: false,\n" +
                 "    headerRowBorder: true,\n" +
                 "    rowBorder: { style: 'solid', width: 1, color: 'var(--wa-color-border-quiet)' }\n" +
                 "});\n")
@NgAfterViewInit("if (!this.seasonSessionReportsProvider?.useRestSession) { this.seasonSessionReportsProvider.checkData(); }")
@NgMethod("  reconcileSeasonRows(selection?: string): any[] {\n" +
                  "    const idField = (this.getRowIdFieldName && this.getRowIdFieldName()) || 'rowId';\n" +
                  "    const next = this.seasonSessionReportsProvider.getAllSeasonRows();\n" +
                  "    const sel = ((selection ?? this.selection ?? (this as any).app?.scaleOrBarcode ?? '') + '').toUpperCase();\n" +
                  "    const filtered = sel\n" +
                  "        ? next.filter((r: any) => ((r.type ?? '') + '').toUpperCase() === sel)\n" +
                  "        : next;\n" +
                  "    return (this as any).__reconcileIntoCache(filtered, idField);\n" +
                  "  }\n")
public class SeasonOverviewGrid
		extends SeasonAgTable<SeasonOverviewGrid>
{
	public SeasonOverviewGrid()
	{
		super("seasonOverviewGrid");

		// The grid reads its rows from reconcileSeasonRows. The selection is taken from the
		// argument, then this.selection, then app.scaleOrBarcode, and is compared upper-cased. For
		// example, "barcode" becomes "BARCODE", which keeps a row typed "Barcode" and drops a row
		// with no type, because that row compares as an empty string. If every source is empty,
		// the selection string is empty and falsy, so all rows pass through unfiltered.
		getOptions().setRowDataRaw("this.reconcileSeasonRows()");

		addTypeColumn(
				false,
				false,
				true);

		// The hidden ID column holds the same field that getRowIdFieldName returns.
		this.addColumnDef(new AgGridEnterpriseColumnDef("rowId", "ID").setHide(true));
		// Rows start sorted by session name in descending order. Session, Line and Pack
		// Instruction can all be dragged into row groups, but Line starts hidden.
		addColumnDef(new AgGridEnterpriseColumnDef("sessionName", "Session")
				             .setEnableRowGroup(true)
				             .setRowGroup(false)
				             .setHide(false)
				             .setFilter(true)
				             .setSortable(true)
				             .setSort("desc")
		);
		addColumnDef(new AgGridEnterpriseColumnDef("lineName", "Line")
				             .setEnableRowGroup(true)
				             .setRowGroup(false)
				             .setHide(true)
				             .setFilter(true)
				             .setSortable(true)
		);
		addColumnDef(new AgGridEnterpriseColumnDef("packInstructionName", "Pack Instruction")
				             .setEnableRowGroup(true)
				             .setRowGroup(false)
				             .setHide(false)
				             .setFilter(true)
				             .setSortable(true)
		);
		// Each measure is numeric and summed over every group. Unlike the barcode packout table,
		// this grid has no Boxes, Pallets or Target columns.
		addColumnDef(new AgGridEnterpriseColumnDef("count", "Units")
				             .setCellRenderer(new ZeroPaddedTwoDecimalRenderer())
				             .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
				             .setAggFunc("sum")
				             .setSortable(true));
		addColumnDef(new AgGridEnterpriseColumnDef("weight", "kg")
				             .setCellRenderer(new ZeroPaddedTwoDecimalRenderer())
				             .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
				             .setAggFunc("sum")
				             .setSortable(true));
		addColumnDef(new AgGridEnterpriseColumnDef("ekwCount", "@4.5")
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
		// Waste % is averaged per group, so rows at 10 and 20 show 15 on their group.
		addColumnDef(new AgGridEnterpriseColumnDef("wastePercentageVsScale", "Waste %")
				             .setCellRenderer(new WastePercentageVsScaleCellRenderer())
				             .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
				             .setAggFunc("avg")
				             .setSortable(true));

		// Flex 1 shares the available width equally between the visible columns.
		getOptions()
				.getDefaultColDef()
				.setFlex(1);

		// [theme] binds to the theme field declared in the NgField annotation, and gridReady
		// passes its event object to onGridReady.
		this.addAttribute("[theme]", "theme");
		this.addAttribute("(gridReady)", "onGridReady($event)");

		// Only the first group level starts expanded. For example, with Session then Pack
		// Instruction grouped, sessions open to show their pack instruction groups, which stay
		// closed.
		getOptions().configureRowGrouping().setGroupDefaultExpanded(1);
	}

	// Always returns null, because the grid's rows come from reconcileSeasonRows instead.
	public <T extends Collection<T> & IJsonRepresentation<T>> T fetchData()
	{
		return null;
	}

	// reconcileSeasonRows calls getRowIdFieldName when it exists and otherwise falls back to
	// 'rowId', so both paths key the cache by the same field.
	@Override
	public String getRowIdFieldName()
	{
		return "rowId";
	}
}
