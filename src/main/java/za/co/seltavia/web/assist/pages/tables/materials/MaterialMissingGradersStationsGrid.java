/*
 * Renders the missing graders for one material, listed by station, as an ag-Grid Enterprise
 * Angular component. Its rows come from the details input, an array of
 * MaterialMissingGraderDetailsDTO whose default reference reads missingGraderInformation off the
 * hosting cell's row data. The constructor feeds that input into the grid options and sets up
 * sortable data columns. It also adds a right-pinned actions column drawn by
 * MaterialMissingGradersActionsCellRenderer. MaterialRequiredCellRenderer places this grid inside
 * its per-material dialog.
 */
package za.co.seltavia.web.assist.pages.tables.materials;

import com.guicedee.services.jsonrepresentation.IJsonRepresentation;
import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.components.NgInput;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportModule;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.plugins.aggrid.options.AgGridColumnDef;
import com.jwebmp.plugins.aggrid.options.RowSelectionOptions;
import com.jwebmp.plugins.aggrid.options.enums.RowSelectionMode;
import com.jwebmp.plugins.aggridenterprise.AgGridEnterprise;
import com.jwebmp.plugins.aggridenterprise.options.AgGridEnterpriseColumnDef;
import com.jwebmp.plugins.aggridenterprise.options.AgGridEnterpriseOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.dto.MaterialMissingGraderDetailsDTO;

@NgComponent("uwe-material-missing-graders-stations-grid")
@NgComponentReferences({
		@NgComponentReference(AppProvider.class),
		@NgComponentReference(value = MaterialMissingGradersActionsCellRenderer.class, referenceOnly = true)
})
@NgImportModule("CommonModule")
@NgImportReference(value = "CommonModule", reference = "@angular/common")
@NgInput(value = "details", attributeReference = "params!.data!.missingGraderInformation || []", type = MaterialMissingGraderDetailsDTO.class, array = true)
public class MaterialMissingGradersStationsGrid
		extends AgGridEnterprise<MaterialMissingGradersStationsGrid>
{
	public MaterialMissingGradersStationsGrid()
	{
		setID("materialMissingGradersStationsGrid");

		// autoHeight makes the grid grow to fit all its rows instead of scrolling inside a fixed
		// height.
		addAttribute("domLayout", "autoHeight");
		addStyle("width", "100%");

		AgGridEnterpriseOptions<?> opts = getOptions();
		opts.setSuppressAggFuncInHeader(true)
		    .setSuppressDragLeaveHidesColumns(true)
		    .setAnimateRows(false);

		// Multiple selection with checkboxes lets several stations be ticked at once.
		opts.setRowSelection(new RowSelectionOptions()
		.setMode(RowSelectionMode.MULTIPLE)
		.setCheckboxes(true));

		// Every column defaults to flex 1 and note overrides it with flex 2. Once the capped
		// columns take their width, note gets two shares of the leftover space for each share
		// given to line or status.
		opts.getDefaultColDef()
		    .setFlex(1);

		// details is read as a signal call, and the || [] fallback gives the grid an empty list
		// rather than undefined when nothing is bound.
		opts.setRowDataRaw("(details() || [])");

		List<AgGridColumnDef<?>> columns = new ArrayList<>();

		// Station and grader numbers are capped at 120px so the flexible columns take the
		// remaining width.
		columns.add(new AgGridEnterpriseColumnDef("stationNumber", "Station #").setSortable(true).setMaxWidth(120));
		columns.add(new AgGridEnterpriseColumnDef("lineName", "Line").setSortable(true).setFlex(1));
		columns.add(new AgGridEnterpriseColumnDef("graderNumber", "Grader #").setSortable(true).setMaxWidth(120));
		columns.add(new AgGridEnterpriseColumnDef("status", "Status").setSortable(true));

		columns.add(new AgGridEnterpriseColumnDef("note", "Note").setSortable(false).setFlex(2));

		// Pinning to the right keeps the actions in view when the columns overflow horizontally,
		// and the renderer draws the action controls for each row.
		columns.add(new AgGridEnterpriseColumnDef(".", "Actions")
				                    .setPinned("right")
				                    .setMaxWidth(220)
				                    .setCellRenderer(new MaterialMissingGradersActionsCellRenderer()));

		opts.setColumnDefs(columns);
	}

	// Names stationNumber as the field that identifies each row in this grid.
	public String getRowIdFieldName()
	{
		return "stationNumber";
	}

	public <T extends Collection<T> & IJsonRepresentation<T>> T fetchData()
	{
		return null;
	}

	@Override
	public AgGridEnterpriseOptions<?> getOptions()
	{
		return super.getOptions();
	}
}
