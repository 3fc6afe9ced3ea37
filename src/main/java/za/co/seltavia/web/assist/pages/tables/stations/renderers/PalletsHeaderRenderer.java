/*
 * Supplies a grid column header for pallets: init adds a cluster holding a medium forklift icon
 * and the label " P", then runs the inherited header init.
 */
package za.co.seltavia.web.assist.pages.tables.stations.renderers;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.html.Span;
import com.jwebmp.plugins.aggrid.headers.DefaultHeaderComponent;
import com.jwebmp.webawesome.components.WaCluster;

import za.co.uweassist.web.theme.Icon;

@NgComponent("stations-pallets-header-renderer")
public class PalletsHeaderRenderer extends DefaultHeaderComponent<PalletsHeaderRenderer>
{
    @Override
    public void init()
    {
        // Skipping the build when already initialized keeps a second init call from adding a
        // duplicate icon cluster.
        if (!isInitialized())
        {
            WaCluster container = new WaCluster();
            container.add(new Icon().setName("forklift").addAttribute("size", "medium"))
                    .add(new Span(" P"));
            add(container);
        }
        super.init();
    }
}
