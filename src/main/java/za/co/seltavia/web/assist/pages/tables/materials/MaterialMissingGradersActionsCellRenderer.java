/*
 * Renders two small outlined icon buttons for a material's missing-graders row. The success button
 * fires SetMaterialsEvent, and the danger eraser button fires
 * ResetSelectedMaterialsChecksumsEvent, the same events that the material header uses for its
 * upload and reset-required buttons. Neither button has a title, ID or visibility condition, so
 * both always show.
 */
package za.co.seltavia.web.assist.pages.tables.materials;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.plugins.aggrid.cellrenderers.DefaultCellRenderer;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;

import za.co.seltavia.web.assist.events.ResetSelectedMaterialsChecksumsEvent;
import za.co.seltavia.web.assist.events.SetMaterialsEvent;
import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.theme.Icon;

/**
 * Actions shown for missing graders operations for a material.
 * Provides small inline actions to set/upload and to clear selected checksums.
 */
@NgComponent("uwe-material-missing-graders-actions-cell-renderer")
@NgComponentReference(AppProvider.class)
public class MaterialMissingGradersActionsCellRenderer extends DefaultCellRenderer<MaterialMissingGradersActionsCellRenderer>
{

	@Override
	public void init()
	{
		if(!isInitialized())
		{
			WaCluster container = new WaCluster();
			// Applies the wa-gap-sm spacing class to the cluster that holds both buttons.
			container.addClass(" wa-gap-sm");

			// Set and Upload
			WaButton<?> setAndUpload = new WaButton<>()
					.setAppearance(Appearance.Outlined)
					.setVariant(Variant.Success)
					.add(new Icon("file-arrow-up").addAttribute("size", "small"));
			// The event is attached after the button is built, as a separate statement.
			setAndUpload.addEvent(new SetMaterialsEvent());

			// Reset Checksums (clear)
			WaButton<?> clearChecksums = new WaButton<>()
					.setAppearance(Appearance.Outlined)
					.setVariant(Variant.Danger)
					.add(new Icon("eraser").addAttribute("size", "small"));
			clearChecksums.addEvent(new ResetSelectedMaterialsChecksumsEvent());

			// The upload button is added before the eraser button, so it appears first in the
			// cluster.
			container.add(setAndUpload);
			container.add(clearChecksums);

			add(container);
		}
		// This call runs on every init, even after the content already exists.
		super.init();
	}
}
