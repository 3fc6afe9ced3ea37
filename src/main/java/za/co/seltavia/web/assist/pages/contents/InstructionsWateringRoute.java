/*
 * Defines the watering child route under the instructions page at path watering, with selector
 * uwe-assist-instructions-watering. The generated component imports CommonModule, injects the
 * Angular Router into a readonly router field, and references the watering table, the event bus
 * service and the app provider. Its constructor adds the watering table and then the watering
 * editor dialog, the reverse of the blocks and cultivars routes, which put their dialogs first.
 */
package za.co.seltavia.web.assist.pages.contents;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReferences;
import com.jwebmp.core.base.angular.client.annotations.routing.NgRoutable;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.services.EventBusService;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.html.DivSimple;

import za.co.seltavia.web.assist.pages.InstructionsPage;
import za.co.seltavia.web.assist.pages.forms.watering.WateringEditorDialog;
import za.co.seltavia.web.assist.pages.tables.watering.WateringTable;
import za.co.seltavia.web.assist.providers.app.AppProvider;

@NgComponent("uwe-assist-instructions-watering")
@NgRoutable(path = "watering", parent = InstructionsPage.class)
@NgImportReferences({ @NgImportReference(value = "CommonModule", reference = "@angular/common")
		, @NgImportReference(value = "inject", reference = "@angular/core")
		, @NgImportReference(value = "Router", reference = "@angular/router") })
@NgField("readonly router = inject(Router);")
@NgComponentReferences({ @NgComponentReference(WateringTable.class)
		, @NgComponentReference(EventBusService.class)
		, @NgComponentReference(AppProvider.class) })
public class InstructionsWateringRoute extends DivSimple<InstructionsWateringRoute> implements INgComponent<InstructionsWateringRoute>
{
	// Unlike the blocks and cultivars routes, this constructor builds no toolbar, so the view
	// holds only these two children.
	public InstructionsWateringRoute()
	{
		// Table + editor dialog

		add(new WateringTable());
		add(new WateringEditorDialog());
	}
}
