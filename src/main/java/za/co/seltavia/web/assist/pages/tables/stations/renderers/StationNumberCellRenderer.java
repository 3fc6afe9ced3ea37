/*
 * Renders the station number as a small plain button. Clicking it stores the row's data as
 * app.selectedStation, and the button carries a data-dialog attribute naming stationDetailsDialog.
 */
package za.co.seltavia.web.assist.pages.tables.stations.renderers;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportModule;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.components.NgIf;
import com.jwebmp.plugins.aggrid.cellrenderers.DefaultCellRenderer;
import com.jwebmp.webawesome.components.Size;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;

import za.co.seltavia.web.assist.providers.app.AppProvider;

@NgComponent("stations-station-number-cell-renderer")
@NgImportReference(value = "DecimalPipe", reference = "@angular/common")
@NgComponentReference(AppProvider.class)
@NgImportModule("DecimalPipe")
public class StationNumberCellRenderer extends DefaultCellRenderer<StationNumberCellRenderer>
{
    public StationNumberCellRenderer()
    {
        WaButton<?> btn = new WaButton<>();
        btn.setAppearance(Appearance.Plain);
        btn.setSize(Size.Small);
        // The click handler assigns the whole row object, not just the number, so the selected
        // station keeps all fields of that row.
        btn.addAttribute("(click)", "app.selectedStation = params?.data");
        btn.addAttribute("data-dialog", "open stationDetailsDialog");
        // '3.0' pads to at least three integer digits with no required decimals, so station 7
        // shows as "007".
        btn.setText("{{ params?.value | number: '3.0' : 'en-US' }}");
        // The NgIf on params.data renders nothing for rows that carry no data object, so the click
        // can never select an undefined station.
        add(new NgIf("params.data").add(btn));
    }
}
