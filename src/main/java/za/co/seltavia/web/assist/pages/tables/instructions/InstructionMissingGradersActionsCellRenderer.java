/*
 * Renders two small outlined buttons in a cluster: a success upload button firing
 * SetSelectedPackInstructionEvent and a danger eraser button firing
 * ResetSelectedPackInstructionChecksumsEvent. These are the same events the instruction header's
 * upload and clear buttons use. Unlike those header buttons, neither has a selection condition or
 * a title. The clear button is not passed to UWEConfirmationDialog.showDialog, so no confirmation
 * is wired here. The cluster is built once behind isInitialized.
 */
package za.co.seltavia.web.assist.pages.tables.instructions;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.plugins.aggrid.cellrenderers.DefaultCellRenderer;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;

import za.co.seltavia.web.assist.events.ResetSelectedPackInstructionChecksumsEvent;
import za.co.seltavia.web.assist.events.SetSelectedPackInstructionEvent;
import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.theme.Icon;

@NgComponent("uwe-instruction-missing-graders-actions-cell-renderer")
@NgComponentReference(AppProvider.class)
public class InstructionMissingGradersActionsCellRenderer
		extends DefaultCellRenderer<InstructionMissingGradersActionsCellRenderer> {
	@Override
	public void init() {
		if (!isInitialized()) {
			var container = new WaCluster().addClass(" wa-gap-sm");

			var setAndUpload = new WaButton()
					.setAppearance(Appearance.Outlined)
					.setVariant(Variant.Success)
					.add(new Icon("file-arrow-up")
							.addAttribute("size", "small"))
					.addEvent(new SetSelectedPackInstructionEvent());

			var clearChecksums = new WaButton()
					.setAppearance(Appearance.Outlined)
					.setVariant(Variant.Danger)
					.add(new Icon("eraser")
							.addAttribute("size", "small"))
					.addEvent(new ResetSelectedPackInstructionChecksumsEvent());

			container.add(setAndUpload);
			container.add(clearChecksums);
			add(container);

		}
		super.init();
	}
}
