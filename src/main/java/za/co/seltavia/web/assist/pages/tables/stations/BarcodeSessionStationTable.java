/*
 * Builds an Angular ag-Grid component for session station figures with an initial filter on the
 * "type" column equal to "Barcode". The constructor does all the setup. It selects "Barcode",
 * binds the Excel export field declared in the annotation, adds the type column and sets the
 * matching initial filter. It then fully expands row groups and lays out line and pack-instruction
 * columns followed by Station, Units, Actual, Equivalent and Waste header groups, using the column
 * builders inherited from SessionAgTable. The export file name follows the packout table's
 * pattern: "Barcode Session Export - " plus a zero-padded year-month-day hour-minute stamp.
 */
package za.co.seltavia.web.assist.pages.tables.stations;

import com.guicedee.services.jsonrepresentation.IJsonRepresentation;
import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.plugins.aggrid.options.GridStateOptions;
import com.jwebmp.plugins.aggrid.options.state.FilterState;
import com.jwebmp.plugins.aggrid.options.state.GridState;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import za.co.seltavia.web.assist.pages.tables.SessionAgTable;
import za.co.seltavia.web.assist.pages.tables.stations.renderers.StaffHeaderRenderer;

@NgComponent("barcode-session-station-table")
@NgField("excelExportParams = (() => {\n" +
        "  const pad = (n:number) => n.toString().padStart(2, '0');\n" +
        "  const now = new Date();\n" +
        "  const dateTime = `${now.getFullYear()}-${pad(now.getMonth()+1)}-${pad(now.getDate())} ${pad(now.getHours())}-${pad(now.getMinutes())}`;\n" +
        "  return { sheetName: 'Session', fileName: `Barcode Session Export - ${dateTime}` } as any;\n" +
        "})();\n")
public class BarcodeSessionStationTable extends SessionAgTable<BarcodeSessionStationTable>
{
	public BarcodeSessionStationTable()
	{
		super("barcodeSessionStationTable");

		setSelection("Barcode");

		addAttribute("[defaultExcelExportParams]", "excelExportParams");
		addTypeColumn(false, false, true);

		// This is the same filter shape as the packout table: the "type" column, a text "equals"
		// filter with the single value "Barcode".
		Map<String, Object> filterModel = new HashMap<>();
		Map<String, Object> typeFilter = new HashMap<>();
		typeFilter.put("filterType", "text");
		typeFilter.put("type", "equals");
		typeFilter.put("values", List.of("Barcode"));
		filterModel.put("type", typeFilter);

		// This builds a fresh GridStateOptions and GridState holding only the initial filter,
		// instead of configuring the grid state already on the options.
		getOptions().setGridState(new GridStateOptions()
		                                  .setInitialState(new GridState()
		                                                           .setFilter(new FilterState().setFilterModel(filterModel)
		                                                           ))
		);

		// -1 expands every group level on load, however many grouping columns the user adds,
		// unlike a fixed depth such as 2.
		getOptions().configureRowGrouping()
		            .setGroupDefaultExpanded(-1);

		addLineColumn(true, true, false, "asc");
		addPackInstructionColumn(false, false, true);

		// The order of columns in each list is the order they appear under that group header.
		// Station pairs the station name with a staff count column whose header uses
		// StaffHeaderRenderer.
		addColumnGroup("Station", List.of(buildStationNameColumn(true, false, false, "asc"), buildStaffCountColumn(false, false, false, new StaffHeaderRenderer())));

		// Raw units, boxes and pallets come first, then each of them compared against scale and
		// against intake. Actual and Equivalent follow the same raw-then-comparison pattern.
		addColumnGroup("Units",
		               List.of(
				               buildUnitsColumn(true, false),
				               buildBoxesColumn(true, false, (String) null, null),
				               buildPalletsColumn(true, false),
				               buildUnitsVsScaleColumn(true, true),
				               buildUnitsVsIntakeColumn(true, true),
				               buildBoxesVsScaleColumn(true, true),
				               buildBoxesVsIntakeColumn(true, true),
				               buildPalletsVsScaleColumn(true, true),
				               buildPalletsVsIntakeColumn(true, true)));

		addColumnGroup("Actual",
		               List.of(
				               buildWeightColumn(true, false),
				               buildWeightVsScaleColumn(true, true),
				               buildWeightVsIntakeColumn(true, true)));

		addColumnGroup("Equivalent",
		               List.of(
				               buildEkwCountColumn(true, false, "@4.5", null),
				               buildEkwEquivalentColumn(true, false, "@kg", null),
				               buildEkwCountVsScaleColumn(true, true),
				               buildEkwCountVsIntakeColumn(true, true),
				               buildEkwEquivalentVsScaleColumn(true, true),
				               buildEkwEquivalentVsIntakeColumn(true, true)));

		// Short headers "#", "kg" and "%" rely on the "Waste" group label above them for meaning.
		addColumnGroup("Waste",
		               List.of(
				               buildTotalWasteCountColumn(true, false, "#", null),
				               buildTotalWasteWeightColumn(true, false, "kg", null),
				               buildWastePercentageVsScaleColumn(true, false, "%", null)));

		addLastColumn(false, false);
	}

	@Override
	public <T extends Collection<T> & IJsonRepresentation<T>> T fetchData()
	{
		// Returns null.
		return null;
	}

	@Override
	public String getRowIdFieldName()
	{
		// Names the row field used as each row's identity, the same "rowId" as the packout table.
		return "rowId";
	}
}
