/*
 * Renders a material row's action cell: an outlined recompress button and a danger-variant delete
 * button inside a wa-split cluster, followed by a tooltip for the delete button. Both buttons get
 * IDs built from the row value's id through [attr.id] bindings, and each carries its own material
 * event. Whether a button is shown or enabled depends on the row's image number and file size.
 */
package za.co.seltavia.web.assist.pages.tables.materials;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.plugins.aggrid.cellrenderers.DefaultCellRenderer;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;
import com.jwebmp.webawesome.components.tooltip.WaTooltip;

import za.co.seltavia.web.assist.events.DeleteMaterialEvent;
import za.co.seltavia.web.assist.events.RecompressMaterialEvent;
import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.theme.Icon;
import za.co.uweassist.web.theme.UWEConfirmationDirective;

/**
 * Renders row-level action buttons for a material: Recompress and Delete (danger variant with tooltip).
 */
@NgComponent("material-actions-cell-renderer")
@NgComponentReferences({
		// Both references are declared at component level, along with the confirmation directive,
		// so the renderer can use them.
		@NgComponentReference(UWEConfirmationDirective.class),
		@NgComponentReference(AppProvider.class)
})
public class MaterialActionsCellRenderer extends DefaultCellRenderer<MaterialActionsCellRenderer>
{

	@Override
	public void init()
	{
		if(!isInitialized())
		{
			WaCluster container = new WaCluster();
			// The wa-split class is applied to the cluster that holds both buttons.
			container.addClass("wa-split");

			// Recompress button
			WaButton<?> recompressButton =
					new WaButton<>().setAppearance(Appearance.Outlined)
					         .addEvent(new RecompressMaterialEvent())
					         .addAttribute("[attr.id]", "'materialRecompressBtn_' + value?.id")
					         // Show recompress only if file size is at least 5000 and it has a file number
					        .addAttribute("*ngIf", "((value?.images?.fileSize || value?.size || 0) >= 5000) && ((value?.images?.imageNumber || value?.file || 0) !== 0)")
					         .addAttribute("title", "Recompress this image")
					         .add(new Icon().setName("compress"));

			// The size check reads images.fileSize, then size, then 0, and the number check reads
			// images.imageNumber, then file, then 0. For example, fileSize 4800 hides the button,
			// while fileSize 12000 with imageNumber 3 shows it.
			container.add(recompressButton);

			// Delete (danger) button
			WaButton<?> deleteButton =
					new WaButton<>().setAppearance(Appearance.Outlined)
					         .setVariant(Variant.Danger)
					         .addEvent(new DeleteMaterialEvent())
					         .addAttribute("[attr.id]", "'materialDeleteBtn_' + value?.id")
					         .addAttribute("[disabled]", "(value?.images?.imageNumber || 0) === 0")
					         .addAttribute("[title]", "(value?.images?.imageNumber || 0) === 0 ? 'Cannot delete: file number is 0' : 'Delete this material'")
					         .add(new Icon().setName("trash"));
			// Delete is disabled whenever images.imageNumber is missing or 0. It does not fall
			// back to value.file, so a row with file 5 but no images stays disabled. The bound
			// title switches to the "Cannot delete" text in that case.
			container.add(deleteButton);
			// The tooltip's [attr.for] uses the same expression as the delete button's ID, so it
			// attaches to that row's button. Its text does not change.
			container.add(new WaTooltip().addAttribute("[attr.for]", "'materialDeleteBtn_' + value?.id")
							 .add("Delete this material"));

			add(container);
		}
		// This call runs on every init, after the guarded setup.
		super.init();
	}
}
