/*
 * Configures an ag-Grid table with the ID linesTable that sizes its height to its rows and allows
 * selecting several rows through checkboxes. Its rows come from a client-side expression that
 * reads the packing session's lines from app. It has two columns: a line column drawn by
 * LineNameCellRenderer and an actions column pinned to the right, whose header and cells are drawn
 * by the line action renderers. Rows are keyed by their id field.
 */
package za.co.seltavia.web.assist.pages.tables.lines;

import com.guicedee.services.jsonrepresentation.IJsonRepresentation;
import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.plugins.aggrid.options.AgGridColumnDef;
import com.jwebmp.plugins.aggrid.options.RowSelectionOptions;
import com.jwebmp.plugins.aggrid.options.enums.RowSelectionMode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import za.co.seltavia.web.assist.pages.tables.DefaultTable;
import za.co.seltavia.web.assist.providers.app.AppProvider;

@NgComponent("uwe-lines-table")
@NgComponentReferences({
		                @NgComponentReference(AppProvider.class),
		                @NgComponentReference(value = LineNameCellRenderer.class,
		                                      referenceOnly = true),
		                @NgComponentReference(value = LineHeaderActionsRenderer.class,
		                                      referenceOnly = true),
	                    @NgComponentReference(value = LineActionsCellRenderer.class,
			                                  referenceOnly = true),
		                @NgComponentReference(value = LinePackingCellRenderer.class,
		                                      referenceOnly = true)
                       })
public class LinesTable extends DefaultTable<LinesTable>
{

	// Returns "id", so each object in app.packingSession.lines must carry an id property for the
	// grid to identify the row.
	public String getRowIdFieldName()
	{
		return "id";
	}

	/**
	 * Builds the lines table with columns for line details and actions.
	 */
	public LinesTable()
	{
		// This is the DOM ID of the table component.
		setID("linesTable");

		// With autoHeight, ag-Grid grows to fit every row instead of scrolling inside a fixed
		// height.
		addAttribute("domLayout", "autoHeight");

		// The raw row data is an expression string evaluated on the client. The "|| []" fallback
		// gives an empty grid when there is no session or no lines.
		getOptions().setRowSelection(new RowSelectionOptions().setMode(RowSelectionMode.MULTIPLE)
		                                                                     .setCheckboxes(true))
		            .setRowDataRaw("app?.packingSession?.lines || []");

		// The Line column is flexible with a minimum width of 500, while the Actions column has a
		// minimum width of 300.
		List<AgGridColumnDef<?>> columns = new ArrayList<>();
		// Line column
		columns.add(new AgGridColumnDef<String>("name", "Line")
		            .setFlex(1)
		            .setMinWidth(500)
		            .setCellRenderer(new LineNameCellRenderer()));

		// Actions column
		columns.add(new AgGridColumnDef<String>(".", "Actions")
		            .setPinned("right")
                    .setMinWidth(300)
		            .setHeaderComponent(new LineHeaderActionsRenderer())
		            .setCellRenderer(new LineActionsCellRenderer()));

		// The column list is handed to the grid options only after both columns have been added.
		getOptions().setColumnDefs(columns);
	}

	// This method always returns null; the constructor supplies rows through the raw row-data
	// expression instead.
	public <T extends Collection<T> & IJsonRepresentation<T>> T fetchData()
	{
		return null;
	}
}
