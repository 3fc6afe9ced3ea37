/*
 * Renders weighed pallets through Angular's DecimalPipe in the en-US locale, with no fallback for
 * missing values.
 */
package za.co.seltavia.web.assist.pages.tables.stations.renderers;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportModule;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.plugins.aggrid.cellrenderers.DefaultCellRenderer;

/**
 * Cell renderer for Weighed Pallets that formats with 2 decimals.
 */
@NgComponent("stations-weighed-pallets-cell-renderer")
@NgImportReference(value = "DecimalPipe", reference = "@angular/common")
@NgImportModule("DecimalPipe")
public class WeighedPalletsCellRenderer extends DefaultCellRenderer<WeighedPalletsCellRenderer>
{
    public WeighedPalletsCellRenderer()
    {
        // '2.2-2' forces at least two integer digits and exactly two decimals, so 2 shows as
        // "02.00" and 1200.4 as "1,200.40".
        add("{{ params.value | number: '2.2-2'  : 'en-US'}}");
    }
}
