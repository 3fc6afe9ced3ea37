/*
 * Renders two small buttons in each row of the missing-graders stations grid. One fires
 * SetAndUploadSelectedStaffEvent and the other fires ResetStaffChecksumsEvent. Unlike the staff
 * row renderer, neither button has a title, id or disabled binding, so both stay clickable for
 * every row.
 */
package za.co.seltavia.web.assist.pages.tables.staff;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.plugins.aggrid.cellrenderers.DefaultCellRenderer;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;

import za.co.seltavia.web.assist.events.ResetStaffChecksumsEvent;
import za.co.seltavia.web.assist.events.SetAndUploadSelectedStaffEvent;
import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.theme.Icon;

@NgComponent("uwe-staff-missing-graders-actions-cell-renderer")
@NgComponentReference(AppProvider.class)
public class StaffMissingGradersActionsCellRenderer extends DefaultCellRenderer<StaffMissingGradersActionsCellRenderer>
{
    @Override
    public void init()
    {
        // The guard keeps repeated init calls from adding a second button cluster.
        if (!isInitialized())
        {
            WaCluster container = (WaCluster) new WaCluster().addClass(" wa-gap-sm");

            WaButton<?> setAndUpload = new WaButton().setAppearance(Appearance.Outlined).setVariant(Variant.Success)
                .add((Icon) new Icon("file-arrow-up").addAttribute("size", "small"));
            // The event is attached after the button is built.
            setAndUpload.addEvent(new SetAndUploadSelectedStaffEvent());

            WaButton<?> clearChecksums = new WaButton().setAppearance(Appearance.Outlined).setVariant(Variant.Danger)
                .add((Icon) new Icon("eraser").addAttribute("size", "small"));
            clearChecksums.addEvent(new ResetStaffChecksumsEvent());

            // The upload button is placed first, then the eraser-icon reset button.
            container.add(setAndUpload);
            container.add(clearChecksums);

            add(container);
        }
        super.init();
    }
}
