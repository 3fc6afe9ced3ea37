/*
 * Renders weighed boxes through Angular's DecimalPipe in the en-US locale, with no fallback for
 * missing values.
 */
package za.co.seltavia.web.assist.pages.tables.stations.renderers;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportModule;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.plugins.aggrid.cellrenderers.DefaultCellRenderer;

/**
 * Cell renderer for Weighed Boxes that formats with 2 decimals.
 */
@NgComponent("stations-weighed-boxes-cell-renderer")
@NgImportReference(value = "DecimalPipe", reference = "@angular/common")
@NgImportModule("DecimalPipe")
public class WeighedBoxesCellRenderer extends DefaultCellRenderer<WeighedBoxesCellRenderer>
{
    public WeighedBoxesCellRenderer()
    {
        // '2.2-2' forces at least two integer digits and exactly two decimals, so 8 shows as
        // "08.00" and 1500.5 as "1,500.50".
        add("{{ params.value | number: '2.2-2' : 'en-US' }}");
    }
}
