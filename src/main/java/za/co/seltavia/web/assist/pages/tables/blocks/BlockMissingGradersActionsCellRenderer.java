/*
 * Renders two small buttons in a grid cell: one attaches SetSelectedBlockEvent, the other
 * ResetSelectedBlockChecksumsEvent. Unlike the header's buttons for the same events, these carry
 * no blocks attribute, no title and no confirmation prompt, so nothing in this markup identifies
 * the row they sit in.
 */
package za.co.seltavia.web.assist.pages.tables.blocks;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.plugins.aggrid.cellrenderers.DefaultCellRenderer;
import com.jwebmp.webawesome.components.Size;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;

import za.co.seltavia.web.assist.events.blocks.ResetSelectedBlockChecksumsEvent;
import za.co.seltavia.web.assist.events.blocks.SetSelectedBlockEvent;
import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.theme.Icon;

@NgComponent("uwe-block-missing-graders-actions-cell-renderer")
@NgComponentReference(AppProvider.class)
public class BlockMissingGradersActionsCellRenderer
	extends DefaultCellRenderer<BlockMissingGradersActionsCellRenderer>
		implements INgComponent<BlockMissingGradersActionsCellRenderer>
{

	@Override
	public void init()
	{
		// Same once-only guard as the other renderers; super.init still runs on every call.
		if(!isInitialized())
		{
			// wa-split pushes the two buttons toward opposite ends of the cell, and wa-gap-sm
			// keeps a small space between them.
			WaCluster<?> container = new WaCluster<>().addClass("wa-gap-sm wa-split");

			var setAndUpload = new WaButton<>()
					                   .setAppearance(Appearance.Outlined)
					                   .setVariant(Variant.Success)
					                   .setSize(Size.Small)
					                   .add(new Icon("arrow-up-from-bracket").setFontSize("8"))
					                   .addEvent(new SetSelectedBlockEvent());

			// Uses the remove icon with the danger variant, where the header's reset button uses
			// arrow-rotate-left with the default variant.
			var clearChecksums = new WaButton<>()
					                     .setAppearance(Appearance.Outlined)
					                     .setVariant(Variant.Danger)
					                     .setSize(Size.Small)
					                     .add(new Icon("remove").setFontSize("8"))
					                     .addEvent(new ResetSelectedBlockChecksumsEvent());

			container.add(setAndUpload);
			container.add(clearChecksums);

			add(container);
		}
		super.init();
	}
}
