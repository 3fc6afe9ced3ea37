/*
 * Cell renderer for an instruction name: on first initialisation it adds one brand-coloured badge
 * whose text binds value.name, and the isInitialized check keeps repeated init calls from adding a
 * second badge before the base setup runs.
 */
package za.co.seltavia.web.assist.pages.tables.instructions;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.plugins.aggrid.cellrenderers.DefaultCellRenderer;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.badge.WaBadge;

@NgComponent("pack-instruction-name-cell-renderer")
public class InstructionNameCellRenderer
		extends DefaultCellRenderer<InstructionNameCellRenderer>
{
	@Override
	public void init()
	{
		if(!isInitialized())
		{
			add(new WaBadge().setFontSize("--wa-font-size-m").setVariant(Variant.Brand).add("{{ value.name }}"));
		}
		super.init();
	}
}
