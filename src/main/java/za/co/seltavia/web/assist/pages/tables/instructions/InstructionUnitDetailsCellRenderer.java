/*
 * Renders an instruction's packing units as two neutral badges inside one span, units per box and
 * then units per pallet. Both read params.data rather than the cell value, so the text comes from
 * the whole row whatever field the column names. The isInitialized check adds them only once,
 * before the base init runs.
 */
package za.co.seltavia.web.assist.pages.tables.instructions;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.html.Span;
import com.jwebmp.plugins.aggrid.cellrenderers.DefaultCellRenderer;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.badge.WaBadge;

@NgComponent("pack-instruction-units-cell-renderer")
public class InstructionUnitDetailsCellRenderer extends DefaultCellRenderer<InstructionUnitDetailsCellRenderer>
{
	@Override
	public void init()
	{
		if(!isInitialized())
		{
			add(new Span()
					    .add(new WaBadge().setFontSize("--wa-font-size-m").setVariant(Variant.Neutral).addClass("me-1").add("{{ params.data.unitsPerBox }} / B"))
					    .add(new WaBadge().setVariant(Variant.Neutral).add("{{ params.data.unitsPerPallet }} / P")));
		}
		super.init();
	}
}
