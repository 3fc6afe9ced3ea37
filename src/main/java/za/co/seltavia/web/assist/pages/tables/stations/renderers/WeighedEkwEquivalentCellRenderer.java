/*
 * Renders the EKW equivalent through Angular's DecimalPipe in the en-US locale, with no fallback
 * for missing values.
 */
package za.co.seltavia.web.assist.pages.tables.stations.renderers;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportModule;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.plugins.aggrid.cellrenderers.DefaultCellRenderer;

/**
 * Cell renderer for EKW Equivalent that formats with 2 decimals.
 */
@NgComponent("stations-weighed-ekw-equivalent-cell-renderer")
@NgImportReference(value = "DecimalPipe", reference = "@angular/common")
@NgImportModule("DecimalPipe")
public class WeighedEkwEquivalentCellRenderer extends DefaultCellRenderer<WeighedEkwEquivalentCellRenderer>
{
    public WeighedEkwEquivalentCellRenderer()
    {
        // '2.2-2' forces at least two integer digits and exactly two decimals, so 0.5 shows as
        // "00.50" and 4321.129 as "4,321.13".
        add("{{ params.value | number: '2.2-2' : 'en-US' }}");
    }
}
