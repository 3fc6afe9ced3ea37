/*
 * Provides the materials grid's header: an upload dialog, followed by a cluster of five outlined
 * icon buttons for bulk actions. The plus button that opens the upload dialog is always shown. The
 * verify, upload, reset-required and delete buttons appear only while the grid has selected rows.
 * Verify and upload also open the progress dialog through data-dialog. Delete both fires
 * DeleteSelectedMaterialImagesEvent and runs the client method onDeleteSelectedClick, which clears
 * matching image slots on the selected pack instructions held in app.
 */
package za.co.seltavia.web.assist.pages.tables.materials;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.plugins.aggrid.headers.DefaultHeaderComponent;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;

import za.co.seltavia.web.assist.events.DeleteSelectedMaterialImagesEvent;
import za.co.seltavia.web.assist.events.ResetSelectedMaterialsChecksumsEvent;
import za.co.seltavia.web.assist.events.SetMaterialsEvent;
import za.co.seltavia.web.assist.events.VerifySelectedMaterialsEvent;
import za.co.seltavia.web.assist.pages.forms.MaterialImageUploadDialog;
import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.seltavia.web.assist.providers.materials.MaterialsUploadProvider;
import za.co.uweassist.web.theme.Icon;
import za.co.uweassist.web.theme.UWEConfirmationDirective;

/**
 * Custom header renderer that exposes bulk material actions (upload/reset/etc.).
 */
@NgComponent("material-header-renderer")
@NgComponentReferences({
		// The confirmation directive, AppProvider and MaterialsUploadProvider are referenced here,
		// so the header component can use them.
		@NgComponentReference(UWEConfirmationDirective.class),
		@NgComponentReference(AppProvider.class),
		@NgComponentReference(MaterialsUploadProvider.class)
})
@NgMethod("  onDeleteSelectedClick(){\n    try{\n      const sel = (this.params?.api?.getSelectedRows && this.params.api.getSelectedRows()) || [];\n      const ids = new Set(sel.map((s:any)=>s?.id));\n      const imgIds = new Set(sel.map((s:any)=>s?.imageId));\n      const insts = (this as any).app?.selectedInstructions || [];\n      insts.forEach((pi:any)=>{\n        [1,2,3].forEach((i:number)=>{\n          const fld = 'image' + i;\n          const m = (pi as any)[fld];\n          if(m && (ids.has(m.id) || imgIds.has(m.imageId))){\n            (pi as any)[fld] = {id:m.id,name:m.name,imageId:'',extension:m.extension,materialCategoryId:m.materialCategoryId,originalFileChecksum:0,checksum:0,file:0,size:0,required:0,missingGraders:0,deleted:false,missingGraderInformation:[]};\n          }\n        });\n      });\n    }catch(e){ console.warn('PackInstruction image reset failed', e); }\n  }\n")
public class MaterialHeaderActionsRenderer extends DefaultHeaderComponent<MaterialHeaderActionsRenderer>
{

	@Override
	public void init()
	{
		if(!isInitialized())
		{
			WaCluster buttonContainer = new WaCluster();
			// The dialog is added directly to the header, before the button cluster, rather than
			// inside it.
			add(new MaterialImageUploadDialog());
			// Verify Selected Icon Button (shown when rows selected)
			WaButton<?> verifySelectedButton = new WaButton<>()
					.setAppearance(Appearance.Outlined)
					.setVariant(Variant.Warning)
					.addAttribute("data-dialog", "open progressDialog_headerMainWebTasksHeaderDialog")
					.addEvent(new VerifySelectedMaterialsEvent())
					.addAttribute("title", "Verify selected on stations")
					.addAttribute("*ngIf", "params?.api?.getSelectedRows()!.length > 0")
					.add(new Icon().setName("badge-check")
					               .addAttribute("size", "medium"));

			// Upload Icon Button (shown when rows selected)
			WaButton<?> uploadButton = new WaButton<>()
					.setAppearance(Appearance.Outlined)
					.setVariant(Variant.Success)
					.addAttribute("data-dialog", "open progressDialog_headerMainWebTasksHeaderDialog")
					.addEvent(new SetMaterialsEvent())
					.addAttribute("title", "Upload selected")
					.addAttribute("*ngIf", "params?.api?.getSelectedRows()!.length > 0")
					.add(new Icon().setName("file-arrow-up")
					               .addAttribute("size", "medium"));

			// Reset Required Icon Button (shown when rows selected)
			WaButton<?> resetRequiredButton = new WaButton<>()
					.addAttribute("title", "Reset required status")
					.addEvent(new ResetSelectedMaterialsChecksumsEvent())
					.setAppearance(Appearance.Outlined)
					.addAttribute("*ngIf", "params?.api?.getSelectedRows()!.length > 0")
					.add(new Icon().setName("arrows-rotate-reverse")
					               .addAttribute("size", "medium"));

			// The bound data-dialog value is a constant string, so clicking opens the dialog with
			// the ID materialUploadDialog.
			WaButton<?> openUploadDialogButton = new WaButton<>()
					.setAppearance(Appearance.Outlined)
					.setVariant(Variant.Neutral)
					.addAttribute("title", "Upload material header image (JPG)")
					.addAttribute("[attr.data-dialog]", "'open materialUploadDialog'")
					.add(new Icon().setName("plus")
					               .addAttribute("size", "medium"));

			// The visual order is plus, verify, upload, reset and then delete, whatever the order
			// of declaration. The ngIf conditions read getSelectedRows() with a non-null
			// assertion; with no rows selected, the length is 0 and only the plus button shows.
			buttonContainer.add(openUploadDialogButton);
			buttonContainer.add(verifySelectedButton);
			buttonContainer.add(uploadButton);
			buttonContainer.add(resetRequiredButton);

			// Delete Selected (clear PackInstruction images with matching material IDs)
			WaButton<?> deleteSelectedButton = new WaButton<>()
					.setAppearance(Appearance.Outlined)
					.setVariant(Variant.Danger)
					.addAttribute("title", "Delete selected images")
					.addAttribute("*ngIf", "params?.api?.getSelectedRows()!.length > 0")
					.addAttribute("(click)", "onDeleteSelectedClick()")
					.addEvent(new DeleteSelectedMaterialImagesEvent())
					.add(new Icon().setName("trash")
					               .addAttribute("size", "medium"));

			// onDeleteSelectedClick collects the id and imageId of each selected row. It then
			// checks image1 to image3 on each entry in app.selectedInstructions. Any image whose
			// id or imageId matches is replaced by an object that keeps its id, name, extension
			// and materialCategoryId but has an empty imageId and zeroed checksums, file, size and
			// counters. For example, a selected row with id 4 resets an instruction whose
			// image2.id is 4. Any error is only logged as a warning.
			buttonContainer.add(deleteSelectedButton);

			add(buttonContainer);
		}
		// The base header component initialises on every call, after the guarded setup.
		super.init();
	}
}
