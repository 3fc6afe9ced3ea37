/*
 * Builds an enterprise AG Grid that lists stations missing graders for one row of a parent grid,
 * meant to sit inside a cell renderer. The details input is bound to
 * params!.data!.missingGraderInformation || [], so the surrounding renderer's params supply the
 * rows. The grid's row data then reads that input again, with its own empty-array fallback. The
 * constructor does all the setup in order: element id and layout, shared grid options, a flexible
 * default column, then six columns ending in a right-pinned actions column drawn by
 * InstructionMissingGradersActionsCellRenderer.
 */
package za.co.seltavia.web.assist.pages.tables.instructions;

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
import za.co.uweassist.web.dto.InstructionMissingGraderDetailsDTO;

@NgComponent("uwe-missing-graders-stations-grid")
@NgComponentReferences({
		@NgComponentReference(AppProvider.class),
		@NgComponentReference(value = InstructionMissingGradersActionsCellRenderer.class, referenceOnly = true)
})
@NgImportModule("CommonModule")
@NgImportReference(value = "CommonModule", reference = "@angular/common")
@NgInput(value = "details",
		attributeReference = "params!.data!.missingGraderInformation || []",
		type = InstructionMissingGraderDetailsDTO.class,
		array = true)
public class InstructionMissingGradersStationsGrid
		extends AgGridEnterprise<InstructionMissingGradersStationsGrid>
{
	
	public InstructionMissingGradersStationsGrid()
	{
		setID("missingGradersStationsGrid");
		// autoHeight makes the grid grow to fit all its rows instead of scrolling inside a fixed
		// height, which suits a short list nested in another grid's cell.
		addAttribute("domLayout", "autoHeight");
		addStyle("width", "100%");
		
		// base grid tuning
		AgGridEnterpriseOptions<?> opts = getOptions();
		
		// Rows can be multi-selected with checkboxes, row animation is off, and dragging a column
		// out of the grid does not hide it.
		opts.setSuppressAggFuncInHeader(true)
		    .setSuppressDragLeaveHidesColumns(true)
		    .setAnimateRows(false)
		    .setRowSelection(new RowSelectionOptions()
				    .setMode(RowSelectionMode.MULTIPLE)
				    .setCheckboxes(true));
		
		// default column behavior
		opts.getDefaultColDef().setFlex(1);
		
		// The raw string is emitted as script, so details() calls the input declared on the class;
		// if it yields null or undefined the grid gets an empty array instead.
		opts.setRowDataRaw("(details() || [])"); // details passed from the cell renderer scope
		
		// columns
		List<AgGridColumnDef<?>> columns = new ArrayList<>();
		// The number columns are capped at 120px, while the default flex of 1 lets the other
		// columns share the spare width, with note taking a double share through flex 2.
		columns.add(new AgGridEnterpriseColumnDef("stationNumber", "Station #")
				                             .setSortable(true)
				                             .setMaxWidth(120));
		
		columns.add(new AgGridEnterpriseColumnDef("lineName", "Line")
				                             .setSortable(true)
				                             .setFlex(1));
		columns.add(new AgGridEnterpriseColumnDef("graderNumber", "Grader #")
				                             .setSortable(true)
				                             .setMaxWidth(120));
		columns.add(new AgGridEnterpriseColumnDef("status", "Status")
				                             .setSortable(true));
		columns.add(new AgGridEnterpriseColumnDef("note", "Note")
				                             .setSortable(false)
				                             .setFlex(2));
		
		// The field '.' gives the renderer the whole row rather than one property, and pinning
		// keeps the actions visible when the other columns scroll sideways.
		columns.add(new AgGridEnterpriseColumnDef(".", "Actions")
				                             .setPinned("right")
				                             .setMaxWidth(220)
				                             .setCellRenderer(new InstructionMissingGradersActionsCellRenderer()));
		
		opts.setColumnDefs(columns);
	}
	
	// Names stationNumber as the field that identifies a row of this grid.
	public String getRowIdFieldName()
	{
		return "stationNumber";
	}
	
	@Override
	public AgGridEnterpriseOptions<?> getOptions()
	{
		return super.getOptions();
	}

    public <T extends Collection<T> & IJsonRepresentation<T>> T fetchData()
    {
        return null;
    }
}
