/*
 * Builds an Angular component for the fourth server of the first packing shed: a coloured button
 * that opens a dialog for editing and controlling that server. The mandatory `server` input is
 * tied to `app.farm.packingSheds[0].servers[3]`, and the template reads it through `server()`
 * everywhere. The button colour reflects the enabled flag and port status. The dialog offers Start
 * and Stop buttons, an Enabled checkbox, port, station and timing inputs bound to the server, and
 * a Save button that raises `SaveServerEvent` and closes the dialog.
 */
package za.co.seltavia.web.assist.anavigation;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.components.NgInput;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.angular.components.NgLet;
import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;
import com.jwebmp.webawesome.components.checkbox.WaCheckbox;
import com.jwebmp.webawesome.components.dialog.WaDialog;
import com.jwebmp.webawesome.components.input.WaInput;

import za.co.seltavia.web.assist.events.SaveServerEvent;
import za.co.seltavia.web.assist.events.StartServerClickEvent;
import za.co.seltavia.web.assist.events.StopServerClickEvent;
import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.dto.ServerDTO;
import za.co.uweassist.web.theme.Icon;

/**
 * The tag, the `AppProvider` reference that gives the template `app`, and the `server` input,
 * which points at index 3 of the first shed's server list.
 */
@NgComponent("uwe-server4-manager")
@NgComponentReference(AppProvider.class)
@NgInput(value = "server",attributeReference = "app.farm.packingSheds[0].servers[3]",mandatory = true,type = ServerDTO.class)
public class Server4WebManager extends DivSimple<Server4WebManager> implements INgComponent<Server4WebManager>
{

	public Server4WebManager()
	{
		setName("server4");
		// Guards the whole component until `app.tasks` and the fourth server both exist. Both the
		// `NgLet` below and all `server()` reads depend on them being defined.
		addAttribute("*ngIf","app.tasks && app.farm && app.farm.packingSheds && app.farm.packingSheds[0] && app.farm.packingSheds[0].servers && app.farm.packingSheds[0].servers[3]");
		// Picks the `perSender` task entry for this server's COM port, using key 0 when the
		// connection is absent or the port is null. For example, port 7 selects `perSender[7]`.
		add(new NgLet("portSendingAggregrator","app.tasks.perSender[(server().connection && server().connection.comPort != null ? server().connection.comPort : 0)]"));
		// The variant logic is as follows. A disabled server gives `neutral`. Enabled with
		// Offline, InUse, GeneralException or Missing gives `danger`; Logging or Silent gives
		// `warning`; any other status gives `success`. A server with no connection compares
		// against `''` and so shows `success`.
		WaButton<?> editButton = new WaButton().setText("{{server().serverNumber}}")
		                                       .setAppearance(Appearance.Outlined)
		                                       .setPrefix(new Icon().setName("server"))
		                                       .addAttribute("[variant]",
		                                                     "server().enabled ? ((server().connection && server().connection.comPortStatus ? server().connection.comPortStatus : '') === 'Offline' ||(server().connection && server().connection.comPortStatus ? server().connection.comPortStatus : '') === 'InUse' || (server().connection && server().connection.comPortStatus ? server().connection.comPortStatus : '') === 'GeneralException' || (server().connection && server().connection.comPortStatus ? server().connection.comPortStatus : '') === 'Missing' ? 'danger' : (server().connection && server().connection.comPortStatus ? server().connection.comPortStatus : '') === 'Logging' || (server().connection && server().connection.comPortStatus ? server().connection.comPortStatus : '') === 'Silent' ? 'warning' : 'success') : 'neutral'")
		                                       .setID("server4Button");
		
		// The edit button is registered as this dialog's opener, and a click outside the dialog
		// dismisses it.
		WaDialog<?> server4Dialog = new WaDialog<>("server-4-dialog");
		server4Dialog.withOpener(editButton);
		server4Dialog.setLightDismiss(true);
		server4Dialog.setWidth("600px");
		// Falls back to `Device` in the title when the status is unavailable.
		server4Dialog.setLabel("Server Number: {{server().serverNumber}} / {{server().connection && server().connection.comPortStatus ? server().connection.comPortStatus : 'Device'}}");
		
		// The checkbox two-way binds `enabled`, which drives the button colour between `neutral`
		// and a status colour. Start and Stop raise their events only.
		server4Dialog.add(new WaCluster()
				                  .add(new WaButton("Start").setAppearance(Appearance.Outlined)
				                                            .setVariant(Variant.Success)
				                                            .addEvent(new StartServerClickEvent()).setPrefix(new Icon("play")))
				                  .add(new WaButton("Stop").setAppearance(Appearance.Outlined)
				                                           .setVariant(Variant.Danger)
				                                           .addEvent(new StopServerClickEvent()).setPrefix(new Icon("stop")))
				                  .add(new WaCheckbox("Enabled").bind("server().enabled")));
		
		// Only one COM Port input renders at a time. This bound one needs an existing connection,
		// since binding `connection.comPort` would otherwise fail.
		server4Dialog.add(new WaInput("COM Port","number").bind("server().connection.comPort").addAttribute("*ngIf","server().connection"));
		
		// A placeholder showing 0 when there is no connection. It has no binding, so edits here
		// are not kept.
		server4Dialog.add(new WaInput("COM Port","number").addAttribute("*ngIf","!server().connection").addAttribute("[value]","0"));
		
		server4Dialog.add(new WaCluster()
				                  .add(new WaInput("First Station","number").bind("server().firstStation"))
				                  .add(new WaInput("Last Station","number").bind("server().lastStation")));
		
		// Binds into `server().properties` with no guard, so `properties` must exist when the
		// dialog renders.
		server4Dialog.add(new WaCluster()
				                  .add(new WaInput("General Delay","number").addStyle("max-width","140px").bind("server().properties.generalMessageDelay"))
				                  .add(new WaInput("General Retry","number").addStyle("max-width","140px").bind("server().properties.generalMessageRetry"))
				                  .add(new WaInput("General Timeout","number").addStyle("max-width","140px").bind("server().properties.generalMessageTimeout")));
		
		server4Dialog.add(new WaCluster()
				                  .add(new WaInput("Get Statistics Delay","number").addStyle("max-width","140px").bind("server().properties.getStatisticsMessageDelay"))
				                  .add(new WaInput("Get Statistics Retry","number").addStyle("max-width","140px").bind("server().properties.getStatisticsMessageRetry"))
				                  .add(new WaInput("Get Statistics Timeout","number").addStyle("max-width","140px").bind("server().properties.getStatisticsMessageTimeout")));
		
		
		// The `data-dialog` close attribute shuts the dialog as `SaveServerEvent` is raised.
		server4Dialog.add(new WaButton("Save").setAppearance(Appearance.Outlined)
		                                      .addAttribute("data-dialog", "close")
		                                      .setVariant(Variant.Warning)
		                                      .addEvent(new SaveServerEvent()).setPrefix(new Icon("save")));
		
		add(server4Dialog);
		add(new DivSimple().add(editButton));
	}
	
	
}
