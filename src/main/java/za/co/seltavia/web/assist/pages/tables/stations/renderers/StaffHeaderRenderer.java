/*
 * Supplies a grid column header for staff: init adds a cluster holding only a medium users icon,
 * with no text label, then runs the inherited header init.
 */
package za.co.seltavia.web.assist.pages.tables.stations.renderers;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.plugins.aggrid.headers.DefaultHeaderComponent;
import com.jwebmp.webawesome.components.WaCluster;

import za.co.uweassist.web.theme.Icon;

@NgComponent("stations-staff-header-renderer")
public class StaffHeaderRenderer extends DefaultHeaderComponent<StaffHeaderRenderer>
{
    @Override
    public void init()
    {
        // The guard keeps a repeated init from adding a second icon cluster.
        if (!isInitialized())
        {
            WaCluster container = new WaCluster();
            container.add(new Icon().setName("users").addAttribute("size", "medium"));
            add(container);
        }
        super.init();
    }
}
