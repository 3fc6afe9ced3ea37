/*
 * Defines the cultivars grid: five filterable, sortable data columns plus an actions column whose
 * header and cells hold the add and edit buttons. Rows come client-side from a copy of the current
 * farm's cultivars on AppProvider. Single-row selection is written back to AppProvider as
 * selectedCultivars and selectedCultivar. Excel exports use parameters computed once, when the
 * component's field initialises, naming the sheet and stamping the file name with local date and
 * time.
 */
package za.co.seltavia.web.assist.pages.tables.cultivars;

import com.guicedee.services.jsonrepresentation.IJsonRepresentation;
import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgFields;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.plugins.aggrid.options.enums.RowSelectionMode;
import com.jwebmp.plugins.aggridenterprise.AgGridEnterprise;
import com.jwebmp.plugins.aggridenterprise.options.AgGridEnterpriseColumnDef;

import java.util.Collection;
import java.util.List;

import za.co.seltavia.web.assist.providers.app.AppProvider;

@NgComponent(value = "cultivarsTable", providedIn = "any")
@NgComponentReferences({
		@NgComponentReference(value = AppProvider.class, referenceOnly = true),
		@NgComponentReference(value = CultivarActionsCellRenderer.class, referenceOnly = true),
		@NgComponentReference(value = CultivarActionsHeaderRenderer.class, referenceOnly = true)
})
@NgImportReference(value = "Injectable", reference = "@angular/core")
@NgFields({
		@NgField("cultivarRows = [] as any[];"),
		@NgField(
				"excelExportParams = (() => {\n" +
						"  const pad = (n:number) => n.toString().padStart(2, '0');\n" +
						"  const now = new Date();\n" +
						"  const dateTime = `${now.getFullYear()}-${pad(now.getMonth()+1)}-${pad(now.getDate())} ${pad(now.getHours())}-${pad(now.getMinutes())}`;\n" +
						"  return { sheetName: 'Cultivars', fileName: `Cultivars Export - ${dateTime}` } as any;\n" +
						"})();\n"
		)
})
public class CultivarsTable extends AgGridEnterprise<CultivarsTable> implements INgComponent<CultivarsTable>
{
	public CultivarsTable()
	{
		super("cultivarsTable");

		addAttribute("domLayout", "autoHeight");
		// Binding defaultExcelExportParams to that field applies the sheet and file name to every
		// export from this grid.
		addAttribute("[defaultExcelExportParams]", "excelExportParams");
		// Single selection means the row-select handler sees at most one selected row.
		getOptions().configureSelection()
				.setRowSelection(RowSelectionMode.SINGLE);

		// Define columns for Cultivar
		addColumnDef(new AgGridEnterpriseColumnDef("name", "Name").setFilter(true).setSortable(true));
		addColumnDef(new AgGridEnterpriseColumnDef("variety", "Variety").setFilter(true).setSortable(true));
		addColumnDef(new AgGridEnterpriseColumnDef("rootstock", "Rootstock").setFilter(true).setSortable(true));
		addColumnDef(new AgGridEnterpriseColumnDef("active", "Active").setFilter(true).setSortable(true));
		addColumnDef(new AgGridEnterpriseColumnDef("notes", "Notes").setFilter(true).setSortable(true));

		// Bind to farm cultivars source and keep selection in AppProvider
		getOptions().setRowDataRaw("(app.farm?.cultivars || []).slice()");
		// The row data expression above falls back to an empty array when there is no farm or no
		// cultivars, and slice passes the grid a copy. Pinning this column right keeps the buttons
		// visible while data columns scroll, and the 160px minimum width leaves room for them.
		addColumnDef(
				new AgGridEnterpriseColumnDef("actions", "Actions")
						.setPinned("right")
						.setMinWidth(160)
						.setHeaderComponent(new CultivarActionsHeaderRenderer())
						.setCellRenderer(new CultivarActionsCellRenderer())
		);
	}

	@Override
	public String getRowIdFieldName()
	{
		// Rows are identified by each cultivar's id field.
		return "id";
	}

	@Override
	public List<String> onRowSelectJS()
	{
		// The superclass's handler lines come first; the selection lines below are appended after
		// them.
		var s = super.onRowSelectJS();
		s.add(" const nodes = $event.api.getSelectedNodes();");
		s.add("const selected = $event.api.getSelectedRows();");
		// selectedCultivars always receives the whole selected array, which is empty after a
		// deselect.
		s.add("this.app.selectedCultivars = selected; ");
		// Exactly one selected row becomes selectedCultivar; zero rows clear it to undefined, so
		// no stale cultivar stays selected.
		s.add("if (selected.length === 1) { this.app.selectedCultivar = selected[0]; }");
		s.add("else { this.app.selectedCultivar = undefined; }");
		return s;
	}

	@Override
	public <T extends Collection<T> & IJsonRepresentation<T>> T fetchData()
	{
		return null; // Row data is bound client-side from AppProvider
	}
}
