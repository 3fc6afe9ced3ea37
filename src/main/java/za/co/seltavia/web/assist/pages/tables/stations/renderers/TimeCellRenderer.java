package za.co.seltavia.web.assist.pages.tables.stations.renderers;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportModule;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.plugins.aggrid.cellrenderers.DefaultCellRenderer;

/**
 * Cell renderer that formats date/time values (HH:mm by default) using Angular's DatePipe,
 * showing '-' when there is no value.
 */
@NgComponent("stations-time-cell-renderer")
@NgField("public format:string = 'HH:mm';")
@NgImportReference(value = "DatePipe", reference = "@angular/common")
@NgImportModule("DatePipe")
public class TimeCellRenderer extends DefaultCellRenderer<TimeCellRenderer>
{
    public TimeCellRenderer()
    {
        // Any falsy value shows '-', including 0 and an empty string. Other values use the format
        // field, which defaults to HH:mm.
        add("{{ params.value ? (params.value | date: format) : '-' }}");
    }
}
