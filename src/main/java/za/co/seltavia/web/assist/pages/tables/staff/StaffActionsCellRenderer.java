/*
 * Builds the staff grid's per-row action cell once per renderer instance. It holds an edit button
 * that opens a row-specific dialog with the staff update form, a delete button that fires the
 * delete event, and a hover tooltip for each. Every element id is built from the row's
 * value.staffId, so the edit button's data-dialog command, the dialog id and the tooltips' for
 * attributes only find each other if they keep the same prefixes. The component tree is assembled
 * before super.init() runs.
 */
package za.co.seltavia.web.assist.pages.tables.staff;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.plugins.aggrid.cellrenderers.DefaultCellRenderer;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;
import com.jwebmp.webawesome.components.dialog.WaDialog;
import com.jwebmp.webawesome.components.tooltip.WaTooltip;

import za.co.seltavia.web.assist.events.DeleteSelectedStaffEvent;
import za.co.seltavia.web.assist.events.ResetStaffChecksumsEvent;
import za.co.seltavia.web.assist.pages.forms.StaffUpdateForm;
import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.theme.Icon;

/**
 * Renderer that displays per-row Edit and Delete action buttons for a staff cell.
 * Includes an "Edit Staff" dialog with the update form.
 */
@NgComponent("staff-actions-cell-renderer")
@NgComponentReference(AppProvider.class)
public class StaffActionsCellRenderer
		extends DefaultCellRenderer<StaffActionsCellRenderer>
{

	@Override
	public void init()
	{
		// The guard stops repeated init calls from appending a second dialog and button group to
		// the same renderer.
		if (!isInitialized())
		{
			// Button group with Edit / Delete
			WaCluster editDeleteGroup = new WaCluster().addClass("wa-cluster").addClass("wa-split");


			// Edit button for each row
			WaButton<?> editButton =
					new WaButton().setAppearance(Appearance.Outlined)
					              .addAttribute("[attr.id]", "'staffEditBtn_' + value.staffId")
					              .addAttribute("title", "Edit this staff member")
					              .addAttribute("[disabled]", "value?.staffId === -10111")
					              .addAttribute("[attr.data-dialog]", "'open editStaffDialog_' + value.staffId")
					              .add((Icon) new Icon().setName("edit")
					                                    .addAttribute("size", "medium"));

			// Dialog with edit form for this staff member (use updating form)
			WaDialog<?> uweDialog = new WaDialog("editStaffDialog")
					.setWidth("900px");
			// This bound id must match the edit button's 'open editStaffDialog_' + value.staffId
			// command; for staffId 42 both resolve to editStaffDialog_42, so each row opens only
			// its own dialog.
			uweDialog.addAttribute("[attr.id]", "'editStaffDialog_' + value.staffId");
			// The title uses fullName when it is set and otherwise joins firstName and lastName
			// with a space.
			uweDialog.setLabel("Edit Staff {{value.fullName || (value.firstName + ' ' + value.lastName)}}");
			// With light dismiss off, clicking outside the dialog does not close it while the
			// update form is open.
			uweDialog.setLightDismiss(false);
			uweDialog.add(new StaffUpdateForm());

			// The dialog is attached to the renderer directly, not to the button cluster.
			add(uweDialog);


			WaButton<?> clearAdditionalGradersButton =
					new WaButton().setAppearance(Appearance.Outlined)
					              .addAttribute("title", "Reset grader checksums for this staff member")
					              .addAttribute("[disabled]", "value?.staffId === -10111")
					              .addEvent(new ResetStaffChecksumsEvent())
					              .add((Icon) new Icon().setName("arrows-rotate-reverse")
					                                    .addAttribute("size", "medium"));

			// Delete button
			WaButton<?> deleteButton =
					new WaButton().setAppearance(Appearance.Outlined).setVariant(Variant.Danger)
					              .addAttribute("[attr.id]", "'staffDeleteBtn_' + value.staffId")
					              .addAttribute("title", "Delete this staff member")
					              .addAttribute("[disabled]", "value?.staffId === -10111")
					              .addEvent(new DeleteSelectedStaffEvent())
					              .add(new Icon().setName("trash")
					                             .addAttribute("size", "medium"));

			// The add order fixes the display order: edit, its tooltip, delete, its tooltip. Each
			// tooltip's for expression reuses the id prefix of the button before it, so the prefix
			// must change in both places together.
			editDeleteGroup.add(editButton);
			editDeleteGroup.add(new WaTooltip().addAttribute("[attr.for]", "'staffEditBtn_' + value.staffId")
			                                   .add("Edit this staff member"));
			editDeleteGroup.add(deleteButton);
			editDeleteGroup.add(new WaTooltip().addAttribute("[attr.for]", "'staffDeleteBtn_' + value.staffId")
			                                   .add("Delete this staff member"));

			add(editDeleteGroup);
		}
		super.init();
	}
}
