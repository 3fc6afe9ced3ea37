/*
 * Shows a row's status as a medium-sized badge, reading value.status rather than params.data as
 * the other session renderers do.
 */
package za.co.seltavia.web.assist.pages.tables.sessions;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.plugins.aggrid.cellrenderers.DefaultCellRenderer;
import com.jwebmp.webawesome.components.badge.WaBadge;

@NgComponent("packing-session-status-cell-renderer")
public class PackingSessionStatusCellRenderer extends DefaultCellRenderer<PackingSessionStatusCellRenderer> {
	@Override
	public void init() {
		if (!isInitialized()) {
			add(new WaBadge().setText("{{value.status}}")
				.setFontSize("--wa-font-size-m"));
		}
		super.init();
	}
}
