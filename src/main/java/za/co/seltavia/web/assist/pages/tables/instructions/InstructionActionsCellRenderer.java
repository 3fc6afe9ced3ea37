/*
 * Renders the actions cell of the pack instruction grid. It puts an outlined edit button and a
 * danger delete button in a wa-split cluster, with each button followed by its tooltip. The edit
 * button's click runs the openEditDialog script method with the row's data. The delete button
 * carries DeletePackInstructionEvent and is handed to UWEConfirmationDialog.showDialog. Ids built
 * from value.id tie each tooltip to its button, and the tree is built once behind isInitialized
 * while super.init() runs on every call.
 */
package za.co.seltavia.web.assist.pages.tables.instructions;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.plugins.aggrid.cellrenderers.DefaultCellRenderer;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;
import com.jwebmp.webawesome.components.tooltip.WaTooltip;

import za.co.seltavia.web.assist.events.DeletePackInstructionEvent;
import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.theme.Icon;
import za.co.uweassist.web.theme.UWEConfirmationDialog;
import za.co.uweassist.web.theme.UWEConfirmationDirective;

@NgComponent("pack-instruction-actions-cell-renderer")
@NgComponentReferences({
                               @NgComponentReference(UWEConfirmationDirective.class),
                               @NgComponentReference(AppProvider.class)
                       })
@NgMethod("""
                  openEditDialog(instruction : any): void {
                          this.app.selectedInstruction = instruction;
                          const dialog = document.getElementById('editInstructionDialog') as any;
                          dialog.addEventListener('wa-show',(a:any) => {
                             // console.log('dialog show', a);
                          }, { once: true })
                          dialog.addEventListener('wa-hide',(a:any) => {
                            //  console.log('dialog hide', a);
                          }, { once: true })
                          setTimeout(()=>{
                              dialog.open = true;
                          },150)
                      }
                  """)
public class InstructionActionsCellRenderer
		extends DefaultCellRenderer<InstructionActionsCellRenderer>
{

	@Override
	public void init()
	{
		// Without this guard a second init call would append a second set of buttons and tooltips.
		if (!isInitialized())
		{
			var container = (WaCluster<?>) new WaCluster().addClass("wa-split");
			// For value.id 42 the bound id is editInstruction_42, the same string the first
			// tooltip's for binding produces. The click passes the whole row, params.data, not
			// just value.
			var editButton = new WaButton().setAppearance(Appearance.Outlined).addAttribute("[attr.id]", "'editInstruction_' + value.id").addAttribute("(click)","openEditDialog(params.data)").addAttribute("title", "Edit this pack instruction")
			                               .add(new Icon().setName("edit").addAttribute("size", "medium"));
			// The interpolated id deleteInstruction_{{value.id}} and the second tooltip's bound
			// 'deleteInstruction_' + value.id give the same text, such as deleteInstruction_42.
			// The row id is also exposed as a packinstructionid attribute.
			var deleteButton = new WaButton().addAttribute("title", "Delete this pack instruction").setAppearance(Appearance.Outlined).setVariant(Variant.Danger)
			                                 .setID("deleteInstruction_{{value.id}}").addAttribute("[attr.packinstructionid]", "value.id").addEvent(new DeletePackInstructionEvent())
			                                 .add(new Icon().setName("trash").addAttribute("size",
			                                                                               "medium"));
			UWEConfirmationDialog.showDialog(deleteButton, "Delete Instruction",
			                                 "Are you sure you want to delete the instruction?", "Delete", null, true);

			container.add(editButton);
			container.add(new WaTooltip().addAttribute("[attr.for]", "'editInstruction_' + value.id").add("Edit this pack instruction"));
			
			container.add(deleteButton);
			container.add(new WaTooltip().addAttribute("[attr.for]", "'deleteInstruction_' + value.id").add("Delete this pack instruction"));
			add(container);
		}
		super.init();
	}
}
