/*
 * Renders the total waste weight through Angular's DecimalPipe in the en-US locale, with no
 * fallback for missing values.
 */
package za.co.seltavia.web.assist.pages.tables.stations.renderers;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportModule;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.plugins.aggrid.cellrenderers.DefaultCellRenderer;

/**
 * Cell renderer for the total waste weight that formats with 2 decimals.
 */
@NgComponent("stations-total-waste-weight-cell-renderer")
@NgImportReference(value = "DecimalPipe", reference = "@angular/common")
@NgImportModule("DecimalPipe")
public class TotalWasteWeightCellRenderer extends DefaultCellRenderer<TotalWasteWeightCellRenderer>
{
    public TotalWasteWeightCellRenderer()
    {
        // '2.2-2' forces at least two integer digits and exactly two decimals, so 3.1 shows as
        // "03.10" and 2500 as "2,500.00".
        add("{{ params.value | number: '2.2-2' : 'en-US' }}");
    }
}
