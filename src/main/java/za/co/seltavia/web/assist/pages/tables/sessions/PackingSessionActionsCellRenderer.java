/*
 * Renders the Actions cell of a packing-session row as a split cluster of three outlined icon
 * buttons, each with a tooltip. The buttons set the session as the system session, open a dialog
 * showing read-only session and bonus details, and delete the session after a confirmation.
 * Element ids are built from the row's packingSessionId through Angular interpolation, so each
 * row's tooltip and dialog attach to that row's own button. The tree is built only on the first
 * init, and the base init runs on every call.
 */
package za.co.seltavia.web.assist.pages.tables.sessions;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.core.base.html.interfaces.GlobalChildren;
import com.jwebmp.plugins.aggrid.cellrenderers.DefaultCellRenderer;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;
import com.jwebmp.webawesome.components.callout.WaCallout;
import com.jwebmp.webawesome.components.dialog.WaDialog;
import com.jwebmp.webawesome.components.divider.WaDivider;
import com.jwebmp.webawesome.components.tooltip.WaTooltip;

import za.co.seltavia.web.assist.events.DeletePackingSessionEvent;
import za.co.seltavia.web.assist.events.SetSystemPackingSessionEvent;
import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.theme.Icon;
import za.co.uweassist.web.theme.UWEConfirmationDialog;
import za.co.uweassist.web.theme.UWEConfirmationDirective;

/**
 * The NgField exposes the browser window object to this component's template expressions.
 */
@NgComponent("packing-session-actions-cell-renderer")
@NgComponentReference(AppProvider.class)
@NgComponentReference(UWEConfirmationDirective.class)
@NgField("protected readonly window = window;")
public class PackingSessionActionsCellRenderer extends DefaultCellRenderer<PackingSessionActionsCellRenderer> {
	@Override
	public void init() {

		// The guard stops a repeated init from adding a second set of buttons to the cell.
		if (!isInitialized()) {

			WaCluster container = new WaCluster().addClass("wa-split");

			// Set System Session
			WaButton<?> setSystemButton = new WaButton().setVariant(Variant.Success)
				.setAppearance(Appearance.Outlined)
				.setID("setSystemSessionBtn_{{params.data.packingSessionId}}")
				.addAttribute("title", "Set as system session")
				.add(new Icon().setName("badge-check"));
			setSystemButton.addEvent(new SetSystemPackingSessionEvent());
			container.add(setSystemButton);
			// The tooltip's for text must match the button's id exactly; if the two drift apart,
			// the tooltip attaches to nothing.
			container.add(new WaTooltip()
				.addAttribute("for", "setSystemSessionBtn_{{params.data.packingSessionId}}")
				.add("Set as system session"));

			// Modify Session
			WaButton<?> modifyButton = new WaButton().setVariant(Variant.Warning)
				.setAppearance(Appearance.Outlined)
				.setID("modifySessionBtn_{{params.data.packingSessionId}}")
				.addAttribute("title", "Modify session")
				.add(new Icon().setName("pen-to-square"));

			// The id passed to the constructor holds a literal interpolation, so it is removed and
			// replaced by an [id] property binding that Angular evaluates per row; session 42 gets
			// session_actions_42.
			WaDialog<?> modifyDialog = new WaDialog<>("session_actions_{{params.data.packingSessionId}}")
				.removeAttribute("id")
				.addAttribute("[id]", "'session_actions_' + params.data.packingSessionId")
				.setLightDismiss(true)
				.setWidth("900px");
			modifyDialog.withHeader(new DivSimple<>().addAttribute("slot", "label")
				.add(new DivSimple<>().add("Modify Session")));
			// Exactly one of the two *ngIf blocks shows, chosen by whether bonusStructure is
			// present, and the ?. keeps the test from failing when data is missing.
			modifyDialog.add(
				new DivSimple<>().addClass("wa-stack")
					.add(new DivSimple<>().add("Name: {{params.data.packingSessionName}}"))
					.add(new DivSimple<>().add("Report: {{params.data.reportName}}"))
					.add(new DivSimple<>().add("Status: {{params.data.status}}"))
					.add(new DivSimple<>().add("Planned: {{params.data.packingSessionPlanningDate}}"))
					.add(new WaDivider())
					.add(new WaCallout().setAppearance(Appearance.Outlined)
						.setVariant(Variant.Success)
						.setText("Bonus Structure"))
					.add(new DivSimple<>().addAttribute("*ngIf", "params.data?.bonusStructure")
						.add(new DivSimple<>().add("Pay Per Instruction Unit: {{params.data.bonusStructure.payPerInstructionUnit ? 'Yes' : 'No'}}"))
						.add(new DivSimple<>().add("Pay Per Token: {{params.data.bonusStructure.payPerToken ? 'Yes' : 'No'}}"))
						.add(new DivSimple<>().add("Staff Earn Individually: {{params.data.bonusStructure.staffEarnIndividually ? 'Yes' : 'No'}}"))
						.add(new DivSimple<>().add("Token Value: {{params.data.bonusStructure.tokenValue}}"))
						.add(new DivSimple<>().add("Units Of Target Reach (EKW): {{params.data.bonusStructure.numberOfUnitsOfTargetReachEKW}}"))
						.add(new DivSimple<>().add("Cents per EKW Thereafter: {{params.data.bonusStructure.payTheStaffMemberCentsPerEKWThereafter}}")))
					.add(new DivSimple<>().addAttribute("*ngIf", "!params.data?.bonusStructure")
						.add("No bonus structure configured."))
			);
			// withOpener links the modify button to the dialog, and the button is still added to
			// the cluster separately on the next line.
			modifyDialog.withOpener(modifyButton);
			container.add(modifyButton);
			container.add(new WaTooltip()
				.addAttribute("for", "modifySessionBtn_{{params.data.packingSessionId}}")
				.add("Modify session"));
			container.add(modifyDialog);

			// Delete Session
			WaButton<?> deleteButton = new WaButton().setVariant(Variant.Danger)
				.setAppearance(Appearance.Outlined)
				.setID("deleteSessionBtn_{{params.data.packingSessionId}}")
				.addAttribute("[id]", "'deleteSessionBtn_' + params.data.packingSessionId")
				.addAttribute("title", "Delete this session")
				.add(new Icon().setName("trash"));
			// Like the other buttons, the delete button has both a static id and an [id] binding,
			// so row 42 resolves to deleteSessionBtn_42, the id its tooltip targets.
			deleteButton.addEvent(new DeletePackingSessionEvent());
			// The delete button is not added directly; what showDialog returns for it is added,
			// given the title, message and "Delete" label.
			container.add(UWEConfirmationDialog.showDialog(deleteButton,
				"Delete Session",
				"Are you sure you want to delete this session?",
				"Delete",
				null, true));
			container.add(new WaTooltip()
				.addAttribute("for", "deleteSessionBtn_{{params.data.packingSessionId}}")
				.add("Delete this session"));

			add(container);
		}
		// This sits outside the guard, so the base init runs on every call.
		super.init();
	}
}
