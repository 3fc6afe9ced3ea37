/*
 * Builds the header of the blocks grid: an add button that opens the block editor dialog, plus
 * upload, checksum-reset and delete buttons that act on the current selection. The editor dialog
 * is added to this header component itself, and the add button reaches it through Web Awesome's
 * data-dialog attribute rather than through code. The three selection buttons are only rendered
 * while the grid reports selected rows, and each sends app.selectedBlocks from the shared app
 * provider as a JSON array in its blocks attribute. Reset and delete each get a confirmation
 * prompt.
 */
package za.co.seltavia.web.assist.pages.tables.blocks;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.plugins.aggrid.headers.DefaultHeaderComponent;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;
import com.jwebmp.webawesome.components.dialog.WaDialog;

import za.co.seltavia.web.assist.events.blocks.DeleteBlockEvent;
import za.co.seltavia.web.assist.events.blocks.ResetSelectedBlockChecksumsEvent;
import za.co.seltavia.web.assist.events.blocks.SetSelectedBlockEvent;
import za.co.seltavia.web.assist.pages.forms.blocks.BlockEditorDialog;
import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.theme.Icon;
import za.co.uweassist.web.theme.UWEConfirmationDialog;
import za.co.uweassist.web.theme.UWEConfirmationDirective;

@NgComponent("uwe-block-header-renderer")
@NgComponentReferences({@NgComponentReference(UWEConfirmationDirective.class), @NgComponentReference(AppProvider.class)})
public class BlockActionsHeaderRenderer
        extends DefaultHeaderComponent<BlockActionsHeaderRenderer>
{

    @Override
    public void init()
    {
        // Same guard as the cell renderers: children are added once, while super.init runs on
        // every call.
        if (!isInitialized())
        {
            WaCluster<?> buttonContainer = new WaCluster<>();

            // Seeds an empty block before the editor dialog opens
            var addNewButton = new WaButton<>()
                    .setID("createBlock")
                    .addAttribute("title", "Add new block")
                    .setAppearance(Appearance.Outlined)
                    .setVariant(Variant.Neutral)
                    .addAttribute( "(click)", "this.app.selectedBlock = { id: '', blockNumber: '', fileNumber : 0, plantYear: 2025, year: 2026, variety: '', rootStock: '', betweenRow: 0, inRow: 0, totalStocks: 0, area: 0, wateringSystem: '', shade: '', berryWeight: 0, berrySizeLow: 0, berrySizeHigh: 0, lowLimit: 0, highLimit: 0, tareLowLimit: 0, tareHighLimit: 0, lockoutLowLimit: 0, lockoutDelay: 0 }")
                    .add(new Icon().setName("plus")
                            .addAttribute("size", "medium"));

            // The dialog is placed once in the header, not once per row, so this add button and
            // every row's edit button share a single editor.
            WaDialog<?>    createButtonDialog = new BlockEditorDialog();

            // One click runs both the (click) binding and this attribute, so the blank block is
            // assigned as the dialog opens and app.selectedBlock no longer holds the last row
            // opened through a cell's edit button.
            addNewButton.addAttribute("data-dialog", "open blockEditorDialog");
            // With light dismiss off, a click outside the dialog does not close it.
            createButtonDialog.setLightDismiss(false);
            add(createButtonDialog);


            // Visibility is counted from the grid API, e.g. 0 selected rows hides the button, and
            // ?? 0 treats a missing params or api as zero. The payload, however, comes from
            // app.selectedBlocks, not from getSelectedRows.
            var uploadButton = new WaButton<>()
                    .setAppearance(Appearance.Outlined)
                    .setVariant(Variant.Success)
                    .addAttribute("title", "Upload selected blocks")
                    .addAttribute("*ngIf", "(params?.api?.getSelectedRows()?.length ?? 0) > 0")
                    .addAttribute("[attr.blocks]", "(app.selectedBlocks || []) | json")
                    .addEvent(new SetSelectedBlockEvent())
                    .add(new Icon().setName("arrow-up-from-bracket")
                            .addAttribute("size", "medium"));

            buttonContainer.add(addNewButton);
            buttonContainer.add(uploadButton);


            var clearButton = new WaButton<>()
                    .addAttribute("title", "Clear checksums")
                    .setAppearance(Appearance.Outlined)
                    .addAttribute("[attr.blocks]", "(app.selectedBlocks || []) | json")
                    .addEvent(new ResetSelectedBlockChecksumsEvent())
                    .addAttribute("*ngIf", "(params?.api?.getSelectedRows()?.length ?? 0) > 0")
                    .add(new Icon().setName("arrow-rotate-left")
                            .addAttribute("size", "medium"));
            // Registers a confirmation on the button with a title, message and confirm label
            // before it is added to the container; the delete button below is set up the same way.
            UWEConfirmationDialog.showDialog(clearButton, "Reset block checksums", "Are you sure you want to reset ALL the graders block checksums?", "Reset", null, true);

            buttonContainer.add(clearButton);

            var deleteButton = new WaButton<>()
                    .setAppearance(Appearance.Outlined)
                    .setVariant(Variant.Danger)
                    .addAttribute("title", "Delete selected blocks")
                    .addAttribute("*ngIf", "(params?.api?.getSelectedRows()?.length ?? 0) > 0")
                    .addAttribute("[attr.blocks]", "(app.selectedBlocks || []) | json")
                    .addEvent(new DeleteBlockEvent())
                    .add(new Icon().setName("trash")
                            .addAttribute("size", "medium"));
            UWEConfirmationDialog.showDialog(deleteButton, "Delete blocks", "Are you sure you want to delete ALL the selected blocks?", "Delete", null, true);

            buttonContainer.add(deleteButton);

            add(buttonContainer);
        }
        super.init();
    }
}
