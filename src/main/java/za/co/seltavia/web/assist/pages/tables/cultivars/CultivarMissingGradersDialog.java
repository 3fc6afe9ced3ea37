/*
 * Shows the missing-grader entries of the app's selected cultivar in a read-only grid inside an
 * 800px dialog that closes on an outside click or its Close button. Each time the dialog shows,
 * loadRows copies selectedCultivar.missingGraderInformation into the rows field and pushes it to
 * the grid. The grid therefore reflects the cultivar selected at that moment. Nothing is fetched
 * from the server, since the nested grid's fetchData returns null.
 */
package za.co.seltavia.web.assist.pages.tables.cultivars;

import com.guicedee.services.jsonrepresentation.IJsonRepresentation;
import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.plugins.aggridenterprise.AgGridEnterprise;
import com.jwebmp.plugins.aggridenterprise.options.AgGridEnterpriseColumnDef;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;
import com.jwebmp.webawesome.components.dialog.WaDialog;

import java.util.Collection;

import za.co.seltavia.web.assist.providers.app.AppProvider;

@NgComponent("uwe-cultivar-missing-graders-dialog")
@NgComponentReference(AppProvider.class)
@NgField("rows = [] as any[];")
@NgMethod("public loadRows(){ try{ const c = this.app.selectedCultivar as any; this.rows = (c && Array.isArray(c.missingGraderInformation)) ? c.missingGraderInformation.slice() : []; this.gridApi?.setGridOption('rowData', this.rows);}catch(e){} }")
public class CultivarMissingGradersDialog extends WaDialog<CultivarMissingGradersDialog>
		implements INgComponent<CultivarMissingGradersDialog>
{
	private final Grid grid;

	public CultivarMissingGradersDialog()
	{
		super("cultivarMissingGradersDialog");
		setLabel("Cultivar Missing Graders");
		setLightDismiss(true);
		setWidth("800px");

		// Reloading on every show, not once at construction, picks up a different selected
		// cultivar each time the dialog reopens.
		addAttribute("(wa-show)", "loadRows()");

		grid = new Grid();
		add(grid);

		var footer = new DivSimple<>()
				.addStyle("display", "flex")
				.addStyle("gap", "8px")
				.addStyle("justify-content", "flex-end");

		var close = new WaButton<>()
				.setText("Close")
				.setVariant(Variant.Neutral)
				.setAppearance(Appearance.Outlined)
				.addAttribute("data-dialog", "close");

		footer.add(close);
		add(footer);
	}

	public static class Grid extends AgGridEnterprise<Grid>
	{
		public Grid()
		{
			super("cultivarMissingGradersGrid");
			// autoHeight lets the grid grow to fit its rows inside the dialog instead of needing a
			// fixed height.
			addAttribute("domLayout", "autoHeight");

			addColumnDef(new AgGridEnterpriseColumnDef("graderNumber", "Grader #").setFilter(true).setSortable(true));
			addColumnDef(new AgGridEnterpriseColumnDef("stationNumber", "Station #").setFilter(true).setSortable(true));
			addColumnDef(new AgGridEnterpriseColumnDef("message", "Message").setFilter(true).setSortable(true));

			// The raw expression binds rowData to the component's rows field, the same field
			// loadRows fills.
			getOptions().setRowDataRaw("rows");
		}

		@Override
		public String getRowIdFieldName()
		{
			// Rows are identified by each entry's graderId, which is not one of the displayed
			// columns.
			return "graderId";
		}

		@Override
		public <T extends Collection<T> & IJsonRepresentation<T>> T fetchData()
		{
			return null;
		}
	}
}
