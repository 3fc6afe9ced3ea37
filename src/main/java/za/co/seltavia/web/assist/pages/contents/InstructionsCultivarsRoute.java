/*
 * Defines the cultivars child route under the instructions page at path cultivars, with selector
 * uwe-assist-instructions-cultivars. When the route is entered, the generated component fetches
 * the cultivar list from /rest/cultivars and stores it on the shared app provider's farm object.
 * Its openCultivarDialog method opens the editor dialog, which it finds in the document by its
 * name attribute, and clears the selected cultivar first when a new item is requested. The
 * constructor adds the cultivar editor dialog ahead of the cultivars table.
 */
package za.co.seltavia.web.assist.pages.contents;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.functions.NgOnInit;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReferences;
import com.jwebmp.core.base.angular.client.annotations.routing.NgRoutable;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.services.EventBusService;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.html.DivSimple;

import za.co.seltavia.web.assist.pages.InstructionsPage;
import za.co.seltavia.web.assist.pages.forms.cultivars.CultivarEditorDialog;
import za.co.seltavia.web.assist.pages.tables.cultivars.CultivarsTable;
import za.co.seltavia.web.assist.providers.app.AppProvider;

@NgComponent("uwe-assist-instructions-cultivars")
@NgRoutable(path = "cultivars", parent = InstructionsPage.class)
@NgImportReferences({ @NgImportReference(value = "CommonModule", reference = "@angular/common")
		, @NgImportReference(value = "inject", reference = "@angular/core")
		, @NgImportReference(value = "Router", reference = "@angular/router") })
@NgField("readonly router = inject(Router);")
@NgOnInit(""
		+ "  // Load cultivars from REST on route entry and attach to app.farm.cultivars\n"
		+ "  try {\n"
		+ "    fetch('/rest/cultivars', { headers: { 'Accept': 'application/json' }})\n"
		+ "      .then(r => r.ok ? r.json() : Promise.resolve([]))\n"
		+ "      .then(list => {\n"
		+ "        if (!this.app) { return; }\n"
		+ "        if (!this.app.farm) { this.app.farm = { } as any; }\n"
		+ "        (this.app.farm as any).cultivars = Array.isArray(list) ? list : [];\n"
		+ "      })\n"
		+ "      .catch(() => { /* ignore */ });\n"
		+ "  } catch (e) { /* ignore */ }\n"
		+ ""
) //@formatter:on
@NgMethod("" +
		"  public openCultivarDialog(newItem: boolean) {\n" +
		"    try {\n" +
		"      if (newItem) { this.app.selectedCultivar = undefined; }\n" +
		"      const d = document.querySelector('wa-dialog[name=\"cultivarEditorDialog\"]') as any;\n" +
		"      if (d) { d.open = true; }\n" +			"    } catch (e) { /* ignore */ }\n" +
		"  }\n" + "") //@formatter:on
@NgComponentReferences({ @NgComponentReference(CultivarsTable.class)
		, @NgComponentReference(EventBusService.class)
		, @NgComponentReference(AppProvider.class) })
public class InstructionsCultivarsRoute extends DivSimple<InstructionsCultivarsRoute> implements INgComponent<InstructionsCultivarsRoute>
{
	public InstructionsCultivarsRoute()
	{
		DivSimple<?> toolbar = new DivSimple();
		toolbar.addStyle("display", "flex");
		toolbar.addStyle("gap", "8px");
		toolbar.addStyle("margin-bottom", "8px");

		// Editor dialog first, then table
		add(new CultivarEditorDialog());

		add(new CultivarsTable());

	}
}
