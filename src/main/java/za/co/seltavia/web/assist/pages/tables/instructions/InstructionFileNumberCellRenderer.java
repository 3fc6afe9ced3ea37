/*
 * Shows the raw cell value as text in a neutral badge with no formatting or fallback, so a null
 * value shows an empty badge. The badge is added once behind isInitialized.
 */
package za.co.seltavia.web.assist.pages.tables.instructions;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.plugins.aggrid.cellrenderers.DefaultCellRenderer;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.badge.WaBadge;

@NgComponent("pack-instruction-filenumber-cell-renderer")
public class InstructionFileNumberCellRenderer
		extends DefaultCellRenderer<InstructionFileNumberCellRenderer>
{
	@Override
	public void init()
	{
		if (!isInitialized())
		{
			add(new WaBadge().setVariant(Variant.Neutral).add("{{ value }}"));
		}
		super.init();
	}
}
