/*
 * Shows a material's size as an outlined badge whose variant switches to danger at 5000 or more.
 */
package za.co.seltavia.web.assist.pages.tables.materials;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.plugins.aggrid.cellrenderers.ValueCellRenderer;
import com.jwebmp.webawesome.components.badge.WaBadge;
import com.jwebmp.webawesome.components.button.Appearance;

@NgComponent("material-size-cell-renderer")
public class MaterialSizeCellRenderer
		extends ValueCellRenderer<MaterialSizeCellRenderer>
{
	@Override
	public void init()
	{
		if (!isInitialized())
		{
			// A missing value counts as 0 and stays neutral; 4999 shows neutral and 5000 shows
			// danger.
			WaBadge<?> badge = new WaBadge()
					.setAppearance(Appearance.Plain_Outlined)
					.addAttribute("[variant]", "(value || 0) >= 5000 ? 'danger' : 'neutral'")
					.add("{{ value }}");
			add(badge);
		}
		super.init();
	}
}
