/*
 * Routed component for the instructions child path under InstructionsPage. When Angular constructs
 * it, the app provider's selectedInstructionsTab is set to 'instructions', which the tab group in
 * InstructionsContent binds as its active tab. It renders the instruction editing dialog, the
 * material image picker dialog and the instructions table together in the Instructions tab's
 * router outlet.
 */
package za.co.seltavia.web.assist.pages.contents;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.constructors.NgConstructorBody;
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

/**
 * Default route for the instructions page.
 */
@NgComponent("uwe-assist-instructions-default")
@NgRoutable(path = "instructions", parent = InstructionsPage.class)
@NgConstructorBody("this.app.selectedInstructionsTab = 'instructions';")
@NgComponentReference(AppProvider.class)
@NgImportModule("CommonModule")
@NgImportReference(value = "CommonModule", reference = "@angular/common")
public class InstructionsDefaultRoute
		extends DivSimple<InstructionsDefaultRoute>
		implements INgComponent<InstructionsDefaultRoute>
{
	/**
	 * Instantiates a new instructions default route.
	 */
	public InstructionsDefaultRoute()
	{
		super();

		// The two dialogs belong to this route rather than to the shared tab container, so they
		// are part of the page only while this route is active, and they sit ahead of the table in
		// the rendered markup.
		add(new EditInstructionDialog());
		add(new SelectMaterialImageDialog());
		add(new InstructionsTable());
	}
}
