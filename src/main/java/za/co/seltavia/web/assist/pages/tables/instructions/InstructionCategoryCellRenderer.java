/*
 * Shows the cell value's description in a brand-variant badge at the medium font size, built once
 * behind isInitialized. Because description is read off the value, a plain string value would show
 * an empty badge.
 */
package za.co.seltavia.web.assist.pages.tables.instructions;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.plugins.aggrid.cellrenderers.DefaultCellRenderer;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.badge.WaBadge;

@NgComponent("pack-instruction-category-cell-renderer")
public class InstructionCategoryCellRenderer
		extends DefaultCellRenderer<InstructionCategoryCellRenderer>
{

	@Override
	public void init()
	{
		if (!isInitialized())
		{
			add(new WaBadge().setFontSize("--wa-font-size-m").setVariant(Variant.Brand).add("{{ value.description }}"));
		}
		super.init();
	}
}
