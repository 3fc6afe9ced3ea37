/*
 * Renders the Select cell of a packing-session row as one outlined eye-icon button that raises
 * SessionSelectEvent when clicked. The button is added only on the first init, and the base init
 * runs on every call.
 */
package za.co.seltavia.web.assist.pages.tables.sessions;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.html.interfaces.GlobalChildren;
import com.jwebmp.plugins.aggrid.cellrenderers.DefaultCellRenderer;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;

import za.co.seltavia.web.assist.events.SessionSelectEvent;
import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.theme.Icon;

/**
 * The NgField makes the browser window object reachable from this component's template.
 */
@NgComponent("packing-session-select-cell-renderer")
@NgComponentReference(AppProvider.class)
@NgField("protected readonly window = window;")
public class PackingSessionSelectCellRenderer extends DefaultCellRenderer<PackingSessionSelectCellRenderer> {
	@Override
	public void init() {
		// The guard keeps a repeated init from adding a second button.
		if (!isInitialized()) {
			// Activate Session
			WaButton<?> selectButton = new WaButton().setVariant(Variant.Success)
				.setAppearance(Appearance.Outlined)
				.addAttribute("title", "Activate this session")
				.add(new Icon().setName("eye"));
			// The button has no per-row id, so SessionSelectEvent is the only link between a click
			// and the row's session.
			selectButton.addEvent(new SessionSelectEvent());
			add(selectButton);
		}
		super.init();
	}
}
