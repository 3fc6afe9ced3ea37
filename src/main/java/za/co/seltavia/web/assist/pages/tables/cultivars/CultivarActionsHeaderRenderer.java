/*
 * Renders the header of the cultivar grid's actions column as one outlined add button. Clicking it
 * clears the app's selected cultivar and then opens the same cultivar editor dialog that the row
 * edit buttons open, so the editor starts with no cultivar chosen.
 */
package za.co.seltavia.web.assist.pages.tables.cultivars;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.plugins.aggrid.headers.DefaultHeaderComponent;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;

import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.theme.Icon;

@NgComponent("uwe-cultivar-header-renderer")
@NgComponentReference(AppProvider.class)
public class CultivarActionsHeaderRenderer extends DefaultHeaderComponent<CultivarActionsHeaderRenderer>
{
	@Override
	public void init()
	{
		// Only the first init builds the cluster, so calling init again does not duplicate the add
		// button.
		if (!isInitialized())
		{
			var buttons = new WaCluster<>();

			var addBtn = new WaButton<>()
					.setAppearance(Appearance.Outlined)
					.setVariant(Variant.Brand)
					.addAttribute("title", "Add cultivar")
					.addAttribute("(click)", "this.app.selectedCultivar = undefined")
					.addAttribute("data-dialog", "open cultivarEditorDialog")
					.add(new Icon()
									.setName("plus")
									.addAttribute("size", "medium")
					);

			buttons.add(addBtn);
			add(buttons);
		}
		super.init();
	}
}
