/*
 * Builds an ag-Grid header whose add, rename and delete buttons manage watering systems over the
 * /rest/watering-systems endpoint. The TypeScript injected through @NgField does the work. Each
 * handler asks for names with window.prompt and sends a POST, PUT or DELETE request. It then shows
 * a toast with the outcome and, on success, reloads the list into the shared app provider's
 * wateringSystems. The Java side only builds the buttons and binds each click to one of those
 * handlers.
 */
package za.co.seltavia.web.assist.pages.tables.watering;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.plugins.aggrid.headers.DefaultHeaderComponent;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;

import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.theme.Icon;

/**
 * Both _toast and _refreshWateringSystems swallow every error. A non-OK list response resolves to
 * an empty array, so wateringSystems is reset to []. A network failure leaves the previous list in
 * place. Nothing is written when this.app is unset.
 */
@NgComponent("uwe-watering-systems-header")
@NgComponentReference(AppProvider.class)
@NgField("""
  private _toast(msg:string){ try{ (window as any).WaToast?.show?.(msg); }catch(_){} }
  private _refreshWateringSystems(){
    try{
      fetch('/rest/watering-systems', { headers: { 'Accept': 'application/json' }})
        .then(r => r.ok ? r.json() : Promise.resolve([]))
        .then(list => { if (this.app){ (this.app as any).wateringSystems = Array.isArray(list)? list : []; } })
        .catch(()=>{});
    }catch(_){ }
  }
  _add(){
    const name = (window as any).prompt?.('New watering system name:');
    if (!name || String(name).trim()===''){ return; }
    fetch('/rest/watering-systems', {
      method: 'POST', headers: { 'Content-Type':'application/json', 'Accept':'application/json' },
      body: JSON.stringify({ name: String(name).trim() })
    }).then(r=>{ if(r.ok){ this._toast('Watering system added'); this._refreshWateringSystems(); } else { this._toast('Failed to add watering system'); } });
  }
  _rename(){
    const current = (this.app && (this.app as any).selectedWatering && (this.app as any).selectedWatering.name) ? (this.app as any).selectedWatering.name : '';
    const from = (window as any).prompt?.('Rename watering system - current name:', current);
    if (!from || String(from).trim()===''){ return; }
    const to = (window as any).prompt?.('New name for watering system:', String(from).trim());
    if (!to || String(to).trim()===''){ return; }
    fetch('/rest/watering-systems', {
      method: 'PUT', headers: { 'Content-Type':'application/json', 'Accept':'application/json' },
      body: JSON.stringify({ name: String(from).trim(), newName: String(to).trim() })
    }).then(r=>{ if(r.ok){ this._toast('Watering system renamed'); this._refreshWateringSystems(); } else { this._toast('Failed to rename watering system'); } });
  }
  _delete(){
    const name = (this.app && (this.app as any).selectedWatering && (this.app as any).selectedWatering.name) ? (this.app as any).selectedWatering.name : '';
    const target = (window as any).prompt?.('Delete watering system - name to delete:', name);
    if (!target || String(target).trim()===''){ return; }
    const q = encodeURIComponent(String(target).trim());
    fetch('/rest/watering-systems?name=' + q, { method: 'DELETE', headers: { 'Accept':'application/json' }})
      .then(r=>{ if(r.ok){ this._toast('Watering system deleted'); this._refreshWateringSystems(); } else { this._toast('Failed to delete watering system'); } });
  }
""")
public class WateringSystemsHeaderRenderer extends DefaultHeaderComponent<WateringSystemsHeaderRenderer>
{

    @Override
    public void init()
    {
        // Guards against adding the button cluster twice when init runs more than once, while
        // super.init still runs each time.
        if (!isInitialized())
        {
            var buttons = new WaCluster<>();

            // _add returns without a request when the prompt is cancelled or blank, and otherwise
            // POSTs the trimmed name as {name}. Only an OK response shows the success toast and
            // reloads the list.
            var addBtn = new WaButton().setAppearance(Appearance.Outlined)
                                        .setVariant(Variant.Brand)
                                        .addAttribute("title", "Add watering system")
                                         .addAttribute("(click)", "_add()")
                                        .add(new Icon().setName("plus").addAttribute("size", "medium"));
            // _rename prompts twice: first for the current name, prefilled from
            // app.selectedWatering's name or empty, then for the new name, prefilled with the
            // first answer. A blank or cancelled answer at either step aborts. Both names are
            // trimmed and sent in a PUT body as name and newName.
            var renameBtn = new WaButton().setAppearance(Appearance.Outlined)
                                           .setVariant(Variant.Warning)
                                           .addAttribute("title", "Rename watering system")
                                           .addAttribute("(click)", "_rename()")
                                           .add(new Icon().setName("pencil").addAttribute("size", "medium"));
            // _delete prefills the prompt the same way as _rename and sends the trimmed name
            // URL-encoded in the query string, so "North Field" becomes ?name=North%20Field.
            var delBtn = new WaButton().setAppearance(Appearance.Outlined)
                                        .setVariant(Variant.Danger)
                                        .addAttribute("title", "Delete watering system")
                                        .addAttribute("(click)", "_delete()")
                                        .add(new Icon().setName("trash").addAttribute("size", "medium"));

            // The order of these adds sets the order in which the buttons appear in the cluster.
            buttons.add(addBtn);
            buttons.add(renameBtn);
            buttons.add(delBtn);
            this.add(buttons);
        }
        super.init();
    }
}
