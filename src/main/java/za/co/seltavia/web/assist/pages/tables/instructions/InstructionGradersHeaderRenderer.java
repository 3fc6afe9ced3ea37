/*
 * Header for the graders column that shows a medium weight-scale icon in a cluster instead of
 * text. The icon is added only on the first init, and super.init() runs every time.
 */
package za.co.seltavia.web.assist.pages.tables.instructions;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.plugins.aggrid.headers.DefaultHeaderComponent;
import com.jwebmp.webawesome.components.WaCluster;

import za.co.uweassist.web.theme.Icon;

@NgComponent("pack-instruction-graders-header-renderer")
public class InstructionGradersHeaderRenderer
		extends DefaultHeaderComponent<InstructionGradersHeaderRenderer> {

	@Override
	public void init()
	{
		if (!isInitialized()) {
			var container = new WaCluster();
			container.add(new Icon().setName("weight-scale").addAttribute("size", "medium"));
			add(container);
		}
		super.init();
	}
}
