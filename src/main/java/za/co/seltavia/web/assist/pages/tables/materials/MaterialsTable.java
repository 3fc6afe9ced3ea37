/*
 * Lists the current farm's materials in a paginated ag-Grid whose selection drives the app's
 * selected-material state. The mandatory materials input defaults to app.farm!.materials. The
 * constructor sets the layout, selection mode and columns, handing the name, missing-grader, size
 * and action cells to the material renderers. onRowSelectJS appends script to the row-select
 * handler. That script first drops materials whose file is 0 from the selection, then copies what
 * remains to app.selectedMaterials and app.selectedMaterial.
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
import com.jwebmp.plugins.aggridenterprise.options.AgGridEnterpriseOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import za.co.seltavia.web.assist.pages.tables.DefaultTable;
import za.co.seltavia.web.assist.pages.tables.instructions.InstructionGradersHeaderRenderer;
import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.dto.MaterialDTO;

@NgInput(value = "materials",
		attributeReference = "app.farm!.materials",
        type = MaterialDTO.class,
		mandatory = true,
		array = true)
@NgComponent("uwe-materials-table")
@NgComponentReferences({
		@NgComponentReference(MaterialDTO.class),
		@NgComponentReference(value = MaterialNameCellRenderer.class, referenceOnly = true),
		@NgComponentReference(value = MaterialRequiredCellRenderer.class, referenceOnly = true),
    @NgComponentReference(value = MaterialActionsCellRenderer.class, referenceOnly = true),
		@NgComponentReference(value = MaterialHeaderActionsRenderer.class, referenceOnly = true),
		@NgComponentReference(value = MaterialSizeCellRenderer.class, referenceOnly = true),
        @NgComponentReference(value = InstructionGradersHeaderRenderer.class, referenceOnly = true),
		@NgComponentReference(AppProvider.class)

})
@NgImportModule("CommonModule")
@NgImportReference(value = "CommonModule", reference = "@angular/common")
public class MaterialsTable
		extends DefaultTable<MaterialsTable>
{

	public MaterialsTable()
	{
		super();

		setID("materialsTable");

		addAttribute("domLayout", "autoHeight");
		addStyle("height", "100%");
		addStyle("min-height","800px");
		// The *ngIf keeps the table out of the page until app.farm?.materials is truthy, so the
		// input's non-null reference is not evaluated against a missing farm.
		getOverrideAttributes().put("*ngIf", "app.farm?.materials");

		// slice() hands the grid a shallow copy of the input array, and the || [] fallback covers
		// an undefined input.
		getOptions()
				.setRowSelection(new RowSelectionOptions()
						                 .setMode(RowSelectionMode.MULTIPLE)
						                 .setCheckboxes(true)
						                 .setEnableClickSelection("enableSelection"))
				.setRowHeight(60)
				.setRowDataRaw("(materials() || []).slice()");

		List<AgGridColumnDef<?>> columns = new ArrayList<>();

		columns.add(new AgGridColumnDef("name", "Name").setMinWidth(300)
				            .setFlex(1)
				            .setCellRenderer(new MaterialNameCellRenderer()));

		// The count cell also carries the dialog that lists the missing graders per station.
		columns.add(new AgGridColumnDef("missingGraders", "Missing Graders").setMaxWidth(80)
        .setHeaderComponent(new InstructionGradersHeaderRenderer())
				            .setCellRenderer(new MaterialRequiredCellRenderer()));

		columns.add(new AgGridColumnDef("checksum", "Checksum"));
		columns.add(new AgGridColumnDef("file", "File").setMaxWidth(80));
		columns.add(new AgGridColumnDef("size", "Size").setMaxWidth(120)
				            .setCellRenderer(new MaterialSizeCellRenderer()));

		// Pinning to the right with a 350px minimum keeps the action controls whole and in view
		// while other columns scroll.
		columns.add(new AgGridColumnDef(".", "Actions").setPinned("right")
				            .setMinWidth(350)
				            .setHeaderComponent(new MaterialHeaderActionsRenderer())
				            .setCellRenderer(new MaterialActionsCellRenderer()));

		getOptions().setColumnDefs(columns);
		getOptions().setPagination(true);

		// suppressAnimationFrame makes the grid draw rows synchronously instead of spreading the
		// work over animation frames, and row animation is switched off as well.
		getOptions()
				.setSuppressAnimationFrame(true)
				.setAnimateRows(false);
	}

	// Rows are identified by each material's id.
	public String getRowIdFieldName()
	{
		return "id";
	}

	public <T extends Collection<T> & IJsonRepresentation<T>> T fetchData()
	{
		return null;
	}

	@Override
	public List<String> onRowSelectJS()
	{
		// The base handler's statements are kept and these are appended after them, so the base
		// ones run first.
		List<String> s = super.onRowSelectJS();
		// Prevent selecting rows where file === 0: selected rows with file === 0 are deselected.
		s.add("try { const nodes = $event.api.getSelectedNodes(); nodes.forEach(n => { const fileNum = (n && n.data && (n.data.file !== undefined && n.data.file !== null)) ? n.data.file : 0; if ((fileNum || 0) === 0) { n.setSelected(false); } }); } catch(e) { console.warn('Error enforcing non-selectable materials with file 0', e); }");
		// Deselection runs before this read, so the stored list excludes materials whose file is
		// 0, null or missing. For example, selecting rows with file 0, null and 3 leaves only the
		// third, so selectedMaterials has one entry and selectedMaterial is that row.
		s.add("const selected = $event.api.getSelectedRows();");
		s.add("this.app.selectedMaterials = selected; ");
		// selectedMaterial is set only for a single selection; two or more rows, or none, clear it
		// to undefined.
		s.add("if (selected.length === 1) { this.app.selectedMaterial = selected[0];}");
		s.add("else if (selected.length > 1) { this.app.selectedMaterial = undefined; }");
		s.add("else { this.app.selectedMaterial = undefined; }");
		return s;
	}
}
