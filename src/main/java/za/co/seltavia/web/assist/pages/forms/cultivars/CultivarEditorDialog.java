/*
 * Builds an Angular dialog component for creating or editing one cultivar, with its client script
 * written as annotation strings. Each time the dialog opens, updateCultivarModel copies the shared
 * app.selectedCultivar into the local cultivar model, or sets up a blank one, and the form fields
 * bind two-way to that copy. saveCultivar sends the copy to the REST endpoint, reloads the
 * cultivar list into app.farm.cultivars, reselects the saved record and closes the dialog. The
 * copy therefore reaches shared state only after a successful save.
 */
package za.co.seltavia.web.assist.pages.forms.cultivars;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethods;
import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.core.base.html.Form;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.WaStack;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;
import com.jwebmp.webawesome.components.checkbox.WaCheckbox;
import com.jwebmp.webawesome.components.dialog.WaDialog;
import com.jwebmp.webawesome.components.input.WaInput;
import com.jwebmp.webawesome.components.textarea.WaTextArea;

import za.co.seltavia.web.assist.providers.app.AppProvider;

/**
 * The default model describes a new cultivar: an empty id is what saveCultivar reads as a create,
 * and active starts as true.
 */
@NgComponent("uwe-cultivar-editor-dialog")
@NgComponentReference(AppProvider.class)
@NgField("cultivar: any = { id: '', name: '', variety: '', rootstock: '', active: true, notes: '' };")
@NgMethods({
    // The JSON round trip makes a deep copy, so typing in the form never changes the selected row
    // until a save succeeds. hasId in saveCultivar picks the request: id '' gives POST
    // /rest/cultivars, and id 42 gives PUT /rest/cultivars/42. farmId is sent only when app.farm
    // has an id. If the list reload fails, the saved record replaces the entry with the same id or
    // is appended, so the table still shows it.
    @NgMethod("public updateCultivarModel() { if (this.app.selectedCultivar) { this.cultivar = JSON.parse(JSON.stringify(this.app.selectedCultivar)); } else { this.cultivar = { id: '', name: '', variety: '', rootstock: '', active: true, notes: '' }; } }"),
    @NgMethod("""
      public async saveCultivar() {
        try {
          const c = this.cultivar || {} as any;
          const hasId = !!(c.id && String(c.id).length > 0);
          const url = hasId ? `/rest/cultivars/${c.id}` : '/rest/cultivars';
          const method = hasId ? 'PUT' : 'POST';
          const resp = await fetch(url, {
            method,
            headers: { 'Content-Type': 'application/json', 'Accept': 'application/json' },
            body: JSON.stringify({
              id: hasId ? c.id : undefined,
              name: c.name,
              variety: c.variety,
              rootstock: c.rootstock,
              active: c.active,
              notes: c.notes,
              farmId: this.app.farm?.id || undefined
            })
          });
          if (!resp.ok) {
            console.error('Failed to save cultivar', resp.status);
            return;
          }
          const saved = await resp.json();
          // After save, refresh table by reloading from REST to reflect server state
          try {
            const listResp = await fetch('/rest/cultivars', { headers: { 'Accept': 'application/json' }});
            if (!listResp.ok) { throw new Error('Failed to reload cultivars ' + listResp.status); }
            const list = await listResp.json();
            if (!this.app.farm) { this.app.farm = {} as any; }
            (this.app.farm as any).cultivars = Array.isArray(list) ? list : [];
            // Reselect the saved item if present
            const found = (this.app.farm as any).cultivars.find((x:any) => x && x.id === saved?.id);
            this.app.selectedCultivar = found || saved;
          } catch (e) {
            // Fallback to local update if refresh fails
            if (!this.app.farm) { this.app.farm = {} as any; }
            if (!Array.isArray((this.app.farm as any).cultivars)) { (this.app.farm as any).cultivars = []; }
            const arr = (this.app.farm as any).cultivars as any[];
            const idx = arr.findIndex(x => x && x.id === saved.id);
            if (idx >= 0) { arr[idx] = saved; } else { arr.push(saved); }
            this.app.selectedCultivar = saved;
          }
          const d: any = document.getElementById('cultivarEditorDialog');
          if (d) { d.open = false; }
        } catch (e) {
          console.error('Error saving cultivar', e);
        }
      }
""")
})
public class CultivarEditorDialog
        extends WaDialog<CultivarEditorDialog>
{
    public CultivarEditorDialog()
    {
        // This element id must match the getElementById lookup in saveCultivar, which closes the
        // dialog through it; renaming only one side leaves the dialog open after a save.
        super("cultivarEditorDialog");

        setLabel("Cultivar");
        setLightDismiss(true);
        setWidth("600px");
        // This runs on every opening, so edits abandoned by Cancel or a light dismiss are dropped
        // and the form starts from the current selection.
        addAttribute("(wa-show)", "updateCultivarModel()");

        Form<?> form = new Form();

        WaStack content = new WaStack().addClass("wa-gap-sm");
        form.add(content);

        WaInput inName = new WaInput().setLabel("Name");
        inName.addAttribute("name", "name");
        // The required attribute only marks the field; saveCultivar does not check it, so an empty
        // name is still sent.
        inName.addAttribute("required", "true");
        inName.addAttribute("[(ngModel)]", "cultivar.name");
        content.add(inName);

        WaInput inVariety = new WaInput().setLabel("Variety");
        inVariety.addAttribute("name", "variety");
        inVariety.addAttribute("[(ngModel)]", "cultivar.variety");
        content.add(inVariety);

        WaInput inRootstock = new WaInput().setLabel("Rootstock");
        inRootstock.addAttribute("name", "rootstock");
        inRootstock.addAttribute("[(ngModel)]", "cultivar.rootstock");
        content.add(inRootstock);

        // The checkbox binds to the boolean cultivar.active, which is true for a new model.
        WaCheckbox inActive = new WaCheckbox("Active");
        inActive.addAttribute("name", "active");
        inActive.addAttribute("type", "checkbox");
        inActive.addAttribute("[(ngModel)]", "cultivar.active");
        content.add(inActive);

        WaTextArea inNotes = new WaTextArea().setLabel("Notes");
        inNotes.addAttribute("name", "notes");
        inNotes.addAttribute("[rows]", "4");
        inNotes.addAttribute("[(ngModel)]", "cultivar.notes");
        content.add(inNotes);

        DivSimple<?> footer = new DivSimple<>().addStyle("display", "flex").addStyle("gap", "8px").addStyle("justify-content", "flex-end");
        // Cancel closes the dialog through the data-dialog attribute and leaves shared state
        // untouched.
        WaButton<?> cancel = new WaButton<>().setText("Cancel").setVariant(Variant.Neutral).setAppearance(Appearance.Outlined)
                .addAttribute("data-dialog", "close");
        // The click starts the async saveCultivar, which closes the dialog once the save succeeds.
        // A failed save leaves the dialog open with the edits, and the failure in the console.
        WaButton<?> save = new WaButton<>().setText("Save")
                .setVariant(Variant.Brand).setAppearance(Appearance.Outlined)
                .addAttribute("(click)", "saveCultivar();");
        footer.add(cancel);
        footer.add(save);

        // The footer sits outside the form, so Save acts only through its click binding and not
        // through a form submit.
        add(form);
        add(footer);
    }
}
