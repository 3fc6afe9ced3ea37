/*
 * Builds the session lines page: a warning row with a stop button for running tasks, an add-line
 * button and its dialog, an alert for lines missing instructions, an instruction picker dialog,
 * and one row component per session line. Picking an instruction flows through the two TypeScript
 * methods declared on the class. They write the choice into the selected line's instruction group,
 * at the slot given by app.selectedInstructionIndex, and then close the picker.
 */
package za.co.seltavia.web.assist.pages.contents;

import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethods;
import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.core.base.html.interfaces.GlobalChildren;
import com.jwebmp.core.base.interfaces.IComponentHierarchyBase;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.WaStack;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;
import com.jwebmp.webawesome.components.callout.WaCallout;

import za.co.seltavia.web.assist.events.CancelTasksEvent;
import za.co.seltavia.web.assist.pages.components.session.AddLineDialog;
import za.co.seltavia.web.assist.pages.components.session.PlanningLineRowComponent;
import za.co.seltavia.web.assist.pages.components.session.SelectInstructionDialog;
import za.co.uweassist.web.theme.Icon;

/**
 * These TypeScript methods are added to the generated Angular code and work on app.lineSelected
 * and app.selectedInstructionIndex in the shared app state.
 */
@NgMethods({
		// onSelectedInstruction passes the picker's $event unchanged to
		// onSelectedInstructionChosen. That method first creates an empty packInstructionGroupDTO
		// if the line has none, then maps index 0 to 4 onto instruction1 to instruction5. For
		// example, index 2 stores the choice in instruction3, and any other index stores nothing.
		// The dialog with id selectInstructionDialog is closed by setting open to false in every
		// case.
		@NgMethod(value = "onSelectedInstruction($event: any) {\n" +
		                  "    this.onSelectedInstructionChosen($event);\n" +
		                  "}"),
		@NgMethod("onSelectedInstructionChosen(instruction : any)\n" +
		          "    {\n" +
		          "       if(!this.app.lineSelected!.packInstructionGroupDTO)\n" +
		          "        {\n" +
		          "            this.app.lineSelected!.packInstructionGroupDTO = {}\n" +
		          "        }\n\n" +
		          "        const idx = this.app.selectedInstructionIndex;\n" +
		          "        if (this.app.lineSelected) {\n" +
		          "            switch(idx)\n" +
		          "            {\n" +
		          "                case 0:{\n" +
		          "                    this.app.lineSelected!.packInstructionGroupDTO!.instruction1 = instruction;\n" +
		          "                    break;\n" +
		          "                }\n" +
		          "                case 1:{\n" +
		          "                    this.app.lineSelected!.packInstructionGroupDTO!.instruction2 = instruction;\n" +
		          "                    break;\n" +
		          "                }\n" +
		          "                case 2:{\n" +
		          "                    this.app.lineSelected!.packInstructionGroupDTO!.instruction3 = instruction;\n" +
		          "                    break;\n" +
		          "                }\n" +
		          "                case 3:{\n" +
		          "                    this.app.lineSelected!.packInstructionGroupDTO!.instruction4 = instruction;\n" +
		          "                    break;\n" +
		          "                }\n" +
		          "                case 4:{\n" +
		          "                    this.app.lineSelected!.packInstructionGroupDTO!.instruction5 = instruction;\n" +
		          "                    break;\n" +
		          "                }\n" +
		          "            }\n" +
		          "        }\n" +
		          "           const dialog: any = document.querySelector('#selectInstructionDialog');\n" +
		          "           dialog.open = false\n" +
		          "    }")
})
public class SessionLinesContent
		extends DivSimple<SessionLinesContent>
{

	/**
	 * Instantiates a new Div
	 */
	public SessionLinesContent()
	{

		// Rendering the text before children keeps the message ahead of any child elements; the
		// text carries a br tag for its line break.
		WaCallout<?> warning = new WaCallout()
				.setVariant(Variant.Warning)
				.setAppearance(Appearance.Accent_Outlined)
				.addStyle("margin-top", "0.35rem")
				.setText("Warning: Lines intending to be changed should not be processing when performing actions on this page." +
				         "<br>You may be required to restart the server sweep following changes")
				.setRenderTextBeforeChildren(true);

		// The dialog sits outside the stack; the Add Line button below opens the dialog with id
		// addLineDialog through its data-dialog attribute.
		add(new AddLineDialog());

		// The Stop button shows while any task awaits a response, or while overall progress lies
		// strictly between 0 and 100; at 0 or 100 it hides unless a response is pending. The
		// danger callout shows only when the session has at least one line and
		// app.anyLineHasInstructions() returns false, and a missing lines list counts as zero. The
		// ngFor falls back to an empty array, so no session or no lines means no rows. Each row
		// receives its line through the [line] input.
		add(new WaStack()
				.add(new WaCluster().setSplit()
				                    .add(warning)
				                    .add(new WaButton("Stop", Variant.Warning)
						                    .setAppearance(Appearance.Outlined)
						                    .addEvent(new CancelTasksEvent())
						                    .addAttribute("*ngIf", "app.tasks?.aggregate?.anyWaitingForResponse || (app.tasks?.aggregate?.percentCompleteOverall! > 0 && app.tasks?.aggregate?.percentCompleteOverall! < 100)")))
				.add(new WaStack()
						.add(new WaButton("Add Line")
								.addStyle("margin-top", "10px")
								.setAppearance(Appearance.Outlined)
								.setVariant(Variant.Brand)
								.setPrefix(new Icon("plus"))
								.addAttribute("data-dialog", "open addLineDialog")))
				.add(new WaCallout()
						.setAppearance(Appearance.Filled_Outlined)
						.addStyle("width", "100%")
						.setVariant(Variant.Danger)
						.addAttribute("*ngIf", "(app.packingSession?.lines?.length || 0) > 0 && !(app.anyLineHasInstructions())")
						.setText("Packing group not assigned or instructions incomplete. Please assign a packing group and ensure all instructions are set."))
				.add(new SelectInstructionDialog())
				.add(new DivSimple().addAttribute("*ngFor", "let line of app.packingSession?.lines || []")
				                    .add(new PlanningLineRowComponent().addAttribute("[line]", "line")))
		);

    }
}
