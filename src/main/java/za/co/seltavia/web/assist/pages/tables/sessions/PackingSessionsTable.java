/*
 * Angular component that lays out the packing sessions grid, taking its rows from the mandatory
 * packingSessions input, an array of PackingSessionMetaDataDTO. It defines six columns, five of
 * them drawn by the renderer components listed as references. Those references are only
 * references, because each renderer is created here as a column's cell renderer or header. Rows
 * are identified by packingSessionId.
 */
package za.co.seltavia.web.assist.pages.tables.sessions;

import com.guicedee.services.jsonrepresentation.IJsonRepresentation;
import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.components.NgInput;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.plugins.aggrid.options.AgGridColumnDef;

import java.util.Collection;

import za.co.seltavia.web.assist.pages.tables.DefaultTable;
import za.co.seltavia.web.assist.pages.tables.instructions.InstructionBarcodesHeaderRenderer;
import za.co.uweassist.web.dto.session.PackingSessionMetaDataDTO;

@NgComponent("packingSessionsTable")
@NgInput(value = "packingSessions",
	attributeReference = "packingSessions.packingSessions",
	type = PackingSessionMetaDataDTO.class,
	array = true,
	mandatory = true)
@NgComponentReference(value = PackingSessionActionsCellRenderer.class, referenceOnly = true)
@NgComponentReference(value = PackingSessionSelectCellRenderer.class, referenceOnly = true)
@NgComponentReference(value = PackingSessionResultsScannedCellRenderer.class, referenceOnly = true)
@NgComponentReference(value = PackingSessionResultsWeightCellRenderer.class, referenceOnly = true)
@NgComponentReference(value = InstructionBarcodesHeaderRenderer.class, referenceOnly = true)
@NgComponentReference(value = PackingSessionStatusCellRenderer.class, referenceOnly = true)
public class PackingSessionsTable extends DefaultTable<PackingSessionsTable> {
	@Override
	public <T extends Collection<T> & IJsonRepresentation<T>> T fetchData() {
		// Rows are supplied through the packingSessions input, not fetched by the table.
		return null;
	}

	public PackingSessionsTable() {
		setID("packingSessionsTable");
		setWidth("1000px");
		// This expression is placed in the grid options as-is, so Angular evaluates it and the
		// grid reads its rows from the packingSessions input.
		getOptions().setRowDataRaw("packingSessions()");
		// Removing domLayout leaves the grid on its default layout within the fixed 1000px width.
		removeAttribute("domLayout");
		// The "." columns hold no single field, so their renderers read the row through
		// params.data or value instead.
		addColumnDef(new AgGridColumnDef<>(".", "")
			.setCellRenderer(new PackingSessionStatusCellRenderer())
			.setPinned("left")
			.setMaxWidth(140)
			.setMinWidth(110));
		addColumnDef(new AgGridColumnDef<>(".", "Select")
			.setCellRenderer(new PackingSessionSelectCellRenderer())
			.setPinned("left")
			.setMaxWidth(100)
			.setMinWidth(80));
		addColumnDef(new AgGridColumnDef<>(".", "Actions")
			.setCellRenderer(new PackingSessionActionsCellRenderer())
			.setPinned("right")
			.setMaxWidth(220)
			.setMinWidth(200));
		// Min and max width are both 250, so flex 1 cannot widen this column.
		addColumnDef(new AgGridColumnDef<>("reportName", "Name")
			.setMaxWidth(250)
			.setMinWidth(250)
			.setFlex(1));
		addColumnDef(new AgGridColumnDef<>(".", "Scale")
			.setMaxWidth(150)
			.setMinWidth(150)
			.setCellRenderer(new PackingSessionResultsWeightCellRenderer())
        );
		// This column has a custom header renderer as well as a cell renderer, unlike the Scale
		// column beside it.
		addColumnDef(new AgGridColumnDef<>(".", "Barcode")
			.setMaxWidth(150)
			.setMinWidth(150)
			.setHeaderComponent(new InstructionBarcodesHeaderRenderer())
			.setCellRenderer(new PackingSessionResultsScannedCellRenderer())
        );
    }

	/**
	 * The grid matches rows by packingSessionId, the same value the action renderer uses in its
	 * per-row ids, so two sessions sharing an id would clash.
	 */
	@Override
	public String getRowIdFieldName() {
		return "packingSessionId";
	}
}
