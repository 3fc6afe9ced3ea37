/*
 * Form that reads the selected JPEG files as base64 on the client and sends them, together with
 * the current material selection, through this.data.sendData. Choosing files starts the reads at
 * once and records a tracking promise on data.materials. The Upload button snapshots
 * app.selectedMaterials, sends after any reads still running finish, and its data-dialog attribute
 * closes the enclosing dialog.
 */
package za.co.seltavia.web.assist.pages.forms;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethods;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.core.base.html.inputs.InputFileType;
import com.jwebmp.webawesome.components.WaStack;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;

import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.seltavia.web.assist.providers.materials.MaterialsUploadProvider;
import za.co.uweassist.web.theme.Icon;

@NgComponent("material-upload-form")
@NgComponentReferences({
        // The scripts below use this.app and this.data, which these provider references bring into
        // the generated component.
        @NgComponentReference(AppProvider.class),
        @NgComponentReference(MaterialsUploadProvider.class)
})
@NgMethods({
        // Each change resets files and base64Outputs, so a new pick replaces the old one. Reads
        // run in parallel and outs[i] keeps each output at its file's index. The data-URL prefix
        // is dropped by taking the text after the first comma, e.g. "data:image/jpeg;base64,XYZ"
        // gives "XYZ". The finally clears _readingPromise only if it is still this pick's promise,
        // so an older, slower pick cannot clear a newer marker. An empty pick settles at once.
        @NgMethod("""
  onMaterialsFilesChange($event: any){
    try{
      const el = $event.target as HTMLInputElement;
      const files = Array.from(el?.files || []);
      (this.data as any).materials = (this.data as any).materials || {} as any;
      (this.data as any).materials.files = [] as any[];
      const outs = (this.data as any).materials.base64Outputs = [] as string[];
      const readAsBase64 = (file: File) => new Promise<string>((resolve, reject) => {
        const r = new FileReader();
        r.onload = () => resolve(((r.result as string) || '').split(',')[1]);
        r.onerror = () => reject(r.error);
        r.readAsDataURL(file);
      });
      const p = Promise.all(files.map(async (f, i) => {
        (this.data as any).materials.files.push({ name: f.name, size: f.size, type: f.type, lastModified: (f as any).lastModified });
        outs[i] = await readAsBase64(f);
      }));
      const tracked = p.finally(() => { try { if ((this.data as any).materials._readingPromise === tracked) delete (this.data as any).materials._readingPromise; } catch(_){} });
      (this.data as any).materials._readingPromise = tracked;
      p.catch(e => console.error('Material images read failed', e));
    }catch(e){ console.error('Material images change failed', e); }
  }
"""),
        @NgMethod("""
  captureSelectedMaterials(){
    try{
      (this.data as any).materials = (this.data as any).materials || {} as any;
      const sel = (this.app && this.app.selectedMaterials) ? this.app.selectedMaterials : [];
      (this.data as any).materials.selectedMaterials = Array.isArray(sel) ? sel : [];
    }catch(e){ console.error('Capture selected materials failed', e); }
  }
"""),
        @NgMethod("""
  async sendMaterials(){
    try{
      (this.data as any).materials = (this.data as any).materials || {} as any;
      const m = (this.data as any).materials;
      if (m._readingPromise && typeof m._readingPromise.then === 'function'){
        try{ await m._readingPromise; }catch(e){ console.error('Reading files failed', e); }
      }
      this.data.sendData(m);
    }catch(e){ console.error('Send materials failed', e); }
  }
""")
})
public class MaterialsUploadForm extends DivSimple<MaterialsUploadForm> implements INgComponent<MaterialsUploadForm>
{
    public MaterialsUploadForm()
    {
        setID("materialsUploadForm");
        // The selection is captured on mousedown and again at the start of click, so the value
        // sent is the one current at click time. Sending continues in the component after
        // data-dialog="close" shuts the dialog.
        add(new WaStack()
				.add(new InputFileType()
						.addAttribute("accept", ".jpg,.jpeg,image/jpeg")
						.addAttribute("multiple", "")
						.addAttribute("(change)", "onMaterialsFilesChange($event)")
				)
                .add(
                        new WaButton("Upload Images")
                                .setAppearance(Appearance.Outlined)
                                .addAttribute("title", "Upload")
                                .addAttribute("(mousedown)", "captureSelectedMaterials()")
                                .addAttribute("(click)", "captureSelectedMaterials(); sendMaterials()")
                                .addAttribute("data-dialog", "close")
                                .add(
                                        new Icon()
                                                .setName("file-arrow-up")
                                                .addAttribute("size", "medium")
                                )

                ));
    }
}
