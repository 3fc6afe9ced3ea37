/*
 * Defines the main pack instruction table, an Angular component whose mandatory instructions input
 * is bound to app.farm!.packInstructions and fed to the grid as row data. The constructor sets
 * layout, row selection and row data, then builds eight columns whose cell and header renderers
 * are the referenced components, and installs them in the order they were added. Selecting rows
 * runs the script from onRowSelectJS, which copies the grid's selection onto the app provider as
 * app.selectedInstructions.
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
import com.jwebmp.plugins.aggridenterprise.options.AgGridEnterpriseOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import za.co.seltavia.web.assist.pages.tables.DefaultTable;
import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.dto.PackInstructionDTO;

@NgInput(value = "instructions",
		attributeReference = "app.farm!.packInstructions",
		type = PackInstructionDTO.class,
		mandatory = true,
		array = true)
@NgComponent("uwe-instructions-table")
@NgComponentReferences({
		@NgComponentReference(PackInstructionDTO.class),
		// cell and header renderers
		@NgComponentReference(value = InstructionNameCellRenderer.class, referenceOnly = true),
		@NgComponentReference(value = InstructionActionsCellRenderer.class, referenceOnly = true),
		@NgComponentReference(value = InstructionCategoryCellRenderer.class, referenceOnly = true),
		@NgComponentReference(value = InstructionBarcodesScannedCellRenderer.class, referenceOnly = true),
		@NgComponentReference(value = InstructionFileNumberCellRenderer.class, referenceOnly = true),
		@NgComponentReference(value = InstructionUnitDetailsCellRenderer.class, referenceOnly = true),
		@NgComponentReference(value = InstructionActionsHeaderRenderer.class, referenceOnly = true),
		@NgComponentReference(value = InstructionBarcodesHeaderRenderer.class, referenceOnly = true),
		@NgComponentReference(value = InstructionGradersMissingRenderer.class, referenceOnly = true),
		@NgComponentReference(value = InstructionWeightCellRenderer.class, referenceOnly = true),
		@NgComponentReference(value = InstructionGradersHeaderRenderer.class, referenceOnly = true),
		@NgComponentReference(value = InstructionAvatarsCellRenderer.class, referenceOnly = true),
		// services
		@NgComponentReference(AppProvider.class)
})
@NgImportReference(value = "CommonModule", reference = "@angular/common")
@NgImportModule("CommonModule")
public class InstructionsTable extends DefaultTable<InstructionsTable>
{
	
	public InstructionsTable()
	{
		setID("instructionsTable");
		// autoHeight lets the grid grow with its rows rather than scroll inside a fixed height.
		addAttribute("domLayout", "autoHeight");
		// The *ngIf keeps the table out of the page until app.farm?.packInstructions is truthy;
		// without it the input binding app.farm!.packInstructions would fail at runtime while farm
		// is still undefined.
		getOverrideAttributes().put("*ngIf", "app.farm?.packInstructions");
		
		
		// Rows are 60px high and multi-selectable by checkbox, and auto-sizing measures cell
		// contents without the headers. For row data, .slice() hands the grid a shallow copy of
		// the input array, and the || [] fallback gives an empty table when the input is null or
		// undefined.
		getOptions()
				.setSuppressColumnMoveAnimation(false)
				.setSkipHeaderOnAutoSize(true)
				.setRowHeight(60)
				.setRowSelection(new RowSelectionOptions()
						                 .setMode(RowSelectionMode.MULTIPLE)
						                 .setCheckboxes(true)
						                 .setEnableClickSelection("enableSelection"))
				.setRowDataRaw("(instructions() || []).slice()");
		
		
		List<AgGridColumnDef<?>> columns = new ArrayList<>();
		
		
		// The leading avatar column takes the whole row through field '.'. It is fixed at 150px by
		// equal min and max widths with resizing off, and it carries an initial ascending sort
		// like the name column.
		AgGridColumnDef<?> imagesColumn = new AgGridColumnDef(".", " ")
				                                  .setSortable(false)
				                                  .setFilter(false)
				                                  .setResizable(false)
				                                  .setMaxWidth(150)
				                                  .setMinWidth(150)
				                                  .setSort("asc")
				                                  .setCellRenderer(new InstructionAvatarsCellRenderer());
		
		AgGridColumnDef<?> nameColumn = new AgGridColumnDef("name", "Name")
				                                .setSortable(true)
				                                .setFilter(true)
				                                .setResizable(true)
				                                .setSort("asc")
				                                .setCellRenderer(new InstructionNameCellRenderer());
		
		AgGridColumnDef<?> categoryColumn = new AgGridColumnDef("description", "Category")
				                                    .setSortable(true)
				                                    .setFilter(true)
				                                    .setCellRenderer(new InstructionCategoryCellRenderer());
		
		// Dot notation makes AG Grid read each row's nested summary.barcodesScanned value for
		// sorting, while a custom header and a custom cell renderer draw the column.
		AgGridColumnDef<?> barcodesColumn = new AgGridColumnDef("summary.barcodesScanned", "Scanned")
				                                    .setSortable(true)
				                                    .setMaxWidth(80)
				                                    .setFilter(false)
				                                    .setHeaderComponent(new InstructionBarcodesHeaderRenderer())
				                                    .setCellRenderer(new InstructionBarcodesScannedCellRenderer());
		
		// The Required column sorts on the row's missingGraders value and is capped at 70px wide,
		// with its own header and cell renderers.
		AgGridColumnDef<?> requiredColumn = new AgGridColumnDef("missingGraders", "Required")
				                                    .setSortable(true)
				                                    .setFilter(false)
				                                    .setMaxWidth(70)
				                                    .setHeaderComponent(new InstructionGradersHeaderRenderer())
				                                    .setCellRenderer(new InstructionGradersMissingRenderer());
		
		AgGridColumnDef<?> weightColumn = new AgGridColumnDef("unitWeight", "Weight")
				                                  .setSortable(true)
				                                  .setFilter(true)
				                                  .setMaxWidth(100)
				                                  .setCellRenderer(new InstructionWeightCellRenderer());
		
		
		// Like the avatar column, Units uses field '.', so its renderer reads unitsPerBox and
		// unitsPerPallet from params.data.
		AgGridColumnDef<?> unitsColumn = new AgGridColumnDef(".", "Units")
				                                 .setSortable(true)
				                                 .setCellRenderer(new InstructionUnitDetailsCellRenderer());
		
		
		// Pinned right with a 200px minimum, so the actions stay in view when the middle columns
		// scroll.
		AgGridColumnDef<?> actionsColumn = new AgGridColumnDef("actions", "Actions")
				                                   .setPinned("right")
				                                   .setMinWidth(200)
				                                   .setHeaderComponent(new InstructionActionsHeaderRenderer())
				                                   .setCellRenderer(new InstructionActionsCellRenderer());
		
		// The order of these adds sets the left-to-right column order. The actions column still
		// ends up at the right edge because it is pinned.
		columns.add(imagesColumn);
		columns.add(nameColumn);
		columns.add(categoryColumn);
		columns.add(barcodesColumn);
		columns.add(requiredColumn);
		columns.add(weightColumn);
		columns.add(unitsColumn);
		columns.add(actionsColumn);
		
		getOptions().setColumnDefs(columns);
	}
	
	// Names id as the field that identifies each instruction row.
	public String getRowIdFieldName()
	{
		return "id";
	}
    public <T extends Collection<T> & IJsonRepresentation<T>> T fetchData()
    {
        return null;
    }
    // The base class's lines run first. The two appended lines read all currently selected rows
    // from the event's grid api and store that array on app.selectedInstructions, replacing any
    // earlier selection, so clearing the selection leaves an empty array there.
    @Override
    public List<String> onRowSelectJS()
    {
        List<String> s = super.onRowSelectJS();
        s.add("const selected = $event.api.getSelectedRows();");
	    s.add("this.app.selectedInstructions = selected; ");
        return s;
    }
}
