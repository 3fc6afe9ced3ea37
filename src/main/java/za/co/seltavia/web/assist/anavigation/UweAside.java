/*
 * Builds a 400px-wide side panel whose tab group shows application data in JSON editor components:
 * the farm, the packing sessions passed in, the current packing session, staff and tasks. The
 * `TsDependency` annotations pull in `jsoneditor` and `ang-jsoneditor`, and `JsonEditorComponent`
 * is imported as a module so the `json-editor` tags resolve. An `editorOptions` field is declared
 * and filled in the generated constructor with tree mode as the only mode. Farm is the tab shown
 * first.
 */
package za.co.seltavia.web.assist.anavigation;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.angularconfig.NgStyleSheet;
import com.jwebmp.core.base.angular.client.annotations.components.NgInput;
import com.jwebmp.core.base.angular.client.annotations.constructors.NgConstructorBody;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportModule;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReferences;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.typescript.TsDependencies;
import com.jwebmp.core.base.angular.client.annotations.typescript.TsDependency;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.webawesome.components.tabgroup.TabPlacement;
import com.jwebmp.webawesome.components.tabgroup.WaTab;
import com.jwebmp.webawesome.components.tabgroup.WaTabGroup;
import com.jwebmp.webawesome.components.tabgroup.WaTabPanel;

import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.dto.session.PackingSessionMetaDataDTO;

/**
 * The TypeScript dependencies use version `*`, so no particular release is pinned. The stylesheet
 * entry loads the editor's bundled CSS.
 */
@NgComponent("uwe-aside")
@TsDependencies({
				@TsDependency(value = "jsoneditor",version = "*"),
				@TsDependency(value = "ang-jsoneditor",version = "*")
		})
@NgImportReferences({
				@NgImportReference(value = "JsonEditorComponent",reference = "ang-jsoneditor"),
				@NgImportReference(value = "JsonEditorOptions",reference = "ang-jsoneditor"),
		})
@NgImportModule("JsonEditorComponent")
@NgField("public editorOptions: JsonEditorOptions;")
@NgConstructorBody("""
                   this.editorOptions = new JsonEditorOptions();
                     this.editorOptions.modes = ['tree']; // Available modes""")
@NgStyleSheet("jsoneditor/dist/jsoneditor.min.css")
@NgComponentReference(AppProvider.class)
@NgInput(value = "packingSessions",attributeReference = "packingSessions.packingSessions",type = PackingSessionMetaDataDTO.class,array = true,mandatory = true)
public class UweAside extends DivSimple<UweAside> implements INgComponent<UweAside>
{
	
	public UweAside()
	{
		addStyle("width","400px");
		
		WaTabGroup<?> tabs = new WaTabGroup<>();
		// Each tab is paired with its panel by matching `setPanel` to the panel's name, for
		// example `farmJson`. The trailing `true` is passed only for Farm. The `!` in `app.farm!`
		// is a TypeScript non-null assertion and does not check the value at runtime.
		tabs.addTab(new WaTab().setText("Farm")
		                       .setPanel("farmJson")
		                       .addStyle("height:auto !important;")
		                       .addStyle("overflow:visible"),
		            new WaTabPanel().setName("farmJson")
		                            .add(new DivSimple<>().setTag("json-editor")
		                                                  .addAttribute("[data]", "app.farm!"))
		                            .addStyle("height:auto !important;")
		                            .addStyle("overflow:visible")
				, true);
		// Unlike the other tabs, Meta reads the component's own `packingSessions` input instead of
		// `app`.
		tabs.addTab(new WaTab().setText("Meta")
		                       .setPanel("metaJson")
		                       .addStyle("height:auto !important;")
		                       .addStyle("overflow:visible"),
		            new WaTabPanel().setName("metaJson")
		                            .add(new DivSimple<>().setTag("json-editor")
		                                                  .addAttribute("[data]", "packingSessions()"))
		                            .addStyle("height:auto !important;")
		                            .addStyle("overflow:visible")
				, false);
		tabs.addTab(new WaTab().setText("Session")
		                       .setPanel("sessionJson")
		                       .addStyle("height:auto !important;")
		                       .addStyle("overflow:visible"),
		            new WaTabPanel().setName("sessionJson")
		                            .add(new DivSimple<>().setTag("json-editor")
		                                                  .addAttribute("[data]", "app.packingSession!"))
		                            .addStyle("height:auto !important;")
		                            .addStyle("overflow:visible")
				, false);
		// `height:auto` and `overflow:visible` are set on both the tab and its panel, as on every
		// other tab, so a tall tree grows the panel instead of being clipped.
		tabs.addTab(new WaTab().setText("Staff")
		                       .setPanel("staffJson")
		                       .addStyle("height:auto !important;")
		                       .addStyle("overflow:visible"),
		            new WaTabPanel().setName("staffJson")
		                            .add(new DivSimple<>().setTag("json-editor")
		                                                  .addAttribute("[data]", "app.staffs!"))
		                            .addStyle("height:auto !important;")
		                            .addStyle("overflow:visible")
				, false);
		tabs.addTab(new WaTab().setText("Tasks")
		                       .setPanel("tasksJson")
		                       .addStyle("height:auto !important;")
		                       .addStyle("overflow:visible"),
		            new WaTabPanel().setName("tasksJson")
		                            .add(new DivSimple<>().setTag("json-editor")
		                                                  .addAttribute("[data]", "app.tasks!"))
		                            .addStyle("height:auto !important;")
		                            .addStyle("overflow:visible")
				, false);
		
		// Activating `farmJson` makes the Farm panel the one visible first, with the tabs placed
		// along the top.
		tabs.setActive("farmJson")
		    .setPlacement(TabPlacement.Top);
		
		add(tabs);
	}
}
