/*
 * Shows a staff row's missing-grader count as a clickable badge that opens a dialog with a
 * station-level grid of those missing graders. The badge's data-dialog target and the dialog id
 * are both built from params.data.id, falling back to params.data.staffId, so each row's badge
 * opens its own dialog. The nested StaffMissingGradersStationsGrid gets its rows from the cell
 * value through the details binding and the staff id through the context binding.
 */
package za.co.seltavia.web.assist.pages.tables.staff;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.plugins.aggrid.cellrenderers.DefaultCellRenderer;
import com.jwebmp.webawesome.components.badge.WaBadge;
import com.jwebmp.webawesome.components.dialog.WaDialog;

import za.co.seltavia.web.assist.providers.app.AppProvider;

@NgComponent("uwe-staff-graders-missing-cell-renderer")
@NgComponentReferences({
		@NgComponentReference(AppProvider.class),
		@NgComponentReference(value = StaffMissingGradersStationsGrid.class, referenceOnly = true)
})
public class StaffGradersMissingRenderer extends DefaultCellRenderer<StaffGradersMissingRenderer>
{
    @Override
    public void init()
    {
        // The guard keeps repeated init calls from adding a second badge and dialog.
        if (!isInitialized())
        {
            // badge with the missing grader count that opens the dedicated dialog
            WaBadge<?> button = (WaBadge<?>) new WaBadge().addStyle("cursor:pointer")
                                                          .setFontSize("--wa-font-size-m")
                                                          .addAttribute("[attr.id]", "'staffGraderButton_' + (params?.data?.staffId)")
                                                          // Color by compliance on the selected row data
                                                          .addAttribute("[variant]", "(params?.data?.missingGraders||0) > 0 ? 'danger' : 'success'")
                                                          .addAttribute("[attr.data-dialog]", "'open staff_required_dialog_' + (params?.data?.id || params?.data?.staffId)")
                                                          .add("{{ params?.data?.missingGraders || 0 }}");
            // The variant is danger when missingGraders is above zero and success otherwise. An
            // absent count is read as 0, so a row without the field shows 0 in success styling.
            add(button);

            WaDialog<?> uweDialog = new WaDialog("staff_required_dialog").setWidth("900px");
            // A row with id 7 gets staff_required_dialog_7; a row with no id but staffId 12 gets
            // staff_required_dialog_12, the same target the badge computes.
            uweDialog.addAttribute("[attr.id]", "'staff_required_dialog_' + (params?.data?.id || params?.data?.staffId)");

            // Title badge shows the staff member
            uweDialog.add(new WaBadge()
                                  .addAttribute("[variant]", "'neutral'")
                                  .add("Staff {{ params?.data?.fullName || ((params?.data?.firstName || '') + ' ' + (params?.data?.lastName || '')).trim() || ('#' + params?.data?.staffId) }}")
            );

            // Grid of station-level required grader details
            StaffMissingGradersStationsGrid detailsGrid = new StaffMissingGradersStationsGrid();
            // Feed data directly from current cell value: value.missingGraderInformation
            detailsGrid.addAttribute("[details]", "value?.missingGraderInformation || []");
            // Pass staffId context for per-row actions
            detailsGrid.addAttribute("[context]", "{ staffId: (params?.data?.id || params?.data?.staffId) }");
            // details falls back to an empty array when the cell value has no
            // missingGraderInformation, so the grid gets an empty row set rather than undefined.
            uweDialog.add(detailsGrid);

            add(uweDialog);

        }
        super.init();
    }
}
