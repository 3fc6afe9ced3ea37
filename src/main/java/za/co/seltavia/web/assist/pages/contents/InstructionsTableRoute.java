/*
 * Defines the table child route under the instructions page at path table, and imports Angular's
 * CommonModule into the generated component. Its constructor places the instruction edit dialog
 * and the material image selection dialog ahead of the instructions table, so all three render
 * inside one div.
 */
package za.co.seltavia.web.assist.pages.contents;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportModule;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.routing.NgRoutable;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.html.DivSimple;

import za.co.seltavia.web.assist.pages.InstructionsPage;
import za.co.seltavia.web.assist.pages.components.session.SelectMaterialImageDialog;
import za.co.seltavia.web.assist.pages.forms.EditInstructionDialog;
import za.co.seltavia.web.assist.pages.tables.instructions.InstructionsTable;
import za.co.seltavia.web.assist.providers.app.AppProvider;

@NgComponent("uwe-assist-instructions-table-route")
@NgRoutable(path = "table", parent = InstructionsPage.class)
@NgImportModule("CommonModule")
@NgImportReference(value = "CommonModule", reference = "@angular/common")
@NgComponentReference(AppProvider.class)
public class InstructionsTableRoute extends DivSimple<InstructionsTableRoute> implements INgComponent<InstructionsTableRoute>
{
	public InstructionsTableRoute()
	{

		// Children render in the order they are added, so both dialogs precede the table in the
		// generated markup.
		add(new EditInstructionDialog());
		add(new SelectMaterialImageDialog());

		add(new InstructionsTable());
	}
}
