/*
 * Renders a clickable count of missing graders for one row, and a dialog that lists the details in
 * an InstructionMissingGradersStationsGrid. The badge's data-dialog and the dialog's id are both
 * built from value.graderNumber, so each row opens its own dialog. CommonModule and FormsModule
 * are imported into the generated Angular component.
 */
package za.co.seltavia.web.assist.pages.tables.instructions;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportModule;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportModules;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReferences;
import com.jwebmp.plugins.aggrid.cellrenderers.DefaultCellRenderer;
import com.jwebmp.webawesome.components.badge.WaBadge;
import com.jwebmp.webawesome.components.dialog.WaDialog;

import za.co.seltavia.web.assist.providers.app.AppProvider;

@NgComponent("uwe-pack-instruction-graders-cell-renderer")
@NgComponentReferences({
		@NgComponentReference(AppProvider.class),
		@NgComponentReference(value = InstructionMissingGradersStationsGrid.class, referenceOnly = true)
})
@NgImportModules({@NgImportModule("CommonModule"), @NgImportModule("FormsModule")})
@NgImportReferences({
		@NgImportReference(value = "CommonModule", reference = "@angular/common"),
		@NgImportReference(value = "FormsModule", reference = "@angular/forms")
})
public class InstructionGradersMissingRenderer
		extends DefaultCellRenderer<InstructionGradersMissingRenderer>
{

	@Override
	public void init()
	{
		if (!isInitialized())
		{
			// For graderNumber 3 the badge gets id graderButton_3 and data-dialog open
			// graderMissingDialog_3. A missingGraders of 0, null or missing counts as 0 and gives
			// a success badge reading 0, while 2 gives a danger badge reading 2.
			var graderButton = new WaBadge().addStyle("cursor:pointer").setFontSize("--wa-font-size-m").addAttribute("[attr.id]",
					"'graderButton_' + value.graderNumber")
					.addAttribute("[variant]", "(value?.missingGraders||0) > 0 ? 'danger' : 'success'")
					.addAttribute("[attr.data-dialog]", "'open graderMissingDialog_' + value.graderNumber")
					.add("{{ value.missingGraders || 0 }}");
			add(graderButton);
			var dialog = new WaDialog("graderMissingDialog").addClass("grader-tooltip").setWidth("900px");
			// This per-row binding replaces the fixed graderMissingDialog id from the constructor,
			// which lets the badge above find the right dialog.
			dialog.addAttribute("[attr.id]", "'graderMissingDialog_' + value.graderNumber");
			InstructionMissingGradersStationsGrid grid = new InstructionMissingGradersStationsGrid();
			// The grid gets an empty list when the row has no missingGraderInformation, and the
			// row's id as instructionId in its context.
			grid.addAttribute("[details]", "value?.missingGraderInformation || []");
			grid.addAttribute("[context]", "{ instructionId: value?.id }");
			dialog.add(grid);
			add(dialog);
		}
		super.init();

	}
}
