/*
 * Renders a last-log time cell as hours and minutes through Angular's DatePipe. A TypeScript
 * helper declared on the component returns the first value that is not null, undefined or an empty
 * string. It checks the cell value first, then the group node's aggregated weighed timestamp, then
 * both scanned spellings. After that it checks the same three fields on the row data. Any
 * exception inside the helper yields null.
 */
package za.co.seltavia.web.assist.pages.tables.stations.renderers;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportModule;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.plugins.aggrid.cellrenderers.DefaultCellRenderer;

/**
 * Cell renderer for Last Log Time column.
 * Displays the aggregated value from group rows, or falls back to the raw field on leaf rows.
 */
@NgComponent("stations-last-log-time-cell-renderer")
@NgImportReference(value = "DatePipe", reference = "@angular/common")
@NgImportModule("DatePipe")
@NgField("  // Helper to resolve the correct timestamp for display. Returns the first non-null/undefined value\n" +
        "  // from params.value, group aggregated fields, or row data fields for weighed/scanned contexts.\n" +
        "  resolveLastLog = (params: any): any => {\n" +
        "    try {\n" +
        "      const v1 = params?.value; if (v1 !== null && v1 !== undefined && v1 !== '') return v1;\n" +
        "      const ad = params?.node?.aggData;\n" +
        "      const v2 = ad?.timeOfLastWeighedTransaction; if (v2 !== null && v2 !== undefined && v2 !== '') return v2;\n" +
        "      // Support both historical and current scanned field names\n" +
        "      const v3 = ad?.timeOfLastScannedTransaction; if (v3 !== null && v3 !== undefined && v3 !== '') return v3;\n" +
        "      const v3b = ad?.timeOfLateScannedTransaction; if (v3b !== null && v3b !== undefined && v3b !== '') return v3b;\n" +
        "      const d = params?.data;\n" +
        "      const v4 = d?.timeOfLastWeighedTransaction; if (v4 !== null && v4 !== undefined && v4 !== '') return v4;\n" +
        "      const v5 = d?.timeOfLastScannedTransaction; if (v5 !== null && v5 !== undefined && v5 !== '') return v5;\n" +
        "      const v5b = d?.timeOfLateScannedTransaction; if (v5b !== null && v5b !== undefined && v5b !== '') return v5b;\n" +
        "    } catch {}\n" +
        "    return null;\n" +
        "  };\n" +
        "")
public class LastLogTimeCellRenderer extends DefaultCellRenderer<LastLogTimeCellRenderer>
{
    // Group and leaf rows share this one path. Example: a group row with no cell value whose
    // aggData holds both a weighed and a scanned time shows the weighed time. A row where every
    // field is empty gets null from the helper, and the DatePipe turns that into a blank cell.
    public LastLogTimeCellRenderer()
    {
        // Use the consolidated helper so group rows display the aggregated value,
        // while leaf rows fall back to the raw field.
        add("{{ resolveLastLog(params) | date: 'HH:mm' }}");
    }
}
