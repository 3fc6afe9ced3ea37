/*
 * Builds the staff grid's header toolbar. It has an add button opening a create-staff dialog with
 * StaffCreateForm, an import button opening an Excel import dialog, and upload, checksum-reset and
 * delete buttons that appear only while grid rows are selected. Four Angular methods are declared
 * on the component. onStaffFileChange reads the chosen file into data.staff as base64, importStaff
 * passes data.staff to data.sendData when that function exists, downloadStaffTemplate clicks a
 * temporary link to the template workbook, and clearSelection deselects rows, clears the app's
 * selected staff and refreshes the header. An import only carries the file if onStaffFileChange
 * has run first.
 */
package za.co.seltavia.web.assist.pages.tables.staff;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethods;
import com.jwebmp.core.base.html.inputs.InputFileType;
import com.jwebmp.plugins.aggrid.headers.DefaultHeaderComponent;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.WaStack;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;
import com.jwebmp.webawesome.components.dialog.WaDialog;

import java.util.List;

import za.co.seltavia.web.assist.events.DeleteSelectedStaffEvent;
import za.co.seltavia.web.assist.events.ResetAllStaffChecksumsEvent;
import za.co.seltavia.web.assist.events.SetAndUploadSelectedStaffEvent;
import za.co.seltavia.web.assist.pages.forms.StaffCreateForm;
import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.seltavia.web.assist.providers.staff.StaffUploadProvider;
import za.co.uweassist.web.theme.Icon;

/**
 * Header for the staff grid with Add, Import, Upload, checksum reset and Delete buttons.
 */
@NgComponent("staff-header-renderer")
@NgComponentReferences({
        @NgComponentReference(AppProvider.class),
        @NgComponentReference(StaffUploadProvider.class)
})
@NgMethods({
        // Only the first chosen file is used; with no file the method returns without touching
        // data. File metadata is stored at once, but base64Output is set later in onload.
        // readAsDataURL yields "data:<type>;base64,<payload>", and split(',')[1] keeps only the
        // payload. Errors in this and the other methods are logged to the console and not
        // rethrown.
        @NgMethod("""
                  onStaffFileChange($event: any){
                    try{
                      const el = $event.target as HTMLInputElement;
                      const f = el?.files?.[0];
                      if(!f){ return; }
                      this.data.staff = this.data.staff || {} as any;
                      (this.data as any).staff.file = { name: f.name, size: f.size, type: f.type, lastModified: f.lastModified } as any;
                      const r = new FileReader();
                      r.onload = () => {
                         const res = r.result as string;
                         (this.data as any).staff.base64Output = (res || '').split(',')[1];
                      };
                      r.readAsDataURL(f);
                    }catch(e){ console.error('Import staff file change failed', e); }
                  }
                """),
        @NgMethod("""
                  downloadStaffTemplate(){
                    try{
                      const a = document.createElement('a');
                      a.href = '/StaffUploadTemplate.xlsx';
                      a.download = 'StaffUploadTemplate.xlsx';
                      document.body.appendChild(a);
                      a.click();
                      document.body.removeChild(a);
                    }catch(e){ console.error('Download staff template failed', e); }
                  }
                """),
        @NgMethod("""
                  importStaff(){
                    try{
                      (this as any).data?.sendData?.((this as any).data?.staff);
                    }catch(e){ console.error('Import staff failed', e); }
                  }
                """),
        @NgMethod("""
                  clearSelection(){
                    try{
                      this.params?.api?.deselectAll && this.params.api.deselectAll();
                      (this as any).app && ((this as any).app.selectedStaff = undefined, (this as any).app.selectedStaffs = []);
                      this.params?.api?.refreshHeader && this.params.api.refreshHeader();
                    }catch(e){ console.error('Clear selection failed', e); }
                  }
                """)
})
public class StaffHeaderActionsRenderer
		extends DefaultHeaderComponent<StaffHeaderActionsRenderer>
{
	// Adds a :host rule on top of the base styles so the header component fills the whole header
	// cell, which the full-width button cluster needs.
	@Override
	public List<String> styles()
	{
		var out = super.styles();
		out.add(":host {" +
		        "width: 100%;" +
		        "}");
		return out;
	}

	@Override
	public void init()
	{
		if (!isInitialized())
		{

			// The cluster is stretched to 100% width to match the :host rule.
			WaCluster buttonContainer = new WaCluster().addClass("wa-split").addStyle("width:100%");

			WaButton<?> addNewButton = new WaButton().addAttribute("title", "Add new staff member")
			                                         .addAttribute("[attr.data-dialog]", "'open createStaffDialog'")
			                                         .setAppearance(Appearance.Outlined).setVariant(Variant.Neutral)
			                                         .add((Icon) new Icon().setName("plus")
			                                                               .addAttribute("size", "medium"));

			// The add button is registered as this dialog's opener through withOpener and also
			// carries an 'open createStaffDialog' data-dialog binding. It is then placed in the
			// toolbar cluster.
			WaDialog<?> uweDialog = new WaDialog("createStaffDialog").setWidth("650px");
			// Light dismiss is on here, so clicking outside closes the create dialog, unlike the
			// edit dialog in the row renderer.
			uweDialog.setLightDismiss(true);
			uweDialog.setLabel("Create Staff");
			uweDialog.withOpener(addNewButton);

			// Import staff via Excel dialog
			WaDialog<?> uploadStaffDialog = new WaDialog("importStaffDialog").setWidth("650px");
			uploadStaffDialog.setLabel("Import Staff");
			uploadStaffDialog.setLightDismiss(true);

			WaStack cluster = new WaStack();
			uploadStaffDialog.add(cluster);

			// Excel file upload
			InputFileType<?> fileInput = new InputFileType().addAttribute("accept", ".xlsx,.xls")
			                                                .addAttribute("(change)", "onStaffFileChange($event)");
			// The file input accepts .xlsx and .xls files and calls onStaffFileChange on change,
			// which fills data.staff before the import button is clicked.
			cluster.add(fileInput);
			// The click runs importStaff() and data-dialog="close" closes the dialog. importStaff
			// reads data.staff at click time, so if the FileReader has not finished, base64Output
			// is not yet set.
			cluster.add(new WaButton("Import Staff").setAppearance(Appearance.Outlined).setVariant(Variant.Success)
			                                        .addAttribute("title", "Import")
			                                        .addAttribute("(click)", "importStaff()")
			                                        .addAttribute("data-dialog", "close")
			                                        .add(new Icon().setName("file-arrow-up").addAttribute("size", "medium")));
			// The template button has no close command, so the import dialog stays open after the
			// download starts.
			cluster.add(new WaButton().setAppearance(Appearance.Outlined).setVariant(Variant.Neutral)
			                          .addAttribute("title", "Download Template")
			                          .addAttribute("(click)", "downloadStaffTemplate()")
			                          .add(new Icon().setName("file-arrow-down").addAttribute("size", "medium")));

			// This dialog is opened only by uploadStaffButton's 'open importStaffDialog' command.
			add(uploadStaffDialog);

			WaButton<?> uploadStaffButton = new WaButton()
					.setAppearance(Appearance.Outlined).setVariant(Variant.Neutral)
					.addAttribute("title", "Import staff from Excel")
					.addAttribute("[attr.data-dialog]", "'open importStaffDialog'")
					.add((Icon) new Icon().setName("file-arrow-up")
					                      .addAttribute("size", "medium"));

			var editStaffForm = new StaffCreateForm();
			uweDialog.add(editStaffForm);

			add(uweDialog);


			// The static data-dialog attribute opens
			// progressDialog_headerMainWebTasksHeaderDialog, a dialog this class does not create,
			// and the button also fires SetAndUploadSelectedStaffEvent. The *ngIf keeps the button
			// out of the DOM until getSelectedRows() returns at least one row; with zero selected
			// it is not shown.
			WaButton<?> setAndUpload = new WaButton()
					.setAppearance(Appearance.Outlined)
					.setVariant(Variant.Success)
					.addAttribute("data-dialog", "open progressDialog_headerMainWebTasksHeaderDialog")
					.addEvent(new SetAndUploadSelectedStaffEvent())
					.addAttribute("title", "Upload selected")
					.addAttribute("*ngIf", "params?.api?.getSelectedRows()!.length > 0")
					.add((Icon) new Icon().setName("file-arrow-up")
					                      .addAttribute("size", "medium"));


			// Same selection condition as the upload button: it appears only while at least one
			// row is selected, and it fires ResetAllStaffChecksumsEvent.
			WaButton<?> resetGraderChecksumsBtn = new WaButton()
					.addAttribute("title", "Clear grader checksums for all selected staff")
					.setAppearance(Appearance.Outlined)
					.addAttribute("*ngIf", "params?.api?.getSelectedRows()!.length > 0")
					.addEvent(new ResetAllStaffChecksumsEvent())
					.add((Icon) new Icon().setName("arrows-rotate-reverse")
					                      .addAttribute("size", "medium"));

			// Also shown only while rows are selected; it fires the same DeleteSelectedStaffEvent
			// as the per-row delete button.
			WaButton<?> deleteButton = new WaButton()
					.setAppearance(Appearance.Outlined)
					.setVariant(Variant.Danger)
					.addAttribute("title", "Delete selected")
					.addAttribute("*ngIf", "params?.api?.getSelectedRows()!.length > 0")
					.addEvent(new DeleteSelectedStaffEvent())
					.add((Icon) new Icon().setName("trash")
					                      .addAttribute("size", "medium"));

			// The add order is the toolbar order: add, upload selected, reset checksums, import,
			// delete.
			buttonContainer.add(addNewButton);
			buttonContainer.add(setAndUpload);
			buttonContainer.add(resetGraderChecksumsBtn);
			buttonContainer.add(uploadStaffButton);
			buttonContainer.add(deleteButton);

			add(buttonContainer);
		}
		super.init();
	}
}
