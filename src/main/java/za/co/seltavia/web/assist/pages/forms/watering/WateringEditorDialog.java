/*
 * Builds an Angular dialog component for creating or editing one watering record, with its client
 * script carried in annotations. Opening the dialog runs updateWateringModel, which copies
 * app.selectedWatering into the local watering model and fills in a missing name, active or notes.
 * saveWatering posts or puts that model and then reloads the full list. It passes the list to an
 * optional global table-refresh hook and to app.farm.waterings, shows a toast and closes the
 * dialog. Any failure shows a failure toast and leaves the dialog open.
 */
package za.co.seltavia.web.assist.pages.forms.watering;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgDataTypeReference;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethods;
import com.jwebmp.core.base.html.Form;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.WaStack;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;
import com.jwebmp.webawesome.components.dialog.WaDialog;
import com.jwebmp.webawesome.components.input.WaInput;
import com.jwebmp.webawesome.components.select.WaSelect;
import com.jwebmp.webawesome.components.select.WaSelectOption;

import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.dto.WateringDTO;

@NgComponent("uwe-watering-editor-dialog")
@NgComponentReference(AppProvider.class)
@NgDataTypeReference(WateringDTO.class)
@NgField("watering : any = { id: '', name: '', active: true, notes: '' };")
@NgMethods({
    // Defaults are filled only when a field is undefined, so a null value stays null. The whole
    // model is sent as the body, so every field of the selected record goes back to the server. A
    // missing or '' id gives POST /rest/waterings, and id 7 gives PUT /rest/waterings/7. A failed
    // list reload resolves to an empty list rather than an error, so the table and
    // app.farm.waterings are emptied while the save is still reported. _toast swallows every
    // error, so a missing WaToast never breaks saving.
    @NgMethod("public updateWateringModel() { if (this.app && this.app.selectedWatering) { this.watering = JSON.parse(JSON.stringify(this.app.selectedWatering)); if(this.watering.name===undefined){ this.watering.name=''; } if(this.watering.active===undefined){ this.watering.active=true; } if(this.watering.notes===undefined){ this.watering.notes=''; } } else { this.watering = { id: '', name: '', active: true, notes: '' }; } }"),
    @NgMethod("private _toast(msg:string){ try{ (window as any).WaToast?.show?.(msg); }catch(e){} }"),
    @NgMethod("public saveWatering(){\n  try{\n    const body = JSON.stringify(this.watering || {});\n    const id = (this.watering && this.watering.id) ? String(this.watering.id) : '';\n    const isCreate = !id || id.length === 0;\n    const url = isCreate ? '/rest/waterings' : ('/rest/waterings/' + id);\n    const method = isCreate ? 'POST' : 'PUT';\n    fetch(url, { method, headers: { 'Content-Type': 'application/json', 'Accept': 'application/json' }, body })\n      .then(r => { if (!r.ok) { throw new Error('Failed to save'); } return r.json ? r.json() : Promise.resolve(null); })\n      .then(_ => {\n        // Refresh list\n        return fetch('/rest/waterings', { headers: { 'Accept': 'application/json' }})\n          .then(r => r.ok ? r.json() : Promise.resolve([]))\n          .then(list => {\n            try { (window as any).UWE_WateringTableRefresh?.(Array.isArray(list) ? list : []); } catch { /* ignore */ }\n            if (this.app){ if(!this.app.farm){ (this.app as any).farm = {} as any; } (this.app.farm as any).waterings = Array.isArray(list) ? list : []; }\n          });\n      })\n      .then(() => { this._toast('Watering saved'); const d: any = document.getElementById('wateringEditorDialog'); if (d) { d.open = false; } })\n      .catch(() => { this._toast('Failed to save watering'); });\n  } catch(e){ this._toast('Failed to save watering'); }\n}")
})
public class WateringEditorDialog extends WaDialog<WateringEditorDialog>
{
    public WateringEditorDialog()
    {
        // This id must match getElementById('wateringEditorDialog') in saveWatering, which closes
        // the dialog through it.
        super("wateringEditorDialog");
        // Re-reads the selection on each opening, so unsaved edits from an earlier opening are
        // discarded.
        addAttribute("(wa-show)", "updateWateringModel()");

        setLabel("Watering");
        setLightDismiss(true);
        setWidth("640px");

        Form<?> form = new Form();

        WaStack content = new WaStack().addClass("wa-gap-sm");
        form.add(content);

        WaInput inName = new WaInput().setLabel("Name");
        inName.addAttribute("name", "name");
        inName.addAttribute("[(ngModel)]", "watering.name");
        content.add(inName);

        // The [value] binding makes the options the booleans true and false rather than strings,
        // so they can match watering.active, which defaults to true.
        WaSelect<?> inActive = new WaSelect().setLabel("Active");
        inActive.addAttribute("name", "active");
        inActive.addAttribute("[(ngModel)]", "watering.active");
        WaSelectOption<?> optTrue = new WaSelectOption<>().addAttribute("[value]", "true").add("Yes");
        WaSelectOption<?> optFalse = new WaSelectOption<>().addAttribute("[value]", "false").add("No");
        inActive.add(optTrue);
        inActive.add(optFalse);
        content.add(inActive);

        WaInput inNotes = new WaInput().setLabel("Notes");
        inNotes.addAttribute("name", "notes");
        inNotes.addAttribute("type", "text");
        inNotes.addAttribute("[(ngModel)]", "watering.notes");
        content.add(inNotes);

        // There is no Cancel button; the dialog closes by light dismiss or after a successful
        // save.
        WaStack footer = new WaStack().addClass("wa-align-end");
        WaButton<?> saveBtn = new WaButton<>()
                .setAppearance(Appearance.Filled)
                .setVariant(Variant.Brand)
                .addAttribute("(click)", "saveWatering()")
                .setText("Save");
        footer.add(saveBtn);

        add(form);
        add(footer);
    }
}
