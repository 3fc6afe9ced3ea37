/*
 * A pair of icon buttons with tooltips sits in the farms area. The first toggles app.asideVisible
 * on the client to show or hide the farms side panel. The second raises a rebuild event for the
 * application. Each tooltip finds its button through a matching element id.
 */
package za.co.seltavia.web.assist.components;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.core.base.html.interfaces.GlobalChildren;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;
import com.jwebmp.webawesome.components.tooltip.WaTooltip;

import za.co.seltavia.web.assist.RebuildAppClickEvent;
import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.theme.Icon;

@NgComponent("uwe-farms-management")
@NgComponentReference(value = AppProvider.class)
public class UweFarmsManagement
		extends DivSimple<UweFarmsManagement>
		implements INgComponent<UweFarmsManagement>
{

	public UweFarmsManagement()
	{

		// The fixed id farmsManagementOpenerButton is what the tooltip's for attribute points at,
		// so the two must stay equal.
		var button = (WaButton<?>) ((WaButton<?>) new WaButton()
				                           .setVariant(Variant.Warning)
				                           .setAppearance(Appearance.Outlined)
				                           .setID("farmsManagementOpenerButton"))
				                           .add((GlobalChildren) new Icon().setName("farm"));
		// Flips app.asideVisible in the template itself, so opening or closing the panel needs no
		// server event.
		button.addAttribute("(click)", "app.asideVisible = !app.asideVisible");
		add(button);

		// The tooltip attaches to the element whose id equals its for value. Renaming the button
		// id without changing this leaves the tooltip unattached.
		add(((WaTooltip<?>) new WaTooltip().addAttribute("for", "farmsManagementOpenerButton")).add("Open Farms Management"));

		// Rebuild app button: triggers an application rebuild via event
		var buttonRebuild = (WaButton<?>) ((WaButton<?>) new WaButton()
				                                         .setVariant(Variant.Danger)
				                                         .setAppearance(Appearance.Outlined)
				                                         .setID("rebuildAppButton"))
				                                         .add((GlobalChildren) new Icon().setName("recycle"));
		// The rebuild is triggered only through this event. The button has no client-side click
		// binding.
		buttonRebuild.addEvent(new RebuildAppClickEvent());
		add(buttonRebuild);
		add(((WaTooltip<?>) new WaTooltip().addAttribute("for", "rebuildAppButton"))
		                                                                           .add("Rebuild application"));
	
	}

}
