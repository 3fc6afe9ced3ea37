/*
 * A form takes the name of a new farm and of its first packing shed and fires a create-farm event.
 * Both names live in component fields bound two-way to required inputs. They are also copied onto
 * the button as attributes, so the current values travel with the click event.
 */
package za.co.seltavia.web.assist.components;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgFields;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.core.base.html.interfaces.GlobalChildren;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.WaStack;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;
import com.jwebmp.webawesome.components.input.WaInput;

import za.co.seltavia.web.assist.events.farms.CreateFarmClickEvent;
import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.theme.Icon;

/**
 * These fields hold the typed names. They start empty so the required check fails until the user
 * enters something.
 */
@NgFields(value = {
		                  @NgField("public farmName : string = '';"),
		                  @NgField("public packingShedName : string = '';")
})
@NgComponent("uwe-create-farm-panel")
@NgComponentReference(value = AppProvider.class)
public class UweCreateFarmPanel
		extends DivSimple<UweCreateFarmPanel>
		implements INgComponent<UweCreateFarmPanel>
{
	public UweCreateFarmPanel()
	{
		addClass("uwe-create-farm-panel");

		var root = new WaStack();
		// The cluster gets grid layout so the two inputs and the spanning button line up in
		// columns.
		var inputs = (WaCluster) new WaCluster().addClass("wa-grid");
		WaInput<?> farmNameInput = (WaInput<?>) new WaInput().setLabel("Farm Name")
				                                         .setPlaceholder("Enter new farm name")
				                                         .setRequired(true)
				                                         .bind("farmName");
		// The native length limits accept 2 to 254 characters. A one-letter name fails validation.
		farmNameInput.addAttribute("minlength", "2");
		farmNameInput.addAttribute("maxlength", "254");
		inputs.add(farmNameInput);

		WaInput<?> shedNameInput = (WaInput<?>) new WaInput().setLabel("Packing Shed Name")
				                                         .setPlaceholder("Enter new packing shed name")
				                                         .setRequired(true)
				                                         .bind("packingShedName");
		shedNameInput.addAttribute("minlength", "2");
		shedNameInput.addAttribute("maxlength", "254");
		inputs.add(shedNameInput);
		root.add(inputs);

		// wa-grid-span makes the button stretch across the grid columns. The farm icon is added
		// before the text.
		WaButton<?> createBtn = (WaButton<?>) ((WaButton<?>) ((WaButton<?>) new WaButton()
		                                                                           .addClass("wa-grid-span"))
		                                                                           .setVariant(Variant.Success)
		                                                                           .setAppearance(Appearance.Filled)
				                                      .add((GlobalChildren) new Icon().setName("farm")))
				                                      .setText("Create Farm");
		// Attribute bindings copy the live field values onto the button element, so the event
		// raised on click carries the names as typed at that moment.
		createBtn.addAttribute("[attr.farmName]", "farmName");
		createBtn.addAttribute("[attr.packingShedName]", "packingShedName");
		// The click event creates the farm from the attribute values set above.
		createBtn.addEvent(new CreateFarmClickEvent());
		root.add(new WaCluster().add(createBtn));

		add(root);
	}
}
