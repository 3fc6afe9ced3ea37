/*
 * Renders the total weighed count as a whole number, with spaces between thousand groups instead
 * of commas.
 */
package za.co.seltavia.web.assist.pages.tables.stations.renderers;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportModule;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.plugins.aggrid.cellrenderers.DefaultCellRenderer;

/**
 * Cell renderer for totalWeighedCount column with thousands separation
 */
@NgComponent("stations-total-weighed-count-cell-renderer")
@NgImportReference(value = "DecimalPipe", reference = "@angular/common")
@NgImportModule("DecimalPipe")
public class TotalWeighedCountCellRenderer extends DefaultCellRenderer<TotalWeighedCountCellRenderer>
{
    public TotalWeighedCountCellRenderer()
    {
        // '2.0-0' gives at least two integer digits and no decimals, and the en-US commas are then
        // swapped for spaces, so 1234567.8 becomes "1 234 568". The ?. steps leave the cell blank
        // when the pipe returns null.
        add("{{ (params.value | number: '2.0-0' : 'en-US')?.split(',')?.join(' ') }}");
    }
}
