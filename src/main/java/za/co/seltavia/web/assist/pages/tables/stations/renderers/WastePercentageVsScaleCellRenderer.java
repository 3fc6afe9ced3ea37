/*
 * Renders an ag-Grid cell as a right-aligned span whose Angular template formats the cell value
 * through DecimalPipe with the en-US locale.
 */
package za.co.seltavia.web.assist.pages.tables.stations.renderers;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportModule;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.plugins.aggrid.cellrenderers.DefaultCellRenderer;

@NgComponent("stations-waste-percentage-vs-scale-cell-renderer")
@NgImportReference(value = "DecimalPipe", reference = "@angular/common")
@NgImportModule("DecimalPipe")
public class WastePercentageVsScaleCellRenderer extends DefaultCellRenderer<WastePercentageVsScaleCellRenderer>
{

    public WastePercentageVsScaleCellRenderer()
    {
        // Format numeric values with exactly 2 decimal places and include a thousands separator
        String html = "<span style=\"display:block; text-align:right;\">{{ (params.value === null || params.value === undefined || params.value === '' ? 0 : +params.value) | number: '2.2-2' : 'en-US' }}</span>";
        // Null, undefined or empty-string values show as zero, and other values are coerced with
        // unary plus, so the string "1234.5" shows as 1,234.50.
        super.add(html);
    }
}
