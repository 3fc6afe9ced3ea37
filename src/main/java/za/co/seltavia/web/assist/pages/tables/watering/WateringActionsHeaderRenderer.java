/*
 * Builds an ag-Grid column header holding two outlined buttons that both open the watering editor
 * dialog through its data-dialog attribute. The buttons share state through the app provider's
 * selectedWatering. The add button clears it on click. The edit button stays disabled until a row
 * selection in the watering table sets it.
 */
package za.co.seltavia.web.assist.pages.tables.watering;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.plugins.aggrid.headers.DefaultHeaderComponent;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;

import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.theme.Icon;

@NgComponent("uwe-watering-header-renderer")
@NgComponentReference(AppProvider.class)
public class WateringActionsHeaderRenderer extends DefaultHeaderComponent<WateringActionsHeaderRenderer>
{

    @Override
    public void init()
    {
        // The guard keeps repeated init calls from adding a second button cluster, while
        // super.init still runs on every call.
        if (!isInitialized())
        {
            var buttons = new WaCluster<>();

            // Clearing app.selectedWatering on click means the add path never starts from a
            // previously selected row.
            WaButton<?> addBtn = new WaButton().setAppearance(Appearance.Outlined)
                                               .setVariant(Variant.Brand)
                                               .addAttribute("title", "Add watering")
                                               .addAttribute("(click)", "this.app.selectedWatering = undefined")
                                               .addAttribute("data-dialog", "open wateringEditorDialog")
                                               .add(new Icon().setName("plus").addAttribute("size", "medium"));
            buttons.add(addBtn);

            // The binding also checks that this.app exists, so the button stays disabled instead
            // of failing while the provider is unavailable.
            WaButton<?> editBtn = new WaButton().setAppearance(Appearance.Outlined)
                                                .setVariant(Variant.Brand)
                                                .addAttribute("title", "Edit selected watering")
                                                .addAttribute("[disabled]", "!this.app || !this.app.selectedWatering")
                                                .addAttribute("data-dialog", "open wateringEditorDialog")
                                                .add(new Icon().setName("pencil").addAttribute("size", "medium"));
            buttons.add(editBtn);

            this.add(buttons);
        }
        super.init();
    }
}
