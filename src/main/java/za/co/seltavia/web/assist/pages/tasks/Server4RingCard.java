/*
 * Renders a card for the fourth server of the first packing shed, with a progress ring showing
 * that server's task progress. The server record and its sender snapshot are Angular inputs
 * resolved against AppProvider's app state, with the snapshot selected by COM port. The
 * constructor wires the header text, the visibility guards and the ring's colour and percentage
 * bindings.
 */
package za.co.seltavia.web.assist.pages.tasks;

import com.guicedee.activitymaster.cerialmaster.client.SenderSnapshot;
import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.components.NgInput;
import com.jwebmp.core.base.angular.client.annotations.components.NgInputs;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.webawesome.components.card.WaCard;
import com.jwebmp.webawesome.components.progressring.WaProgressRing;

import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.dto.ServerDTO;

@NgComponent("uwe-server4-ring-card")
@NgComponentReference(value = AppProvider.class)
@NgInputs({
        // Both inputs refer to servers[3]; the tasks input indexes perSender by that server's
        // connection.comPort.
        @NgInput(value = "server", mandatory = true, type = ServerDTO.class, attributeReference = "app.farm.packingSheds[0].servers[3]"),
        @NgInput(value = "tasks", mandatory = true, type = SenderSnapshot.class, attributeReference = "app.tasks.perSender[app.farm.packingSheds[0].servers[3].connection.comPort]"),
})
public class Server4RingCard extends WaCard<Server4RingCard> implements INgComponent<Server4RingCard>
{
	public Server4RingCard()
	{
		// Guards on both inputs and on the aggregate comPorts list containing this server's port.
		addAttribute("*ngIf", "server() && tasks() && app.farm && app.farm.packingSheds && app.farm.packingSheds.length > 0 && app.farm.packingSheds[0].servers && app.farm.packingSheds[0].servers.length > 0 && app.tasks && app.tasks.aggregate && app.tasks.aggregate.comPorts && app.tasks.aggregate.comPorts.includes(server().connection.comPort)");
		withHeader("Server {{server().serverNumber}} - COM {{server().connection.comPort}}");

		addStyle("max-width: 300px;");

		// The length must exceed 3 before servers[3].enabled is read. With three servers, 3 > 3 is
		// false, so the card is hidden and no out-of-range element is accessed.
		addOverrideAttribute("*ngIf", "app.farm && app.farm.packingSheds && app.farm.packingSheds.length > 0 && app.tasks && app.farm.packingSheds[0]!.servers.length >3" +
				                              " && app.farm!.packingSheds[0]!.servers[3].enabled");

		WaProgressRing<?> progressRing = new WaProgressRing();
		progressRing.setID("server4Ring");
		progressRing.setLabel("0%");
		// Ternary order sets precedence: an errored snapshot shows danger even if it is also
		// waiting, and success applies only when neither flag is true.
		progressRing.addAttribute("[style.--indicator-color]" , "tasks().anyErrored ? 'var(--wa-color-danger-fill-loud)' : tasks().anyWaitingForResponse ? 'var(--wa-color-warning-fill-loud)' : 'var(--wa-color-success-fill-loud)'");
		// The ring value binds to percentComplete, and the "0%" label remains a fixed string.
		progressRing.addAttribute("[value]" , "tasks().percentComplete");

		add(progressRing);
	}
}
