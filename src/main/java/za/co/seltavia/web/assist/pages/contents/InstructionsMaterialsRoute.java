/*
 * Routed component for the materials child path under InstructionsPage, rendering only the
 * materials table inside the Materials tab's router outlet. Its constructor body sets
 * app.selectedInstructionsTab to 'materials', and the tab group binds that field as its active
 * tab, so opening this URL directly also selects the Materials tab. The AppProvider reference
 * supplies the app object that this constructor body writes to.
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
import za.co.seltavia.web.assist.pages.tables.materials.MaterialsTable;
import za.co.seltavia.web.assist.providers.app.AppProvider;

@NgComponent("uwe-assist-instructions-materials")
@NgRoutable(path = "materials", parent = InstructionsPage.class)
@NgConstructorBody("this.app.selectedInstructionsTab = 'materials';")
@NgImportModule("CommonModule")
@NgImportReference(value = "CommonModule", reference = "@angular/common")
@NgComponentReference(AppProvider.class)
public class InstructionsMaterialsRoute
		extends DivSimple<InstructionsMaterialsRoute>
		implements INgComponent<InstructionsMaterialsRoute>
{
	/**
	 * Instantiates a new instructions materials route.
	 */
	public InstructionsMaterialsRoute()
	{
		add(new MaterialsTable());
	}
}
