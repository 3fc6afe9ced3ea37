/*
 * Builds an Angular component for the third server of the first packing shed: a coloured button
 * that opens a dialog for editing and controlling that server. The mandatory `server` input is
 * tied to `app.farm.packingSheds[0].servers[2]`, so every template expression reads that object
 * through `server()`. The button's colour follows the server's enabled flag and port status. The
 * dialog holds Start and Stop buttons, an Enabled checkbox, port, station and message-timing
 * inputs bound to the server, and a Save button that raises `SaveServerEvent` and closes the
 * dialog.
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
 * The component tag, the `AppProvider` reference that supplies `app` to the template, and the
 * `server` input. The input points at index 2 of the first shed's servers.
 */
@NgComponent("uwe-server3-manager")
@NgComponentReference(AppProvider.class)
@NgInput(value = "server",attributeReference = "app.farm.packingSheds[0].servers[2]",mandatory = true,type = ServerDTO.class)
public class Server3WebManager extends DivSimple<Server3WebManager> implements INgComponent<Server3WebManager>
{

	public Server3WebManager()
	{
		setName("server3");
		// Each link of the path is checked in turn, so nothing renders until the data has loaded.
		// `app.tasks` is included because the `NgLet` below reads `app.tasks.perSender`; without
		// the guard, that lookup and every `server()` binding would dereference undefined.
		addAttribute("*ngIf","app.tasks && app.farm && app.farm.packingSheds && app.farm.packingSheds[0] && app.farm.packingSheds[0].servers && app.farm.packingSheds[0].servers[2]");
		// Exposes the `perSender` task entry keyed by this server's COM port. The key falls back
		// to 0 when there is no connection or the port is null: port 5 looks up `perSender[5]`,
		// and a missing connection looks up `perSender[0]`.
		add(new NgLet("portSendingAggregrator","app.tasks.perSender[(server().connection && server().connection.comPort != null ? server().connection.comPort : 0)]"));
		// The variant is worked out as follows. A disabled server is `neutral`. An enabled one is
		// `danger` for Offline, InUse, GeneralException or Missing, `warning` for Logging or
		// Silent, and `success` otherwise. Each status read repeats the connection guard, so a
		// server with no connection compares `''` and ends up `success`.
		WaButton<?> editButton = new WaButton().setText("{{server().serverNumber}}")
		                                       .setAppearance(Appearance.Outlined)
		                                       .setPrefix(new Icon().setName("server"))
		                                       .addAttribute("[variant]",
		                                                     "server().enabled ? ((server().connection && server().connection.comPortStatus ? server().connection.comPortStatus : '') === 'Offline' ||(server().connection && server().connection.comPortStatus ? server().connection.comPortStatus : '') === 'InUse' || (server().connection && server().connection.comPortStatus ? server().connection.comPortStatus : '') === 'GeneralException' || (server().connection && server().connection.comPortStatus ? server().connection.comPortStatus : '') === 'Missing' ? 'danger' : (server().connection && server().connection.comPortStatus ? server().connection.comPortStatus : '') === 'Logging' || (server().connection && server().connection.comPortStatus ? server().connection.comPortStatus : '') === 'Silent' ? 'warning' : 'success') : 'neutral'")
		                                       .setID("server3Button");
		
		// `withOpener` makes the edit button open this dialog. Light dismiss lets a click outside
		// the dialog close it.
		WaDialog<?> server3Dialog = new WaDialog<>("server-3-dialog");
		server3Dialog.withOpener(editButton);
		server3Dialog.setLightDismiss(true);
		server3Dialog.setWidth("600px");
		// The title falls back to `Device` when there is no connection or no status, so it never
		// shows an undefined value.
		server3Dialog.setLabel("Server Number: {{server().serverNumber}} / {{server().connection && server().connection.comPortStatus ? server().connection.comPortStatus : 'Device'}}");
		
		// Start and Stop only raise their events. The checkbox two-way binds `enabled`, so
		// toggling it immediately switches the button between `neutral` and a status colour.
		server3Dialog.add(new WaCluster()
				                  .add(new WaButton("Start").setAppearance(Appearance.Outlined)
				                                            .setVariant(Variant.Success)
				                                            .addEvent(new StartServerClickEvent()).setPrefix(new Icon("play")))
				                  .add(new WaButton("Stop").setAppearance(Appearance.Outlined)
				                                           .setVariant(Variant.Danger)
				                                           .addEvent(new StopServerClickEvent()).setPrefix(new Icon("stop")))
				                  .add(new WaCheckbox("Enabled").bind("server().enabled")));
		
		// The two COM Port inputs exclude each other through opposite `*ngIf` conditions. The
		// bound one appears only when a connection exists, because binding `connection.comPort`
		// would fail without one.
		server3Dialog.add(new WaInput("COM Port","number").bind("server().connection.comPort").addAttribute("*ngIf","server().connection"));
		
		// Shown when there is no connection: it displays 0 and has no binding, so anything typed
		// here is not written back to the server.
		server3Dialog.add(new WaInput("COM Port","number").addAttribute("*ngIf","!server().connection").addAttribute("[value]","0"));
		
		// The station range is bound directly to the server. No check here ties the first station
		// to the last.
		server3Dialog.add(new WaCluster()
				                  .add(new WaInput("First Station","number").bind("server().firstStation"))
				                  .add(new WaInput("Last Station","number").bind("server().lastStation")));
		
		// These bind into `server().properties` without a guard, so they expect `properties` to be
		// present whenever the dialog renders.
		server3Dialog.add(new WaCluster()
				                  .add(new WaInput("General Delay","number").addStyle("max-width","140px").bind("server().properties.generalMessageDelay"))
				                  .add(new WaInput("General Retry","number").addStyle("max-width","140px").bind("server().properties.generalMessageRetry"))
				                  .add(new WaInput("General Timeout","number").addStyle("max-width","140px").bind("server().properties.generalMessageTimeout")));
		
		server3Dialog.add(new WaCluster()
				                  .add(new WaInput("Get Statistics Delay","number").addStyle("max-width","140px").bind("server().properties.getStatisticsMessageDelay"))
				                  .add(new WaInput("Get Statistics Retry","number").addStyle("max-width","140px").bind("server().properties.getStatisticsMessageRetry"))
				                  .add(new WaInput("Get Statistics Timeout","number").addStyle("max-width","140px").bind("server().properties.getStatisticsMessageTimeout")));
		
		
		// `data-dialog="close"` shuts the dialog on click, alongside raising `SaveServerEvent`.
		server3Dialog.add(new WaButton("Save").setAppearance(Appearance.Outlined)
		                                      .addAttribute("data-dialog", "close")
		                                      .setVariant(Variant.Warning)
		                                      .addEvent(new SaveServerEvent()).setPrefix(new Icon("save")));
		
		// The dialog is added ahead of the wrapper div that holds its opener button.
		add(server3Dialog);
		add(new DivSimple().add(editButton));
	}
	
	
}
