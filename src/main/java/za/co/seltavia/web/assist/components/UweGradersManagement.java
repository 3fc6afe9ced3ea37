/*
 * Builds a JWebMP-rendered Angular form component whose only visible control is an icon button
 * that opens a 1200px Web Awesome dialog of grader commands. The constructor assembles everything
 * in one pass. The dialog holds a task-progress header, a warning row with Stop and Start Sweep
 * buttons, a row of four server managers, and a grader tree beside a four-tab group. Each action
 * button hands its work to an event object through addEvent, and most also open the shared
 * progress dialog through a data-dialog attribute. The Configure tab's number inputs bind to
 * component fields declared in the NgFields annotation, so those fields are the state the inputs
 * edit.
 */
package za.co.seltavia.web.assist.components;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportModule;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgFields;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.core.base.html.Form;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.WaStack;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;
import com.jwebmp.webawesome.components.callout.WaCallout;
import com.jwebmp.webawesome.components.card.WaCard;
import com.jwebmp.webawesome.components.details.WaDetails;
import com.jwebmp.webawesome.components.dialog.WaDialog;
import com.jwebmp.webawesome.components.input.WaInput;
import com.jwebmp.webawesome.components.tabgroup.WaTab;
import com.jwebmp.webawesome.components.tabgroup.WaTabGroup;
import com.jwebmp.webawesome.components.tabgroup.WaTabPanel;
import com.jwebmp.webawesome.components.tooltip.WaTooltip;

import za.co.seltavia.web.assist.anavigation.Server1WebManager;
import za.co.seltavia.web.assist.anavigation.Server2WebManager;
import za.co.seltavia.web.assist.anavigation.Server3WebManager;
import za.co.seltavia.web.assist.anavigation.Server4WebManager;
import za.co.seltavia.web.assist.anavigation.WebTasksHeader;
import za.co.seltavia.web.assist.events.CancelTasksEvent;
import za.co.seltavia.web.assist.events.LogOutAllEvent;
import za.co.seltavia.web.assist.events.StartSweepTasksEvent;
import za.co.seltavia.web.assist.events.graders.DisableGraderEvent;
import za.co.seltavia.web.assist.events.graders.EnableGraderEvent;
import za.co.seltavia.web.assist.events.graders.StartClearSessionEvent;
import za.co.seltavia.web.assist.events.graders.StartDisableClockInEvent;
import za.co.seltavia.web.assist.events.graders.StartEnableClockInEvent;
import za.co.seltavia.web.assist.events.graders.StartGraderDisplayEvent;
import za.co.seltavia.web.assist.events.graders.StartGraderFilterEvent;
import za.co.seltavia.web.assist.events.graders.StartGraderWasteTareEvent;
import za.co.seltavia.web.assist.events.graders.StartGraderWeightsEvent;
import za.co.seltavia.web.assist.events.graders.StartOnlineChecksEvent;
import za.co.seltavia.web.assist.events.graders.StartResetAllChecksumsEvent;
import za.co.seltavia.web.assist.events.graders.StartRestartGradersEvent;
import za.co.seltavia.web.assist.events.graders.StartSimulationEvent;
import za.co.seltavia.web.assist.events.graders.StartUID15MinuteSimulationEvent;
import za.co.seltavia.web.assist.events.graders.StartUID5MinuteSimulationEvent;
import za.co.seltavia.web.assist.events.graders.StopSimulationEvent;
import za.co.seltavia.web.assist.events.graders.StopUIDSimulationEvent;
import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.theme.Icon;

@NgComponent("uwe-graders-management")
@NgComponentReference(value = AppProvider.class)
@NgFields(value = {@NgField("standardWeights: {\n" +
        "        weight1: 0,\n" +
        "        weight2: 0,\n" +
        "        weight3: 0,\n" +
        "        weight4: 0,\n" +
        "        weight5: 0,\n" +
        "        weight6: 0,\n" +
        "        weight7: 0\n" +
        "    } = {\n" +
        "        weight1: 0,\n" +
        "        weight2: 0,\n" +
        "        weight3: 0,\n" +
        "        weight4: 0,\n" +
        "        weight5: 0,\n" +
        "        weight6: 0,\n" +
        "        weight7: 0\n" +
        "    }")
        , @NgField("style? : number;")
        , @NgField("display? : number;")
        , @NgField("filter? : number;")
        , @NgField("waste? : number;")
})
@NgImportReference(value = "DatePipe", reference = "@angular/common")
@NgImportModule("DatePipe")
public class UweGradersManagement
        extends Form<UweGradersManagement>
        implements INgComponent<UweGradersManagement>
{
    /**
     * Creates and configures this Class
     */
    public UweGradersManagement()
    {
        // The opener's ID, gradersManagementOpenerButton, is the anchor the tooltip below looks up
        // through its for attribute. Renaming one without the other detaches the tooltip. The
        // Brand variant, Outlined appearance and weight-scale icon give the component its only
        // visible footprint while the dialog is closed.
        WaButton graderMgmtDialogOpenerButton = new WaButton()
                .setVariant(Variant.Brand)
                .setAppearance(Appearance.Outlined)
                .setName("graders-management-opener")
                .setID("gradersManagementOpenerButton")
                .add(new Icon().setName("weight-scale"));
        // The button is added to the form itself rather than to the dialog, so it stays on the
        // page whether or not the dialog is open.
        add(graderMgmtDialogOpenerButton);

        // A Web Awesome tooltip finds its target by the element id in for. This string must
        // therefore match the ID set on the opener above exactly.
        add(new WaTooltip().addAttribute("for", "gradersManagementOpenerButton")
                .add("Open Graders Management"));

        // In Angular, #gradersManagementForm="ngForm" on a form exports the NgForm directive as
        // the template variable gradersManagementForm. Template code can then refer to the form's
        // state under that name.
        addAttribute("#gradersManagementForm", "ngForm");

        // The string passed to the constructor names the dialog. Every child added to it from here
        // to the end of the constructor, including the content added last, renders inside this one
        // dialog.
        WaDialog gradersManagementDialog = new WaDialog("gradersManagementDialog");
        // 1200px leaves room for the grader tree and the 900px-capped tab content to sit side by
        // side in the content cluster added at the end.
        gradersManagementDialog.setWidth("1200px");
        // With light dismiss on, a click on the backdrop outside the dialog closes it, so nothing
        // here has to supply a close button.
        gradersManagementDialog.setLightDismiss(true);

        // Slot label places this WebTasksHeader in the dialog's header area. The cluster added
        // right after it chooses its buttons from the task aggregate. At percentCompleteOverall 50
        // only Stop renders. At 100 only Start Sweep renders, unless anyWaitingForResponse is also
        // true, in which case both do. At 0 with nothing waiting, neither renders and only the
        // callout shows.
        gradersManagementDialog.add(new DivSimple().addAttribute("slot", "label")
                .add(new WebTasksHeader("gradersManagementWebTasksHeaderDialog")));

        // Stop is only offered while tasks are running, Start Sweep only once they are complete
        gradersManagementDialog.add(new WaCluster()
                .add(new WaCallout()
                        .setVariant(Variant.Warning)
                        .setRenderTextBeforeChildren(true)
                        .setText("Please stop system processing before performing these actions."))
                .add(new WaButton("Stop", Variant.Warning)
                        .setAppearance(Appearance.Outlined)
                        .addEvent(new CancelTasksEvent())
                        .addAttribute("*ngIf", "app.tasks?.aggregate?.anyWaitingForResponse || (app.tasks?.aggregate?.percentCompleteOverall! > 0" +
                                " && app.tasks?.aggregate?.percentCompleteOverall! < 100)"))
                .add(new WaButton("Start Sweep", Variant.Brand)
                        .setAppearance(Appearance.Outlined)
                        .setID("startSweepTasksButton")
                        .addEvent(new StartSweepTasksEvent())
                        .addAttribute("*ngIf", "app.tasks?.aggregate?.percentCompleteOverall === 100"))
                .add(new WaTooltip().addAttribute("for", "startSweepTasksButton")
                        .add("Restarts the fetch data sweep for the stations"))
        );

        // The tab group is filled by four addTab calls after all panel contents are built. It is
        // only placed into the dialog at the very end, inside the content cluster.
        WaTabGroup tabGroup = new WaTabGroup();

        // The Default panel holds five cards in one cluster. Enable and Disable only fire their
        // events. Online Check, Restart and Log Out All also carry data-dialog="open
        // progressDialog_headerMainWebTasksHeaderDialog", so one click both fires the event and
        // opens that progress dialog. Log Out All is the only button in the panel using the Danger
        // variant.
        DivSimple<?> tabGradersCommands = new DivSimple();
        // The stack's cap is written as a single CSS string, while the cluster's cap uses the name
        // and value form. Both resolve to a max-width of 900px, which keeps the tab content
        // narrower than the 1200px dialog.
        tabGradersCommands.add(new WaStack()
                .addStyle("max-width:900px")
                .add(new WaCluster()
                        .addStyle("max-width", "900px")
                        .add(new WaCard().addStyle("max-width", "180px")
                                .setAppearance(Appearance.Outlined)
                                .withHeader(new DivSimple().add("Enable"))
                                .add(new WaButton("Enable")
                                        .setAppearance(Appearance.Filled_Outlined)
                                        .addEvent(new EnableGraderEvent())))
                        .add(new WaCard().addStyle("max-width", "180px")
                                .setAppearance(Appearance.Outlined)
                                .withHeader(new DivSimple().add("Disable"))
                                .add(new WaButton("Disable")
                                        .setAppearance(Appearance.Filled_Outlined)
                                        .addEvent(new DisableGraderEvent())))
                        .add(new WaCard().addStyle("max-width", "180px")
                                .setAppearance(Appearance.Outlined)
                                .withHeader(new DivSimple().add("Online Check"))
                                .add(new WaButton("Check")
                                        .setAppearance(Appearance.Filled_Outlined)
                                        .addAttribute("data-dialog", "open " + "progressDialog_headerMainWebTasksHeaderDialog")
                                        .addEvent(new StartOnlineChecksEvent())))
                        .add(new WaCard().addStyle("max-width", "150px")
                                .setAppearance(Appearance.Outlined)
                                .withHeader(new DivSimple().add("Restart"))
                                .add(new WaButton("Restart")
                                        .setAppearance(Appearance.Filled_Outlined)
                                        .addAttribute("data-dialog", "open " + "progressDialog_headerMainWebTasksHeaderDialog")
                                        .addEvent(new StartRestartGradersEvent())))
                        .add(new WaCard().addStyle("max-width","250px")
                                .setAppearance(Appearance.Outlined)
                                .withHeader(new DivSimple().add("Clock In"))
                                .add(new WaButton("Log Out All")
                                        .setAppearance(Appearance.Filled_Outlined)
                                        .addAttribute("data-dialog","open " + "progressDialog_headerMainWebTasksHeaderDialog")
                                        .setVariant(Variant.Danger)
                                        .addEvent(new LogOutAllEvent())))
                )
        );

        // The Configure panel is a stack of two clusters: the Standard Weights card first, then a
        // row of Display, Filter and Waste cards beneath it.
        DivSimple<?> tabConfiguration = new DivSimple();
        // The seven weight inputs sit inside a WaDetails with summary Weights, so they can be
        // collapsed. Input weightN binds to standardWeights.weightN, for example Weight 3 to
        // standardWeights.weight3, which matches the members declared in NgFields. Set Weights
        // fires StartGraderWeightsEvent and opens the progress dialog. The scalar inputs bind to
        // display, filter and waste, while their name attributes are display, Filter and Waste,
        // written exactly as shown.
        tabConfiguration.add(new WaStack()
                .addStyle("max-width:900px")
                .add(new WaCluster()
                        .add(new WaCard()
                                .setAppearance(Appearance.Outlined)
                                .withHeader(new DivSimple().add("Standard Weights"))
                                .add(new WaDetails()
                                        .setSummary("Weights")
                                        .add(new WaCluster()
                                                .addClass("wa-cluster")
                                                .addClass("wa-split")
                                                .add(new WaInput("Weight 1", "number")
                                                        .setName("weight1")
                                                        .bind("standardWeights.weight1"))
                                                .add(new WaInput("Weight 2", "number")
                                                        .setName("weight2")
                                                        .bind("standardWeights.weight2"))
                                                .add(new WaInput("Weight 3", "number")
                                                        .setName("weight3")
                                                        .bind("standardWeights.weight3"))
                                                .add(new WaInput("Weight 4", "number")
                                                        .setName("weight4")
                                                        .bind("standardWeights.weight4"))
                                                .add(new WaInput("Weight 5", "number")
                                                        .setName("weight5")
                                                        .bind("standardWeights.weight5"))
                                                .add(new WaInput("Weight 6", "number")
                                                        .setName("weight6")
                                                        .bind("standardWeights.weight6"))
                                                .add(new WaInput("Weight 7", "number")
                                                        .setName("weight7")
                                                        .bind("standardWeights.weight7"))
                                        )
                                        .add(new WaButton("Set Weights")
                                                .setAppearance(Appearance.Filled_Outlined)
                                                .addAttribute("data-dialog", "open " + "progressDialog_headerMainWebTasksHeaderDialog")
                                                .addEvent(new StartGraderWeightsEvent()))
                                )
                        ))
                        .add(new WaCluster()
                                .add(new WaCard().addStyle("max-width", "180px")
                                        .setAppearance(Appearance.Outlined)
                                        .withHeader(new DivSimple().add("Display"))
                                        .add(new WaInput().setName("display").setType("number").bind("display"))
                                        .add(new WaButton("Set Display")
                                                .setAppearance(Appearance.Filled_Outlined)
                                                .addAttribute("data-dialog", "open " + "progressDialog_headerMainWebTasksHeaderDialog")
                                                .addEvent(new StartGraderDisplayEvent())))
                                .add(new WaCard().addStyle("max-width", "150px")
                                        .setAppearance(Appearance.Outlined)
                                        .withHeader(new DivSimple().add("Filter"))
                                        .add(new WaInput().setName("Filter").setType("number").bind("filter"))
                                        .add(new WaButton("Set Filter")
                                                .setAppearance(Appearance.Filled_Outlined)
                                                .addAttribute("data-dialog", "open " + "progressDialog_headerMainWebTasksHeaderDialog")
                                                .addEvent(new StartGraderFilterEvent())))
                                .add(new WaCard().addStyle("max-width", "250px")
                                        .setAppearance(Appearance.Outlined)
                                        .withHeader(new DivSimple().add("Waste"))
                                        .add(new WaInput().setName("Waste").bind("waste").setType("number"))
                                        .add(new WaButton("Set Waste Tare")
                                                .setAppearance(Appearance.Filled_Outlined)
                                                .addAttribute("data-dialog", "open " + "progressDialog_headerMainWebTasksHeaderDialog")
                                                .addEvent(new StartGraderWasteTareEvent())))
                        ));

        // Simulation commands are grouped by the kind of simulation rather than by grader. Every
        // button in this panel opens the progress dialog as it fires its event.
        DivSimple<?> tabSimulation = new DivSimple();
        // Start and Stop for the general simulation get a 200px card each. The UID simulation
        // shares one 600px card, wide enough for its three buttons: 5 minute start, 15 minute
        // start and stop. Each of those buttons fires its own event class.
        tabSimulation.add(new WaCluster()
                .add(new WaCard().addStyle("max-width", "200px")
                        .setAppearance(Appearance.Outlined)
                        .withHeader(new DivSimple().add("Start Simulation"))
                        .add(new WaButton("Start")
                                .setAppearance(Appearance.Filled_Outlined)
                                .addAttribute("data-dialog", "open " + "progressDialog_headerMainWebTasksHeaderDialog")
                                .addEvent(new StartSimulationEvent())))
                .add(new WaCard().addStyle("max-width", "200px")
                        .setAppearance(Appearance.Outlined)
                        .withHeader(new DivSimple().add("Stop Simulation"))
                        .add(new WaButton("Stop")
                                .setAppearance(Appearance.Filled_Outlined)
                                .addAttribute("data-dialog", "open " + "progressDialog_headerMainWebTasksHeaderDialog")
                                .addEvent(new StopSimulationEvent())))
                .add(new WaCard().addStyle("max-width", "600px")
                        .setAppearance(Appearance.Outlined)
                        .withHeader(new DivSimple().add("Start UID Sim"))
                        .add(new WaButton("Start 5 Minute")
                                .setAppearance(Appearance.Filled_Outlined)
                                .addAttribute("data-dialog", "open " + "progressDialog_headerMainWebTasksHeaderDialog")
                                .addEvent(new StartUID5MinuteSimulationEvent()))
                        .add(new WaButton("Start 15 Minute")
                                .setAppearance(Appearance.Filled_Outlined)
                                .addAttribute("data-dialog", "open " + "progressDialog_headerMainWebTasksHeaderDialog")
                                .addEvent(new StartUID15MinuteSimulationEvent()))
                        .add(new WaButton("Stop")
                                .setAppearance(Appearance.Filled_Outlined)
                                .addAttribute("data-dialog", "open " + "progressDialog_headerMainWebTasksHeaderDialog")
                                .addEvent(new StopUIDSimulationEvent())))
        );

        // Although the variable is named divGraders, this div is the content of the gradersTab
        // panel registered below.
        DivSimple<?> divGraders = new DivSimple();
        // This cluster holds four cards: Reset Checksums, Clear Session, Clock In with Enable and
        // Disable, and Staff. Unlike the other buttons here, Reset carries no data-dialog
        // attribute, so clicking it fires StartResetAllChecksumsEvent without opening the progress
        // dialog.
        divGraders.add(new WaCluster()
                .add(new WaCard().addStyle("max-width", "200px")
                        .setAppearance(Appearance.Outlined)
                        .withHeader(new DivSimple().add("Reset Checksums"))
                        .add(new WaButton("Reset")
                                .setAppearance(Appearance.Filled_Outlined)
                                .addEvent(new StartResetAllChecksumsEvent())))
                .add(new WaCard().addStyle("max-width", "200px")
                        .setAppearance(Appearance.Outlined)
                        .withHeader(new DivSimple().add("Clear Session"))
                        .add(new WaButton("Clear Session")
                                .setAppearance(Appearance.Filled_Outlined)
                                .addAttribute("data-dialog", "open " + "progressDialog_headerMainWebTasksHeaderDialog")
                                .addEvent(new StartClearSessionEvent())))

                .add(new WaCard().addStyle("max-width", "250px")
                        .setAppearance(Appearance.Outlined)
                        .withHeader(new DivSimple().add("Clock In"))
                        .add(new WaButton("Enable")
                                .setAppearance(Appearance.Filled_Outlined)
                                .addAttribute("data-dialog", "open " + "progressDialog_headerMainWebTasksHeaderDialog")
                                .addEvent(new StartEnableClockInEvent()))
                        .add(new WaButton("Disable")
                                .setAppearance(Appearance.Filled_Outlined)
                                .addAttribute("data-dialog", "open " + "progressDialog_headerMainWebTasksHeaderDialog")
                                .addEvent(new StartDisableClockInEvent())))
                .add(new WaCard().addStyle("max-width", "250px")
                        .setAppearance(Appearance.Outlined)
                        .withHeader(new DivSimple().add("Staff "))
                        .add(new WaButton("Clear Staff Register")
                                .setAppearance(Appearance.Filled_Outlined)
                                .addAttribute("data-dialog", "open " + "progressDialog_headerMainWebTasksHeaderDialog")
                                .addEvent(new StartEnableClockInEvent())))
        );

        // Web Awesome links a tab to its panel by matching the tab's panel value to the panel's
        // name, here defaultTab. Renaming one side alone leaves the tab with nothing to show. Of
        // the four addTab calls, only this one passes true as the final flag.
        tabGroup.addTab(new WaTab().setText("Default").setPanel("defaultTab"), new WaTabPanel()
                .setName("defaultTab")
                .add(tabGradersCommands), true);

        // The Configure tab pairs with the configureTab panel by name and passes false as the
        // final flag.
        tabGroup.addTab(new WaTab().setText("Configure").setPanel("configureTab"), new WaTabPanel()
                .setName("configureTab")
                .add(tabConfiguration), false);

        // The Sim tab pairs with the simTab panel by name and passes false as the final flag.
        tabGroup.addTab(new WaTab().setText("Sim").setPanel("simTab"), new WaTabPanel()
                .setName("simTab")
                .add(tabSimulation), false);

        // The Graders tab pairs with the gradersTab panel by name. It is the last of the four tabs
        // added, so it appears last in the tab strip.
        tabGroup.addTab(new WaTab().setText("Graders").setPanel("gradersTab"), new WaTabPanel()
                .setName("gradersTab")
                .add(divGraders), false);

        // Server managers are only shown once the farm has packing sheds
        gradersManagementDialog.add(new WaCluster()
                .addClass("wa-gap-0")
                .addAttribute("*ngIf", "app.farm && app.farm.packingSheds && app.farm.packingSheds.length > 0")
                .add(new Server1WebManager())
                .add(new Server2WebManager())
                .add(new Server3WebManager())
                .add(new Server4WebManager()));
        // withOpener links the dialog to the opener button created at the top. The button itself
        // stays a child of the form, not of the dialog.
        gradersManagementDialog.withOpener(graderMgmtDialogOpenerButton);

        // The form's children are now, in order, the opener button, its tooltip and the dialog.
        // The dialog still receives the content cluster after this call.
        add(gradersManagementDialog);

        // The grader select tree is created here and placed only inside the content cluster below,
        // to the left of the tab group.
        GraderSelectTree gts = new GraderSelectTree();

        // This div is the dialog's main body. It is created last, so in the dialog it follows the
        // header slot, the warning cluster and the server manager cluster.
        DivSimple<?> content = new DivSimple();
        // The Web Awesome classes wa-cluster and wa-align-items-start lay the tree and the tabs
        // out in a wrapping row with their tops aligned. Without the alignment, the shorter child
        // would be centred against the taller one.
        content.addClass("wa-cluster")
                .addClass("wa-align-items-start");

        // The content is added to the dialog after the server manager cluster, which is what
        // places the tree and tabs below the four server managers.
        gradersManagementDialog.add(content);
        // The tree is added before the tab group, so it comes first in the row.
        content.add(gts);
        // The tab group fills the rest of the 1200px row, and its panels are capped at 900px by
        // their stacks.
        content.add(tabGroup);
    }
}
