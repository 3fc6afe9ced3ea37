/*
 * Header for the barcodes column that shows only a medium scanner-keyboard icon in a cluster,
 * built once behind isInitialized before super.init() runs.
 */
package za.co.seltavia.web.assist.pages.tables.instructions;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.plugins.aggrid.headers.DefaultHeaderComponent;
import com.jwebmp.webawesome.components.WaCluster;

import za.co.uweassist.web.theme.Icon;

@NgComponent("pack-instruction-barcodes-header-renderer")
public class InstructionBarcodesHeaderRenderer
		extends DefaultHeaderComponent<InstructionBarcodesHeaderRenderer>
{

	@Override
	public void init()
	{
		// Repeat init calls skip this block, so the icon is not added twice.
		if (!isInitialized())
		{
			var container = new WaCluster();
			container.add(new Icon().setName("scanner-keyboard").addAttribute("size", "medium"));
			add(container);
		}
		super.init();
	}
}
