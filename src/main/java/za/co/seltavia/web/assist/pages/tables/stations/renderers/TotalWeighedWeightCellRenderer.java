/*
 * Renders the total weighed weight through Angular's DecimalPipe in the en-US locale, with no
 * fallback for missing values.
 */
package za.co.seltavia.web.assist.pages.tables.stations.renderers;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportModule;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.plugins.aggrid.cellrenderers.DefaultCellRenderer;

/**
 * Cell renderer for the total weighed weight that formats with 2 decimals.
 */
@NgComponent("stations-total-weighed-weight-cell-renderer")
@NgImportReference(value = "DecimalPipe", reference = "@angular/common")
@NgImportModule("DecimalPipe")
public class TotalWeighedWeightCellRenderer extends DefaultCellRenderer<TotalWeighedWeightCellRenderer>
{
    public TotalWeighedWeightCellRenderer()
    {
        // '2.2-2' keeps at least two integer digits and exactly two decimals, so 0.456 shows as
        // "00.46" and 10000 as "10,000.00".
        add("{{ params.value | number: '2.2-2' : 'en-US' }}");
    }
}
