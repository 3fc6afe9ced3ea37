/*
 * Renders the per-row action buttons of the blocks grid (edit, send to graders and delete) laid
 * out in a split cluster. The edit button calls this component's openEditBlockDialog with the row
 * data, which stores it in the shared app provider as selectedBlock and then opens the element
 * with id blockEditorDialog, the same dialog the header's add button opens. The send and delete
 * buttons carry the row's id or data as bound attributes next to their attached events.
 */
package za.co.seltavia.web.assist.pages.tables.blocks;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.plugins.aggrid.cellrenderers.DefaultCellRenderer;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;
import com.jwebmp.webawesome.components.tooltip.WaTooltip;

import za.co.seltavia.web.assist.events.blocks.DeleteBlockEvent;
import za.co.seltavia.web.assist.events.blocks.SetBlockEvent;
import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.theme.Icon;
import za.co.uweassist.web.theme.UWEConfirmationDirective;

@NgComponent("uwe-block-actions-cell-renderer")
@NgComponentReferences({
		@NgComponentReference(UWEConfirmationDirective.class),
		@NgComponentReference(AppProvider.class)
})
// Selects the row's block and opens the shared editor dialog after a short delay
@NgMethod(value = """
            openEditBlockDialog(block : any): void {
                this.app.selectedBlock = block;
                const dialog = document.getElementById('blockEditorDialog') as any;
                setTimeout(() => {
                    dialog.open = true;
                }, 150);
            }
        """)
public class BlockActionsCellRenderer
		extends DefaultCellRenderer<BlockActionsCellRenderer>
{

	@Override
	public void init()
	{
		// The guard stops a second init call from adding the buttons again, while super.init runs
		// on every call.
		if (!isInitialized())
		{



			var container = new WaCluster<>()
					.addClass("wa-split");

			// The id 'editBlock_' plus the row id lets the tooltip added below anchor to this
			// button, so it relies on block ids being unique across rows.
			var editButton = new WaButton<>()
					.setAppearance(Appearance.Outlined)
					.addAttribute("[attr.id]", "'editBlock_' + value.id")
					.addAttribute("(click)", "openEditBlockDialog(params.data)")
					.addAttribute("title", "Edit this block")
					.add(new Icon().setName("pencil")
							.addAttribute("size", "medium"));

			var setButton = new WaButton<>()
					.setAppearance(Appearance.Outlined)
					.setVariant(Variant.Success)
					.addAttribute("title", "Send this block to graders")
					.addAttribute("[attr.blockid]", "value.id")
					.addEvent(new SetBlockEvent())
					.add(new Icon().setName("arrow-up-from-bracket")
							.addAttribute("size", "medium"));

			container.add(editButton);
			// [attr.for] repeats the edit button's id expression; if the two expressions drift
			// apart the tooltip has no target.
			container.add(new WaTooltip()
					.addAttribute("[attr.for]", "'editBlock_' + value.id")
					.add("Edit this block"));
			container.add(setButton);

			// The blocks attribute is always a JSON array, even for one row, such as [{"id":...}],
			// or [] when params.data is missing. This matches the array the header's delete button
			// sends with the same DeleteBlockEvent.
			var deleteButton = new WaButton<>()
					.setAppearance(Appearance.Outlined)
					.setVariant(Variant.Danger)
					.addAttribute("title", "Delete this block")
					.addAttribute("[attr.blocks]", "(params?.data ? [params.data] : []) | json")
					.addEvent(new DeleteBlockEvent())
					.add(new Icon().setName("trash")
							.addAttribute("size", "medium"));
			container.add(deleteButton);
			add(container);
		}
		super.init();
	}
}
