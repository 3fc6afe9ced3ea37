/*
 * Renders the total waste count through Angular's DecimalPipe in the en-US locale, with no
 * fallback for missing values.
 */
package za.co.seltavia.web.assist.pages.tables.stations.renderers;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportModule;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.plugins.aggrid.cellrenderers.DefaultCellRenderer;

/**
 * Cell renderer for the total waste count that formats with 2 decimals.
 */
@NgComponent("stations-total-waste-count-cell-renderer")
@NgImportReference(value = "DecimalPipe", reference = "@angular/common")
@NgImportModule("DecimalPipe")
public class TotalWasteCountCellRenderer extends DefaultCellRenderer<TotalWasteCountCellRenderer>
{
    public TotalWasteCountCellRenderer()
    {
        // '2.2-2' means at least two integer digits and exactly two decimals, so 5 shows as
        // "05.00" and 1234.567 as "1,234.57".
        add("{{ params.value | number: '2.2-2' : 'en-US' }}");
    }
}
