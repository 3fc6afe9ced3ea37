/*
 * Shows an instruction's unit weight in a neutral badge, formatted by Angular's number pipe with
 * '2.2-2': at least two integer digits and exactly two decimals, so 5.1 reads 05.10 Kg. The badge
 * is added only on the first init.
 */
package za.co.seltavia.web.assist.pages.tables.instructions;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.plugins.aggrid.cellrenderers.DefaultCellRenderer;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.badge.WaBadge;
import com.jwebmp.webawesome.components.formatnumber.WaFormatNumber;

@NgComponent("pack-instruction-weight-cell-renderer")
public class InstructionWeightCellRenderer
		extends DefaultCellRenderer<InstructionWeightCellRenderer>
{
	@Override
	public void init()
	{
		if(!isInitialized())
		{
			add(new WaBadge().setFontSize("--wa-font-size-m").setVariant(Variant.Neutral)
			                 .add(new WaFormatNumber())
			                 .add("{{ value.unitWeight | number:'2.2-2' }} Kg"));
		}
		super.init();
	}
}
