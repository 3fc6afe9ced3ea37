/*
 * Report variant of ScaleStationEkwGraph drawn as a bar chart with a 350px host height. On init it
 * sets classField to true, which through the HostBinding puts the col-8 class on the host.
 */
package za.co.seltavia.web.assist.pages.charts;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.functions.NgOnInit;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;

import java.util.List;

@NgComponent("scale-station-packout-ekw-graph-report")
@NgField("@HostBinding('class.col-8') classField: boolean = false;")
@NgOnInit("this.classField = true;")
public class ScaleStationEkwPackoutGraphReport extends ScaleStationEkwGraph {

    @Override
    public String getType() {
        return "bar";
    }

    @Override
    public List<String> styles() {
        var out = super.styles();
        out.add(":host {height: 350px;}");

        return out;
    }
}
