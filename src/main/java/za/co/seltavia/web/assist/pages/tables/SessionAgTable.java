/*
 * Builds an AG Grid Enterprise table whose columns come from four private factories, each built on
 * the one before it. column sets the id, sortability and visibility; dimension adds grouping and
 * filtering; comparison makes an unaggregated number column that flashes, with a renderer; total
 * adds summing on top of comparison. The add* methods register a column on the table and return it
 * for chaining. The build* methods only return a definition, so callers can place it under
 * addColumnGroup. The constructor fixes the row source, grouping panel, flash timing and layout; a
 * subclass may replace the row source, as SeasonAgTable does.
 */
package za.co.seltavia.web.assist.pages.tables;

import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.plugins.aggrid.cellrenderers.DefaultCellRenderer;
import com.jwebmp.plugins.aggrid.headers.DefaultHeaderComponent;
import com.jwebmp.plugins.aggrid.options.AgGridColumnDef;
import com.jwebmp.plugins.aggridenterprise.AgGridEnterprise;
import com.jwebmp.plugins.aggridenterprise.options.AgGridEnterpriseColumnDef;
import com.jwebmp.plugins.aggridenterprise.options.AgGridEnterpriseColumnDef.AggFunc;
import com.jwebmp.plugins.aggridenterprise.options.AgGridEnterpriseColumnDef.CellDataType;

import java.util.List;

import za.co.seltavia.web.assist.pages.tables.stations.renderers.LastLogTimeCellRenderer;
import za.co.seltavia.web.assist.pages.tables.stations.renderers.StaffCountCellRenderer;
import za.co.seltavia.web.assist.pages.tables.stations.renderers.TotalWasteCountCellRenderer;
import za.co.seltavia.web.assist.pages.tables.stations.renderers.TotalWasteWeightCellRenderer;
import za.co.seltavia.web.assist.pages.tables.stations.renderers.TotalWeighedWeightCellRenderer;
import za.co.seltavia.web.assist.pages.tables.stations.renderers.WastePercentageVsScaleCellRenderer;
import za.co.seltavia.web.assist.pages.tables.stations.renderers.WeighedBoxesCellRenderer;
import za.co.seltavia.web.assist.pages.tables.stations.renderers.WeighedEkwCountCellRenderer;
import za.co.seltavia.web.assist.pages.tables.stations.renderers.WeighedEkwEquivalentCellRenderer;
import za.co.seltavia.web.assist.pages.tables.stations.renderers.WeighedPalletsCellRenderer;

/**
 * Base of the grids over per-station session rows (type, line, pack instruction, station, units, weight,
 * equivalents, waste and last log). Subclasses choose their columns: the add* methods add a column, the build*
 * methods return one for addColumnGroup. The flags are, in order: sortable, grouped by (where given), hidden.
 * Totals are summed into group rows and percentages averaged; the "Vs" comparison columns are not aggregated.
 */
@SuppressWarnings("unchecked")
public abstract class SessionAgTable<J extends SessionAgTable<J>> extends AgGridEnterprise<J> implements INgComponent<J>
{
	protected SessionAgTable(String id)
	{
		super(id);
		// Rows are the page's session rows of the current session, narrowed to the selection.
		getOptions().setRowDataRaw("filteredRows");
		// The group panel is always visible, so users can drag any dimension column into it.
		// Suppressing the aggregation function in the header keeps headers such as "Units" rather
		// than "sum(Units)".
		getOptions().configureRowGrouping()
		            .setRowGroupPanelShow("always")
		            .setSuppressAggFuncInHeader(true);
		// The 800 ms flash applies only to columns that enable change flash, which are those built
		// through comparison or total.
		getOptions().configureRendering()
		            .setCellFlashDuration(800);
		// With autoHeight the grid grows to fit its rows instead of scrolling inside a fixed
		// height.
		addAttribute("domLayout", "autoHeight");
	}

	/**
	 * The row type (Scale or Barcode) the table shows; the page's row filter reads it
	 */
	public J setSelection(String selection)
	{
		// The value is stored as an element attribute exactly as given; nothing here checks it
		// against Scale or Barcode.
		return addAttribute("selection", selection);
	}

	/**
	 * Wraps the columns as children of a definition that has only a header, so that header spans
	 * them; the build* methods do not register their definitions, which is why they are passed
	 * here.
	 */
	public J addColumnGroup(String headerName, List<? extends AgGridColumnDef<?>> columns)
	{
		return addColumnDef(new AgGridEnterpriseColumnDef().setHeaderName(headerName)
		                                                   .setChildren(columns));
	}

	/**
	 * Uses field "type" under the header "Scale/Barcode"; subclasses narrow their rows with an
	 * initial filter on this column.
	 */
	public J addTypeColumn(boolean sortable, boolean rowGroup, boolean hide)
	{
		return addColumnDef(dimension("type", "Scale/Barcode", sortable, rowGroup, hide));
	}

	/**
	 * The sort string goes straight to setSort, for example "asc" to start ordered by line name.
	 */
	public J addLineColumn(boolean sortable, boolean rowGroup, boolean hide, String sort)
	{
		return addColumnDef(dimension("lineName", "Line", sortable, rowGroup, hide).setSort(sort));
	}

	public J addPackInstructionColumn(boolean sortable, boolean rowGroup, boolean hide)
	{
		return addColumnDef(dimension("packInstructionName", "Pack Instruction", sortable, rowGroup, hide));
	}

	/**
	 * DATE_STRING with MAX makes a group row show the latest log time among its rows; it is built
	 * from column directly, so it neither flashes nor sums.
	 */
	public J addLastColumn(boolean sortable, boolean hide)
	{
		return addColumnDef(column("last", "Last Log", sortable, hide).setCellDataType(CellDataType.DATE_STRING)
		                                                              .setCellRenderer(new LastLogTimeCellRenderer())
		                                                              .setAggFunc(AggFunc.MAX));
	}

	/**
	 * Returned rather than added, so the caller decides where the station column goes, typically
	 * inside a column group.
	 */
	public AgGridEnterpriseColumnDef buildStationNameColumn(boolean sortable, boolean rowGroup, boolean hide, String sort)
	{
		return dimension("stationName", "Station", sortable, rowGroup, hide).setSort(sort);
	}

	/**
	 * A plain column rather than a dimension: it is not filterable or offered for user grouping,
	 * rowGroup only sets whether it starts grouped, and with no aggregation group rows show no
	 * staff figure.
	 */
	public AgGridEnterpriseColumnDef buildStaffCountColumn(boolean sortable, boolean rowGroup, boolean hide, DefaultHeaderComponent<?> headerComponent)
	{
		return column("staffCountAtStation", "Staff", sortable, hide).setRowGroup(rowGroup)
		                                                            .setHeaderComponent(headerComponent)
		                                                            .setCellRenderer(new StaffCountCellRenderer());
	}

	public AgGridEnterpriseColumnDef buildUnitsColumn(boolean sortable, boolean hide)
	{
		// Field "count" under the header "Units", summed into group rows.
		return total("count", "Units", sortable, hide, new WeighedEkwCountCellRenderer());
	}

	public AgGridEnterpriseColumnDef buildBoxesColumn(boolean sortable, boolean hide, String headerName, DefaultHeaderComponent<?> headerComponent)
	{
		// A null headerName falls back to "Boxes"; the header component is passed on unchanged.
		return total("boxes", headerName == null ? "Boxes" : headerName, sortable, hide, new WeighedBoxesCellRenderer()).setHeaderComponent(headerComponent);
	}

	public AgGridEnterpriseColumnDef buildPalletsColumn(boolean sortable, boolean hide)
	{
		return total("pallets", "Pallets", sortable, hide, new WeighedPalletsCellRenderer());
	}

	/**
	 * The Vs columns use comparison, so each row shows its own difference but group rows show
	 * none, since differences of sums are not sums of differences to be trusted.
	 */
	public AgGridEnterpriseColumnDef buildUnitsVsScaleColumn(boolean sortable, boolean hide)
	{
		return comparison("unitsVsScale", "UnitsVsScale", sortable, hide, new WeighedEkwCountCellRenderer());
	}

	public AgGridEnterpriseColumnDef buildUnitsVsIntakeColumn(boolean sortable, boolean hide)
	{
		return comparison("unitsVsIntake", "UnitsVsIntake", sortable, hide, new WeighedEkwCountCellRenderer());
	}

	public AgGridEnterpriseColumnDef buildBoxesVsScaleColumn(boolean sortable, boolean hide)
	{
		return comparison("boxesVsScale", "BoxesVsScale", sortable, hide, new WeighedBoxesCellRenderer());
	}

	public AgGridEnterpriseColumnDef buildBoxesVsIntakeColumn(boolean sortable, boolean hide)
	{
		return comparison("boxesVsIntake", "BoxesVsIntake", sortable, hide, new WeighedBoxesCellRenderer());
	}

	public AgGridEnterpriseColumnDef buildPalletsVsScaleColumn(boolean sortable, boolean hide)
	{
		return comparison("palletsVsScale", "PalletsVsScale", sortable, hide, new WeighedPalletsCellRenderer());
	}

	public AgGridEnterpriseColumnDef buildPalletsVsIntakeColumn(boolean sortable, boolean hide)
	{
		return comparison("palletsVsIntake", "PalletsVsIntake", sortable, hide, new WeighedPalletsCellRenderer());
	}

	/**
	 * The header is "kg" and the value is the summed weighed weight.
	 */
	public AgGridEnterpriseColumnDef buildWeightColumn(boolean sortable, boolean hide)
	{
		return total("weight", "kg", sortable, hide, new TotalWeighedWeightCellRenderer());
	}

	public AgGridEnterpriseColumnDef buildWeightVsScaleColumn(boolean sortable, boolean hide)
	{
		return comparison("weightVsScale", "kgVsScale", sortable, hide, new TotalWeighedWeightCellRenderer());
	}

	public AgGridEnterpriseColumnDef buildWeightVsIntakeColumn(boolean sortable, boolean hide)
	{
		return comparison("weightVsIntake", "kgVsIntake", sortable, hide, new TotalWeighedWeightCellRenderer());
	}

	public AgGridEnterpriseColumnDef buildEkwCountColumn(boolean sortable, boolean hide, String headerName, DefaultHeaderComponent<?> headerComponent)
	{
		// A null headerName falls back to "@4.5".
		return total("ekwCount", headerName == null ? "@4.5" : headerName, sortable, hide, new WeighedEkwCountCellRenderer()).setHeaderComponent(headerComponent);
	}

	public AgGridEnterpriseColumnDef buildEkwEquivalentColumn(boolean sortable, boolean hide, String headerName, DefaultHeaderComponent<?> headerComponent)
	{
		// A null headerName falls back to "@kg".
		return total("ekwEquivalent", headerName == null ? "@kg" : headerName, sortable, hide, new WeighedEkwEquivalentCellRenderer()).setHeaderComponent(headerComponent);
	}

	public AgGridEnterpriseColumnDef buildEkwCountVsScaleColumn(boolean sortable, boolean hide)
	{
		return comparison("ekwCountVsScale", "@4.5VsScale", sortable, hide, new WeighedEkwCountCellRenderer());
	}

	public AgGridEnterpriseColumnDef buildEkwCountVsIntakeColumn(boolean sortable, boolean hide)
	{
		return comparison("ekwCountVsIntake", "@4.5VsIntake", sortable, hide, new WeighedEkwCountCellRenderer());
	}

	public AgGridEnterpriseColumnDef buildEkwEquivalentVsScaleColumn(boolean sortable, boolean hide)
	{
		return comparison("ekwEquivalentVsScale", "@kgVsScale", sortable, hide, new WeighedEkwEquivalentCellRenderer());
	}

	public AgGridEnterpriseColumnDef buildEkwEquivalentVsIntakeColumn(boolean sortable, boolean hide)
	{
		return comparison("ekwEquivalentVsIntake", "@kgVsIntake", sortable, hide, new WeighedEkwEquivalentCellRenderer());
	}

	public AgGridEnterpriseColumnDef buildTotalWasteCountColumn(boolean sortable, boolean hide, String headerName, DefaultHeaderComponent<?> headerComponent)
	{
		// A null headerName falls back to "Waste #".
		return total("wasteCount", headerName == null ? "Waste #" : headerName, sortable, hide, new TotalWasteCountCellRenderer()).setHeaderComponent(headerComponent);
	}

	public AgGridEnterpriseColumnDef buildTotalWasteWeightColumn(boolean sortable, boolean hide, String headerName, DefaultHeaderComponent<?> headerComponent)
	{
		return total("wasteKg", headerName == null ? "Waste kg" : headerName, sortable, hide, new TotalWasteWeightCellRenderer()).setHeaderComponent(headerComponent);
	}

	/**
	 * Built on comparison rather than total and then given AVG, so a group over rows of 10% and
	 * 20% shows 15% even when the rows' weights differ.
	 */
	public AgGridEnterpriseColumnDef buildWastePercentageVsScaleColumn(boolean sortable, boolean hide, String headerName, DefaultHeaderComponent<?> headerComponent)
	{
		// Percentages do not add up, so group rows show the plain mean of their rows.
		return comparison("wastePercentageVsScale", headerName == null ? "Waste %" : headerName, sortable, hide, new WastePercentageVsScaleCellRenderer())
				.setAggFunc(AggFunc.AVG)
				.setHeaderComponent(headerComponent);
	}

	/**
	 * colId equals the field, so each column is addressed by its field name, and two columns on
	 * one field would share an id.
	 */
	private static AgGridEnterpriseColumnDef column(String field, String headerName, boolean sortable, boolean hide)
	{
		return new AgGridEnterpriseColumnDef(field, headerName).setColId(field)
		                                                       .setSortable(sortable)
		                                                       .setHide(hide);
	}

	/**
	 * A text column the user may group and filter by
	 */
	private static AgGridEnterpriseColumnDef dimension(String field, String headerName, boolean sortable, boolean rowGroup, boolean hide)
	{
		// enableRowGroup always allows the user to group by the column later; rowGroup only
		// decides whether grouping starts on.
		return column(field, headerName, sortable, hide).setEnableRowGroup(true)
		                                                .setRowGroup(rowGroup)
		                                                .setFilter(true);
	}

	/**
	 * A number column, not aggregated, that flashes when its value changes
	 */
	private static AgGridEnterpriseColumnDef comparison(String field, String headerName, boolean sortable, boolean hide, DefaultCellRenderer<?> renderer)
	{
		// NUMBER makes the grid treat values numerically for sorting and filtering; no aggregation
		// is set here, so callers add one when they want group values.
		return column(field, headerName, sortable, hide).setCellDataType(CellDataType.NUMBER)
		                                                .setEnableCellChangeFlash(true)
		                                                .setCellRenderer(renderer);
	}

	/**
	 * A number column summed into group rows
	 */
	private static AgGridEnterpriseColumnDef total(String field, String headerName, boolean sortable, boolean hide, DefaultCellRenderer<?> renderer)
	{
		// SUM is layered on the comparison settings; for example, rows of 120 and 80 units show
		// 200 on their group row.
		return comparison(field, headerName, sortable, hide, renderer).setAggFunc(AggFunc.SUM);
	}
}
