/*
 * Renders the actions cell of each cultivar grid row as one outlined edit button. Clicking it
 * stores that row's data as the app's selected cultivar, then opens the cultivar editor dialog
 * through the data-dialog attribute.
 */
package za.co.seltavia.web.assist.pages.tables.cultivars;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.plugins.aggrid.cellrenderers.DefaultCellRenderer;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;

import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.theme.Icon;

@NgComponent("uwe-cultivar-actions-cell-renderer")
@NgComponentReference(AppProvider.class)
public class CultivarActionsCellRenderer extends DefaultCellRenderer<CultivarActionsCellRenderer>
{
	@Override
	public void init()
	{
		// The guard keeps a repeated init from adding a second button, while super.init still runs
		// every time.
		if (!isInitialized())
		{
			var buttons = new WaCluster<>()
					.addClass("wa-split");

			var edit = new WaButton<>()
					.setAppearance(Appearance.Outlined)
					.setVariant(Variant.Neutral)
					.addAttribute("title", "Edit cultivar")
					.addAttribute("(click)", "this.app.selectedCultivar = params?.data; ")
					.addAttribute("data-dialog", "open cultivarEditorDialog")
					.add(new Icon().setName("pencil")
									.addAttribute("size", "small")
					);

			buttons.add(edit);
			add(buttons);
		}
		super.init();
	}
}
