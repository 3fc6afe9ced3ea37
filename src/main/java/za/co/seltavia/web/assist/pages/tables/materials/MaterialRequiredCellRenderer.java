/*
 * Shows a material's missing-grader count as a clickable badge and hosts a per-row dialog that
 * lists the missing graders by station with MaterialMissingGradersStationsGrid. The badge and
 * dialog both embed the row's id in their ids, so a click on one row's badge opens only that row's
 * dialog.
 */
package za.co.seltavia.web.assist.pages.tables.materials;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.plugins.aggrid.cellrenderers.DefaultCellRenderer;
import com.jwebmp.webawesome.components.badge.WaBadge;
import com.jwebmp.webawesome.components.dialog.WaDialog;

import za.co.seltavia.web.assist.providers.app.AppProvider;

@NgComponent("uwe-material-required-cell-renderer")
@NgComponentReferences({
	@NgComponentReference(AppProvider.class),
	@NgComponentReference(value = MaterialMissingGradersStationsGrid.class, referenceOnly = true)
})
public class MaterialRequiredCellRenderer
		extends DefaultCellRenderer<MaterialRequiredCellRenderer>
{

	@Override
	public void init()
	{
		// The guard builds the badge and dialog only on the first init call, so repeated calls
		// don't stack copies.
		if (!isInitialized())
		{
			// For a row with id 7, the badge gets id materialRequiredButton_7 and data-dialog
			// 'open material_required_dialog_7', which Web Awesome uses to open the element with
			// that id. A missing count shows as 0.
			WaBadge<?> badge = new WaBadge()
					.addStyle("cursor:pointer")
					.addAttribute("[attr.id]", "'materialRequiredButton_' + (params?.data?.id)")
					// Danger variant when missing > 0, success when 0
					.addAttribute("[variant]", "(params?.data?.missingGraders||0) > 0 ? 'danger' : 'success'")
					.addAttribute("[attr.data-dialog]", "'open material_required_dialog_' + (params?.data?.id)")
					.add("{{ params?.data?.missingGraders || 0 }}");
			add(badge);

			// Dialog containing MaterialMissingGradersStationsGrid with the data option
			WaDialog<?> dialog = new WaDialog("material_required_dialog").setWidth("650px");
			// This id must match the target in the badge's data-dialog value, or clicking the
			// badge opens nothing.
			dialog.addAttribute("[attr.id]", "'material_required_dialog_' + (params?.data?.id)");

			// Header with material name
			WaBadge<?> headerBadge = new WaBadge()
					.addAttribute("[variant]", "'neutral'")
					.add("Material {{ params?.data?.name || ('#' + params?.data?.id) }}");
			// When the name is empty, the header falls back to # plus the id, for example Material
			// #7.
			dialog.add(headerBadge);

			// Grid
			MaterialMissingGradersStationsGrid grid = new MaterialMissingGradersStationsGrid();
			// Pass details to grid
			grid.addAttribute("[details]", "value?.missingGraderInformation || []");
			// Pass the material id as grid context
			grid.addAttribute("[context]", "{ materialId: (params?.data?.id) }");
			dialog.add(grid);
			add(dialog);
		}
		// super.init runs on every call, after the children have been added on the first.
		super.init();
	}
}
