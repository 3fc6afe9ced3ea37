/*
 * Renders the weighed EKW count through Angular's DecimalPipe in the en-US locale, with no
 * fallback for missing values.
 */
package za.co.seltavia.web.assist.pages.tables.stations.renderers;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportModule;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.plugins.aggrid.cellrenderers.DefaultCellRenderer;

/**
 * Cell renderer for the weighed EKW count that formats with 2 decimals.
 */
@NgComponent("stations-weighed-ekw-count-cell-renderer")
@NgImportReference(value = "DecimalPipe", reference = "@angular/common")
@NgImportModule("DecimalPipe")
public class WeighedEkwCountCellRenderer extends DefaultCellRenderer<WeighedEkwCountCellRenderer>
{
    public WeighedEkwCountCellRenderer()
    {
        // '2.2-2' forces at least two integer digits and exactly two decimals, so 7.25 shows as
        // "07.25" and 12345 as "12,345.00".
        add("{{ params.value | number: '2.2-2' : 'en-US' }}");
    }
}
