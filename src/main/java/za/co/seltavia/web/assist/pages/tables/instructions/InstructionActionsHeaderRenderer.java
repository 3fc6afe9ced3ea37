/*
 * Builds the header of the pack instruction grid: a cluster of outlined buttons plus a create
 * dialog. The plus button opens an 800px dialog holding PackInstructionsCreateForm. The upload and
 * clear-checksums buttons appear only while the grid has selected rows, and they fire
 * SetSelectedPackInstructionEvent and ResetSelectedPackInstructionChecksumsEvent. The clear button
 * is passed to UWEConfirmationDialog.showDialog with a reset message. Everything is added once
 * behind isInitialized, and super.init() runs on every call.
 */
package za.co.seltavia.web.assist.pages.tables.instructions;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.plugins.aggrid.headers.DefaultHeaderComponent;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;
import com.jwebmp.webawesome.components.dialog.WaDialog;

import za.co.seltavia.web.assist.events.ResetSelectedPackInstructionChecksumsEvent;
import za.co.seltavia.web.assist.events.SetSelectedPackInstructionEvent;
import za.co.seltavia.web.assist.pages.forms.PackInstructionsCreateForm;
import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.theme.Icon;
import za.co.uweassist.web.theme.UWEConfirmationDialog;
import za.co.uweassist.web.theme.UWEConfirmationDirective;

@NgComponent("pack-instruction-header-renderer")
@NgComponentReferences({
                               @NgComponentReference(UWEConfirmationDirective.class),
                               @NgComponentReference(AppProvider.class)
                       })
public class InstructionActionsHeaderRenderer
		extends DefaultHeaderComponent<InstructionActionsHeaderRenderer>
{
	@Override
	public void init()
	{
		if (!isInitialized())
		{

			var mainContainer = new WaCluster();
			WaCluster<?> buttonContainer = new WaCluster();

			var addNewButton = (WaButton<?>) new WaButton().setID("createInstruction")
			                                               .addAttribute("title", "Add new pack instruction")
			                                               .setAppearance(Appearance.Outlined).setVariant(Variant.Neutral)
			                                               .add(new Icon().setName("plus").addAttribute("size", "medium"));
			var createButtonDialog = new WaDialog("createInstructionDialog").setWidth("800px");
			// Registers the plus button as this dialog's opener, and the next line turns off light
			// dismiss so a click outside the dialog doesn't close the form while it is being
			// filled.
			createButtonDialog.withOpener(addNewButton);
			createButtonDialog.setLightDismiss(false);
			createButtonDialog.setLabel("Create Instruction");

			createButtonDialog.add(new PackInstructionsCreateForm());
			// The dialog is added to the header itself, not to the button cluster.
			add(createButtonDialog);
			// The data-dialog value is joined into one string, open
			// progressDialog_headerMainWebTasksHeaderDialog, which asks Web Awesome to open the
			// dialog with that id on click. In the *ngIf, optional chaining stops the whole
			// expression when params or api is missing, giving undefined; undefined > 0 is false,
			// so the button stays out of the page, while two selected rows give 2 > 0 and it
			// shows.
			var uploadButton = new WaButton().setAppearance(Appearance.Outlined).setVariant(Variant.Success)
			                                 .addAttribute("data-dialog", "open " +
					                                 "progressDialog_headerMainWebTasksHeaderDialog")
			                                 .addAttribute("title", "Upload selected")
			                                 .addAttribute("*ngIf",
			                                               "params?.api?.getSelectedRows()!.length > 0")
			                                 .addEvent(new SetSelectedPackInstructionEvent())
			                                 .add(new Icon().setName("file-arrow-up").addAttribute("size", "medium"));
			// Uses the same selection condition as the upload button, so both show and hide
			// together.
			var clearButton = new WaButton().addAttribute("title", "Clear checksums")
			                                .setAppearance(Appearance.Outlined).addEvent(new ResetSelectedPackInstructionChecksumsEvent())
			                                .addAttribute("*ngIf", "params?.api?.getSelectedRows()!.length > 0")
			                                .add(new Icon().setName("arrows-rotate-reverse").addAttribute("size", "medium"));
			UWEConfirmationDialog.showDialog(clearButton, "Reset instructions checksums","Are you sure you want to reset ALL the graders pack instruction checksums?","Reset",null,true);
			buttonContainer.add(addNewButton);
			buttonContainer.add(uploadButton);
			buttonContainer.add(clearButton);
			mainContainer.add(buttonContainer);
			add(buttonContainer);
		}
		super.init();
	}
}
