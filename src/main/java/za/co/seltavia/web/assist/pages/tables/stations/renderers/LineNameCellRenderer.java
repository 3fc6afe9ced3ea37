/*
 * Renders a line-name cell by interpolating the grid value as plain text, with no formatting or
 * fallback for missing values.
 */
package za.co.seltavia.web.assist.pages.tables.stations.renderers;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.plugins.aggrid.cellrenderers.DefaultCellRenderer;

@NgComponent("stations-line-name-cell-renderer")
public class LineNameCellRenderer extends DefaultCellRenderer<LineNameCellRenderer>
{
    public LineNameCellRenderer()
    {
        add("{{ params.value }}");
    }
}
