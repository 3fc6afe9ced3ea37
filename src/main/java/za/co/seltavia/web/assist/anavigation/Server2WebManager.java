/*
 * Renders a status button and a settings dialog for the second server of the first packing shed in
 * the shared app state. The NgInput binds server() to app.farm.packingSheds[0].servers[1], so the
 * host *ngIf shows the component only once app.tasks exists and that shed lists at least two
 * servers. The button colour is derived from the enabled flag and the COM port status. The dialog
 * it opens offers Start, Stop and Save events and inputs bound two-way to fields of server(). The
 * layout matches Server1WebManager apart from the index and names.
 */
package za.co.seltavia.web.assist.anavigation;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.components.NgInput;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.angular.components.NgLet;
import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.core.base.html.interfaces.GlobalChildren;
import com.jwebmp.core.base.interfaces.IComponentHierarchyBase;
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

@SuppressWarnings("rawtypes")
@NgComponent(value = ("uwe-server2-manager"))
@NgComponentReference(value = AppProvider.class)
// Bind the NG input to the app() state: app.farm.packingSheds[0].servers[1]
@NgInput(value = "server", attributeReference = "app.farm.packingSheds[0].servers[1]", mandatory = true, type = ServerDTO.class)
public class Server2WebManager
        extends DivSimple<Server2WebManager>
        implements INgComponent<Server2WebManager> {

    @SuppressWarnings("unchecked")
    public Server2WebManager() {
        // The names server2, server2Button and server-2-dialog differ from the server1 names used
        // by Server1WebManager.
        setName("server2");

        // Each condition is checked only after the previous one is truthy, so a shed with a single
        // server renders nothing here rather than reading servers[1] as undefined; app.tasks is
        // required for the NgLet below.
        addAttribute("*ngIf", "app.tasks && app.farm && app.farm.packingSheds && app.farm.packingSheds[0] && app.farm.packingSheds[0].servers && app.farm.packingSheds[0].servers[1]");
        // Selects app.tasks.perSender by COM port: a comPort of 5 reads perSender[5], and a
        // missing connection or a null port reads perSender[0].
        add(new NgLet("portSendingAggregrator","app.tasks.perSender[(server().connection && server().connection.comPort != null ? server().connection.comPort : 0)]"));

        // Edit button (Web Awesome) to open dialog
        WaButton<?> editButton = (WaButton) (Object) ((WaButton) (Object) ((WaButton) (Object) new WaButton()
                .setText("{{server().serverNumber}}"))
                .setAppearance(Appearance.Outlined)
                .setPrefix((IComponentHierarchyBase) new Icon().setName("server"))
                .addAttribute("[variant]", "server().enabled ? ((server().connection && server().connection.comPortStatus ? server().connection.comPortStatus : '') === 'Offline' ||" +
                                           "(server().connection && server().connection.comPortStatus ? server().connection.comPortStatus : '') === 'InUse' || " +
                                           "(server().connection && server().connection.comPortStatus ? server().connection.comPortStatus : '') === 'GeneralException' || " +
                                           "(server().connection && server().connection.comPortStatus ? server().connection.comPortStatus : '') === 'Missing' ? 'danger' : " +
                                           "(server().connection && server().connection.comPortStatus ? server().connection.comPortStatus : '') === 'Logging' || " +
                                           "(server().connection && server().connection.comPortStatus ? server().connection.comPortStatus : '') === 'Silent' ? 'warning' : 'success') : 'neutral'"))

                .setID("server2Button");




        // The opener button built above chooses its variant from server(). It is neutral when
        // disabled. When enabled, it is danger for status Offline, InUse, GeneralException or
        // Missing, and warning for Logging or Silent. Otherwise it is success, which also covers
        // an absent connection or status, compared as an empty string. For example, enabled with
        // status Missing gives danger.
        WaDialog<?> server2Dialog = new WaDialog("server-2-dialog");
        server2Dialog.withOpener(editButton);
        server2Dialog.setLightDismiss(true);
        server2Dialog.setWidth("600px");
        // When the connection or its status is absent, the label shows Device in place of the
        // status.
        server2Dialog.setLabel("Server Number: {{server().serverNumber}} / {{server().connection && server().connection.comPortStatus ? server().connection.comPortStatus : 'Device'}}");


        // The Enabled checkbox writes server().enabled, which also decides whether the opener
        // button shows neutral or a status colour.
        server2Dialog.add(((WaCluster) (Object) ((WaCluster) (Object) new WaCluster()
                .add(((WaButton) (Object) new WaButton("Start")
                        .setAppearance(Appearance.Outlined)
                        .setVariant(Variant.Success)
                        .addEvent(new StartServerClickEvent()))
                        .setPrefix((IComponentHierarchyBase) new Icon("play"))))
                .add(((WaButton) (Object) new WaButton("Stop")
                        .setAppearance(Appearance.Outlined)
                        .setVariant(Variant.Danger)
                        .addEvent(new StopServerClickEvent()))
                        .setPrefix((IComponentHierarchyBase) new Icon("stop"))))
                .add(new WaCheckbox("Enabled").bind("server().enabled")));

        // Inputs and bindings based on ServerDTO shape
        // COM Port via nested connection
        server2Dialog.add((GlobalChildren) new WaInput("COM Port", "number").bind("server().connection.comPort").addAttribute("*ngIf", "server().connection"));
        // Shown only when server() has no connection, this second COM Port input displays 0, the
        // same fallback the NgLet uses. It carries no binding, so edits in it do not reach
        // server().
        server2Dialog.add((GlobalChildren) ((WaInput) (Object) new WaInput("COM Port", "number").addAttribute("*ngIf", "!server().connection")).addAttribute("[value]", "0"));

        // First and Last station
        server2Dialog.add(((WaCluster) (Object) new WaCluster()
                .add(new WaInput("First Station", "number").bind("server().firstStation")))
                .add(new WaInput("Last Station", "number").bind("server().lastStation")));

        // Message tuning params under properties
        server2Dialog.add(((WaCluster) (Object) ((WaCluster) (Object) new WaCluster()
                .add(((WaInput) (Object) new WaInput("General Delay", "number").addStyle("max-width","140px")).bind("server().properties.generalMessageDelay")))
                .add(((WaInput) (Object) new WaInput("General Retry", "number").addStyle("max-width","140px")).bind("server().properties.generalMessageRetry")))
                .add(((WaInput) (Object) new WaInput("General Timeout", "number").addStyle("max-width","140px")).bind("server().properties.generalMessageTimeout")));
        // Three inputs at a 140px maximum each take at most 420px per row, within the 600px dialog
        // width.
        server2Dialog.add(((WaCluster) (Object) ((WaCluster) (Object) new WaCluster()
                .add(((WaInput) (Object) new WaInput("Get Statistics Delay", "number").addStyle("max-width","140px")).bind("server().properties.getStatisticsMessageDelay")))
                .add(((WaInput) (Object) new WaInput("Get Statistics Retry", "number").addStyle("max-width","140px")).bind("server().properties.getStatisticsMessageRetry")))
                .add(((WaInput) (Object) new WaInput("Get Statistics Timeout", "number").addStyle("max-width","140px")).bind("server().properties.getStatisticsMessageTimeout")));

        // Save button, closes the dialog
        server2Dialog.add(((WaButton) (Object) ((WaButton) (Object) new WaButton("Save")
                .setAppearance(Appearance.Outlined)
                .addAttribute("data-dialog", "close"))
                .setVariant(Variant.Warning)
                .addEvent( new SaveServerEvent()))
                .setPrefix((IComponentHierarchyBase) new Icon("save")));

        // The Save button added above fires SaveServerEvent and closes the dialog through
        // data-dialog=close. The dialog is placed in the host ahead of the div holding its opener.
        add(server2Dialog);

        // Inline button that opens the dialog
        add(new DivSimple().add(editButton));
    }
}
