/*
 * Wraps a Web Awesome dialog as an Angular component that shows one PackInstructionCard for each
 * entry of its mandatory `instructions` input, which is wired to app.farm!.packInstructions.
 * onSelectedInstruction re-emits a chosen instruction through the selectedInstruction output, and
 * the parent receives it in its own onSelectedInstruction($event).
 */
package za.co.seltavia.web.assist.pages.components.session;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.components.NgInput;
import com.jwebmp.core.base.angular.client.annotations.components.NgOutput;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.webawesome.components.WaGrid;
import com.jwebmp.webawesome.components.dialog.WaDialog;

import za.co.uweassist.web.dto.PackInstructionDTO;

@NgComponent("uwe-select-instruction-dialog")
@NgOutput(
	value = "selectedInstruction",
	type = PackInstructionDTO.class,
	parentMethodName = "onSelectedInstruction($event)"
)
@NgInput(
	value = "instructions",
	type = PackInstructionDTO.class,
	array = true,
	mandatory = true,
	attributeReference = "app.farm!.packInstructions"
)
@NgMethod("""
         onSelectedInstruction(instruction : PackInstructionDTO)
              {
                  this.selectedInstruction.emit(instruction);
              }""")
public class SelectInstructionDialog
	extends WaDialog<SelectInstructionDialog>
	implements INgComponent<SelectInstructionDialog> {

	public SelectInstructionDialog() {
		// The closing code in PlanningSectionComponent queries exactly this string as an id.
		super("selectInstructionDialog");
		setWidth("800px");
		WaGrid instructionCardGrid = new WaGrid();
		// Light dismiss lets a click outside the dialog close it without a selection.
		setLightDismiss(true);

		DivSimple<?> instructions;
		// Because the input is read with a call, instructions(), the repeat follows its current
		// value. An empty array leaves the grid empty.
		instructionCardGrid.add(instructions = new DivSimple<>().addAttribute("*ngFor", "let instruction of instructions()"));

		// Only one card is added, and the ngFor on its parent div repeats it once per instruction.
		PackInstructionCard instructionCard = new PackInstructionCard();
		instructions.add(instructionCard);
		add(instructionCardGrid);
	}
}
