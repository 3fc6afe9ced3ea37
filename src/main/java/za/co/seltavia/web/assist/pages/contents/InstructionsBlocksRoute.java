/*
 * Defines the blocks child route under the instructions page, mounted at path blocks with selector
 * uwe-assist-instructions-blocks. Its constructor builds the view in a fixed order: an empty flex
 * toolbar row, the block editor dialog, then the blocks table. The generated component also gets a
 * readonly Angular Router field through inject, and references to the event bus service and the
 * app provider; the blocks table reference is marked referenceOnly.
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
import za.co.seltavia.web.assist.pages.forms.blocks.BlockEditorDialog;
import za.co.seltavia.web.assist.pages.tables.blocks.BlocksTable;
import za.co.seltavia.web.assist.providers.app.AppProvider;

@NgComponent("uwe-assist-instructions-blocks")
@NgRoutable(path = "blocks", parent = InstructionsPage.class)
@NgImportReferences({ @NgImportReference(value = "inject", reference = "@angular/core")
		, @NgImportReference(value = "Router", reference = "@angular/router") })
@NgField("readonly router = inject(Router);")
@NgComponentReferences({ @NgComponentReference(value = BlocksTable.class, referenceOnly = true)
		, @NgComponentReference(EventBusService.class)
		, @NgComponentReference(AppProvider.class) })
public class InstructionsBlocksRoute extends DivSimple<InstructionsBlocksRoute> implements INgComponent<InstructionsBlocksRoute>
{
	public InstructionsBlocksRoute()
	{
		// The toolbar gets no children in this constructor, so it renders as an empty flex row
		// with an 8px gap ahead of the dialog and the table.
		DivSimple<?> toolbar = new DivSimple();
		toolbar.addStyle("display", "flex");
		toolbar.addStyle("gap", "8px");
		add(toolbar);

		// Editor dialog first, then table
		add(new BlockEditorDialog());
		add(new BlocksTable());
	}
}
