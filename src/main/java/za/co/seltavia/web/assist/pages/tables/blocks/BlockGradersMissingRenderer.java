/*
 * Shows the row's missingGraders count in a badge whose variant is 'danger' when the count is
 * above zero and 'success' otherwise. For example, 3 gives a danger badge reading 3, while a
 * missing value reads 0 as success.
 */
package za.co.seltavia.web.assist.pages.tables.blocks;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.plugins.aggrid.cellrenderers.DefaultCellRenderer;
import com.jwebmp.webawesome.components.badge.WaBadge;

import za.co.seltavia.web.assist.providers.app.AppProvider;

@NgComponent("uwe-block-graders-missing-cell-renderer")
@NgComponentReference(AppProvider.class)
public class BlockGradersMissingRenderer
      extends DefaultCellRenderer<BlockGradersMissingRenderer>
{

	@Override
	public void init()
	{
		// The guard adds the badge once; the bound id uses the block number, so rows sharing a
		// block number get the same id.
		if (!isInitialized())
		{
			// Clicking the badge toggles the row's detail view
			WaBadge<?> badge = new WaBadge<>()
					.addStyle("cursor:pointer")
					.setFontSize("--wa-font-size-m")
					.addAttribute("[attr.id]", "'blockGraderButton_' + (params?.data?.blockNumber)")
					.addAttribute("[variant]", "(params?.data?.missingGraders||0) > 0 ? 'danger' : 'success'")
					.addAttribute("(click)", "params.node.setExpanded(!params.node.expanded)")
					.add("{{ params?.data?.missingGraders || 0 }}");

			add(badge);
		}
		super.init();
	}

}
