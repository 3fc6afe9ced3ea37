/*
 * Dialog 650 pixels wide, labelled "Edit Instruction", that hosts the pack instruction update
 * form. After the view is initialised, a wa-hide listener cancels every close attempt unless its
 * source is the element with id savePackInstructionCancel or savePackInstructionUpdate, so any
 * other trigger leaves the dialog open.
 */
package za.co.seltavia.web.assist.pages.forms;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.functions.NgAfterViewInit;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.webawesome.components.dialog.WaDialog;

import za.co.seltavia.web.assist.providers.app.AppProvider;

@NgComponent("uwe-instruction-edit-dialog")
@NgComponentReference(AppProvider.class)
@NgAfterViewInit("""
	const dialog = document.getElementById('editInstructionDialog') as any;
	dialog.addEventListener('wa-hide', (event: any) => {
				if (event.detail.source.id !== 'savePackInstructionCancel' && event.detail.source.id !== 'savePackInstructionUpdate'  ) {										
										event.preventDefault();
								}
	});
""")
public class EditInstructionDialog
		extends WaDialog<EditInstructionDialog>
		implements INgComponent<EditInstructionDialog>
{
	public EditInstructionDialog()
	{
		// The after-view script looks the dialog up by this id, so the two strings must stay equal
		// or the listener lookup fails.
		super("editInstructionDialog");
		setWidth("650px");
		setLabel("Edit Instruction");
		add(new PackInstructionsUpdateForm());
	}
}
