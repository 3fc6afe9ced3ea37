/*
 * Builds the instructions area as a two-tab group in which each tab navigates to an Angular route,
 * and each panel holds a router outlet to host whatever that route renders. The routed components
 * for these paths set app.selectedInstructionsTab in their constructors. The group binds its
 * active tab to that same field, so reaching a tab by URL or by clicking keeps the highlighted tab
 * in step with the route. The whole block stays off the page until the farm data it depends on is
 * present.
 */
package za.co.seltavia.web.assist.pages.contents;

import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.modules.services.angular.AngularRoutingModule;
import com.jwebmp.core.base.angular.services.RouterOutlet;
import com.jwebmp.webawesome.components.tabgroup.TabPlacement;
import com.jwebmp.webawesome.components.tabgroup.WaTab;
import com.jwebmp.webawesome.components.tabgroup.WaTabGroup;
import com.jwebmp.webawesome.components.tabgroup.WaTabPanel;

import za.co.seltavia.web.assist.pages.tables.instructions.InstructionsTable;
import za.co.seltavia.web.assist.pages.tables.materials.MaterialsTable;

/**
 * Instructions content with tabs for instruction tables and materials.
 */
@NgComponentReferences({
		@NgComponentReference(value = InstructionsTable.class, referenceOnly = true),
		@NgComponentReference(value = MaterialsTable.class, referenceOnly = true)
})
public class InstructionsContent
		extends DefaultContents<InstructionsContent>
{
	/**
	 * Instantiates a new instructions content container.
	 */
	public InstructionsContent()
	{
		// Angular's *ngIf keeps the tabs and their routed tables from rendering until app.farm
		// exists and carries both packInstructions and materials; if any of the three is missing,
		// nothing in this container is shown.
		addAttribute("*ngIf", "app.farm && app.farm?.packInstructions && app.farm?.materials");

		WaTabGroup<?> instructions = new WaTabGroup();

		// The value passed to setPanel must equal the name given to the matching panel, or the tab
		// and panel will not pair up; applyRoute ties this tab to the /instructions/instructions
		// path.
		instructions.addTab(AngularRoutingModule.applyRoute(new WaTab().setText("Instructions")
		                                                               .setPanel("instructions")
		                                                               .addStyle("height:auto !important;")
		                                                               .addStyle("overflow:visible"), "/instructions/instructions", null),
		                    new WaTabPanel().setName("instructions")
		                                    .add(new RouterOutlet())
		                                    .addStyle("height:auto !important;")
		                                    .addStyle("overflow:visible")
		                                    .addStyle("--padding", "0px"), false);

		instructions.addTab(AngularRoutingModule.applyRoute(new WaTab().setText("Materials")
		                                                               .setPanel("materials")
		                                                               .addStyle("height:auto !important;")
		                                                               .addStyle("overflow:visible"), "/instructions/materials", null),
		                    new WaTabPanel().setName("materials")
		                                    .add(new RouterOutlet())
		                                    .addStyle("height:auto !important;")
		                                    .addStyle("overflow:visible")
		                                    .addStyle("--padding", "0px"), false);
		// The routes' constructor bodies write 'instructions' or 'materials' into
		// app.selectedInstructionsTab, and those strings equal the panel names, so the bound value
		// picks the matching tab.
		instructions.bindActive("app.selectedInstructionsTab")
		            .setPlacement(TabPlacement.Top);
		add(instructions);
	}
}
