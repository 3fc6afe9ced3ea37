/*
 * Builds the graders management panel: a grader selection tree beside a form whose tab group holds
 * Default, Configure, Sim and Graders tabs made of cards and buttons. Most buttons both open the
 * progress dialog with id progressDialog_headerMainWebTasksHeaderDialog and attach an event class
 * that handles the click. The Configure inputs bind two-way to Angular fields declared on the
 * class, so their values live in the client component. The selectedGradersTab field ties the tab
 * group to its panels: the group binds its active tab to it, and each panel compares it to its own
 * name. One button also calls the client method onResetAllChecksumsClicked.
 */
package za.co.seltavia.web.assist.components;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgFields;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.core.base.html.Form;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.WaStack;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;
import com.jwebmp.webawesome.components.card.WaCard;
import com.jwebmp.webawesome.components.details.WaDetails;
import com.jwebmp.webawesome.components.input.WaInput;
import com.jwebmp.webawesome.components.tabgroup.TabPlacement;
import com.jwebmp.webawesome.components.tabgroup.WaTab;
import com.jwebmp.webawesome.components.tabgroup.WaTabGroup;
import com.jwebmp.webawesome.components.tabgroup.WaTabPanel;
import com.jwebmp.webawesomepro.components.toast.WaToastDataService;

import za.co.seltavia.web.assist.events.LogOutAllEvent;
import za.co.seltavia.web.assist.events.graders.DisableGraderEvent;
import za.co.seltavia.web.assist.events.graders.EnableGraderEvent;
import za.co.seltavia.web.assist.events.graders.StartClearImagesEvent;
import za.co.seltavia.web.assist.events.graders.StartClearInstructionsEvent;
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
import za.co.seltavia.web.assist.services.InstructionListRestClient;

/**
 * Selector under which the generated Angular component is registered; GradersManagementDialog
 * nests it by adding a GradersManagementContent instance.
 */
@NgComponent("uwe-graders-management-content")
@NgComponentReferences({
        // Each referenced type is imported into the generated component; InstructionListRestClient
        // and WaToastDataService must be listed here for the inject calls in the fields below to
        // resolve, and AppProvider is referenced alongside them.
        @NgComponentReference(AppProvider.class),
        @NgComponentReference(InstructionListRestClient.class),
        @NgComponentReference(WaToastDataService.class)
})
@NgImportReference(value = "inject", reference = "@angular/core")
@NgFields({
        // Services are obtained with Angular's inject function, which works in field initialisers
        // because they run during construction; its import comes from the NgImportReference above.
        // standardWeights is written as a type literal followed by an initialiser, so all seven
        // weights start at 0 rather than undefined; the Configure inputs bind to it by path.
        // display, filter and waste are optional and stay undefined until the user types a value.
        // selectedGradersTab starts as 'defaultTab', the name of the first panel, so the Default
        // tab is active on load.
        @NgField("private instructionListRestClient = inject(InstructionListRestClient);"),
        @NgField("private toastService = inject(WaToastDataService);"),
        @NgField("standardWeights: {\n        weight1: 0,\n        weight2: 0,\n        weight3: 0,\n        weight4: 0,\n        weight5: 0,\n        weight6: 0,\n        weight7: 0\n    }" +
                " = {\n        weight1: 0,\n        weight2: 0,\n        weight3: 0,\n        weight4: 0,\n        weight5: 0,\n        weight6: 0,\n        weight7: 0\n    }"),
        @NgField("style? : number;"),
        @NgField("display? : number;"),
        @NgField("filter? : number;"),
        @NgField("waste? : number;"),
        @NgField("public selectedGradersTab: string = 'defaultTab';")
})
@NgMethod("  onResetAllChecksumsClicked(): void {\n" +
        "    this.toastService.success('Resetting all checksums...');\n" +
        "    setTimeout(() => {\n" +
        "      try { this.instructionListRestClient.execute(); } catch (_) {}\n" +
        "      try { this.app.farmProvider.checkData(); } catch (_) {}\n" +
        "    }, 3000);\n" +
        "  }\n")
public class GradersManagementContent
		extends DivSimple<GradersManagementContent>
		implements INgComponent<GradersManagementContent>
{

	// Assembles the whole component tree once per instance. The four panels are first built as
	// plain divs; each is then wrapped in a named WaTabPanel and paired with its WaTab. Finally
	// the tab group is wrapped in a Form and appended to the cluster after the tree. No state is
	// kept in Java fields: all interactive state lives in the Angular fields declared in the
	// annotations.
	public GradersManagementContent()
	{
		// Added first to the cluster, so it renders before the form in the same row.
		GraderSelectTree graderSelectTree = new GraderSelectTree();

		// wa-cluster lays children out in a wrapping row, and wa-align-items-start pins them to
		// the top instead of the cluster's default alignment, so the short tree and the tall form
		// line up at their top edges.
		var clusterPanel = new DivSimple();
		clusterPanel.addClass("wa-cluster")
		            .addClass("wa-align-items-start");
		// The cluster is attached before it is filled, which is fine because add only builds the
		// tree. What matters is the order among its children: the tree goes in here and the form
		// at the very end, giving tree then form.
		add(clusterPanel);
		clusterPanel.add(graderSelectTree);

		// Create the TabGroup; it is wrapped in a Form below
		WaTabGroup tabGroup = new WaTabGroup().setName("gradersManagementTabGroup")
		                                      .<WaTabGroup>bindActive("selectedGradersTab")
		                                      .setPlacement(TabPlacement.Top);

		// Default tabpanel
		var defaultTab = new WaTab().setText("Default");

		// Default panel: five cards for enable, disable, online check, restart and log out all.
		// Enable and Disable only send their events, while the other three also open the progress
		// dialog. Log Out All uses the danger variant to set it apart. The stack and the inner
		// cluster are both capped at 900px, so the cards wrap into rows inside that width rather
		// than spreading across the dialog's 1200px.
		var defaultPanel = new DivSimple();

		// Apply sizing to wa-stack here
		defaultPanel.add(new WaStack().addStyle("max-width:900px")
		                              .add(new WaCluster().addStyle("max-width", "900px")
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
				                                                                        .addAttribute("data-dialog",
						                                                                        "open " +
								                                                                        "progressDialog_headerMainWebTasksHeaderDialog")
				                                                                        .addEvent(new StartOnlineChecksEvent())))
		                                                  .add(new WaCard().addStyle("max-width", "150px")
		                                                                   .setAppearance(Appearance.Outlined)
		                                                                   .withHeader(new DivSimple().add("Restart"))
		                                                                   .add(new WaButton("Restart")
				                                                                        .setAppearance(Appearance.Filled_Outlined)
				                                                                        .addAttribute("data-dialog",
						                                                                        "open " +
								                                                                        "progressDialog_headerMainWebTasksHeaderDialog")
				                                                                        .addEvent(new StartRestartGradersEvent())))
		                                                  .add(new WaCard().addStyle("max-width", "250px")
		                                                                   .setAppearance(Appearance.Outlined)
		                                                                   .withHeader(new DivSimple().add("Clock In"))
		                                                                   .add(new WaButton("Log Out All")
				                                                                        .setAppearance(Appearance.Filled_Outlined)
				                                                                        .addAttribute("data-dialog",
						                                                                        "open " +
								                                                                        "progressDialog_headerMainWebTasksHeaderDialog")
				                                                                        .setVariant(Variant.Danger)
				                                                                        .addEvent(new LogOutAllEvent())))));

		// Configure tabpanel
		var configureTab = new WaTab().setText("Configure");

		// Configure panel, in two rows. The first row is the Standard Weights card with seven
		// number inputs and a Set Weights button. Each input's bind path (standardWeights.weight1
		// to weight7) must match a key of the standardWeights field exactly; a misspelt path would
		// point at a key missing from the initial object. The second row holds Display, Filter and
		// Waste cards, each pairing one number input, bound to the optional field of the same
		// lowercase name, with a button that opens the progress dialog and sends its event.
		var configurePanel = new DivSimple();

		// The WaDetails summary "Weights" keeps the seven inputs collapsed until opened, and
		// wa-split on their cluster spreads them across the row.
		configurePanel.add(
				new WaStack().addStyle("max-width:900px")
				             .add(new WaCluster().add(new WaCard().setAppearance(Appearance.Outlined)
				                                                  .withHeader(
						                                                  new DivSimple().add("Standard Weights"))
				                                                  .add(new WaDetails()
						                                                       .setSummary("Weights")
						                                                       .add(new WaCluster().addClass("wa-cluster")
						                                                                           .addClass("wa-split")
						                                                                           .add(new WaInput("Weight 1", "number").setName("weight1")
						                                                                                                                 .bind("standardWeights.weight1"))
						                                                                           .add(new WaInput("Weight 2", "number").setName("weight2")
						                                                                                                                 .bind("standardWeights.weight2"))
						                                                                           .add(new WaInput("Weight 3", "number").setName("weight3")
						                                                                                                                 .bind("standardWeights.weight3"))
						                                                                           .add(new WaInput("Weight 4", "number").setName("weight4")
						                                                                                                                 .bind("standardWeights.weight4"))
						                                                                           .add(new WaInput("Weight 5", "number").setName("weight5")
						                                                                                                                 .bind("standardWeights.weight5"))
						                                                                           .add(new WaInput("Weight 6", "number").setName("weight6")
						                                                                                                                 .bind("standardWeights.weight6"))
						                                                                           .add(new WaInput("Weight 7", "number").setName("weight7")
						                                                                                                                 .bind("standardWeights.weight7")))
						                                                       .add(new WaButton("Set Weights")
								                                                            .setAppearance(Appearance.Filled_Outlined)
								                                                            .addAttribute("data-dialog",
										                                                            "open " +
												                                                            "progressDialog_headerMainWebTasksHeaderDialog")
								                                                            .addEvent(new StartGraderWeightsEvent())))))
				             .add(new WaCluster().add(new WaCard().addStyle("max-width", "180px")
				                                                  .setAppearance(Appearance.Outlined)
				                                                  .withHeader(new DivSimple().add("Display"))
				                                                  .add(new WaInput().setName("display")
				                                                                    .setType("number")
				                                                                    .bind("display"))
				                                                  .add(new WaButton("Set Display")
						                                                       .setAppearance(Appearance.Filled_Outlined)
						                                                       .addAttribute("data-dialog",
								                                                       "open " +
										                                                       "progressDialog_headerMainWebTasksHeaderDialog")
						                                                       .addEvent(new StartGraderDisplayEvent())))
				                                 .add(new WaCard().addStyle("max-width", "150px")
				                                                  .setAppearance(Appearance.Outlined)
				                                                  .withHeader(new DivSimple().add("Filter"))
				                                                  .add(new WaInput().setName("Filter")
				                                                                    .setType("number")
				                                                                    .bind("filter"))
				                                                  .add(new WaButton("Set Filter")
						                                                       .setAppearance(Appearance.Filled_Outlined)
						                                                       .addAttribute("data-dialog",
								                                                       "open " +
										                                                       "progressDialog_headerMainWebTasksHeaderDialog")
						                                                       .addEvent(new StartGraderFilterEvent())))
				                                 .add(new WaCard().addStyle("max-width", "250px")
				                                                  .setAppearance(Appearance.Outlined)
				                                                  .withHeader(new DivSimple().add("Waste"))
				                                                  .add(new WaInput().setName("Waste")
				                                                                    .bind("waste")
				                                                                    .setType("number"))
				                                                  .add(new WaButton("Set Waste Tare")
						                                                       .setAppearance(Appearance.Filled_Outlined)
						                                                       .addAttribute("data-dialog",
								                                                       "open " +
										                                                       "progressDialog_headerMainWebTasksHeaderDialog")
						                                                       .addEvent(new StartGraderWasteTareEvent())))));
		// Sim tabpanel
		var simTab = new WaTab().setText("Sim");

		// Sim panel: start and stop cards for the general simulation, and a UID card with buttons
		// to start a 5-minute or 15-minute run and to stop it, each sending its own event class;
		// every button here opens the progress dialog.
		var simPanel = new DivSimple();

		// The UID card is capped at 600px because it holds three buttons side by side, while the
		// single-button cards use 200px.
		simPanel.add(new WaCluster().add(new WaCard().addStyle("max-width", "200px")
		                                             .setAppearance(Appearance.Outlined)
		                                             .withHeader(new DivSimple().add("Start " +
				                                             "Simulation"))
		                                             .add(new WaButton("Start")
				                                                  .setAppearance(Appearance.Filled_Outlined)
				                                                  .addAttribute("data-dialog",
						                                                  "open " +
								                                                  "progressDialog_headerMainWebTasksHeaderDialog")
				                                                  .addEvent(new StartSimulationEvent())))
		                            .add(new WaCard().addStyle("max-width", "200px")
		                                             .setAppearance(Appearance.Outlined)
		                                             .withHeader(new DivSimple().add("Stop " +
				                                             "Simulation"))
		                                             .add(new WaButton("Stop")
				                                                  .setAppearance(Appearance.Filled_Outlined)
				                                                  .addAttribute("data-dialog",
						                                                  "open " +
								                                                  "progressDialog_headerMainWebTasksHeaderDialog")
				                                                  .addEvent(new StopSimulationEvent())))
		                            .add(new WaCard().addStyle("max-width", "600px")
		                                             .setAppearance(Appearance.Outlined)
		                                             .withHeader(new DivSimple().add("Start UID " +
				                                             "Sim"))
		                                             .add(new WaButton("Start 5 Minute")
				                                                  .setAppearance(Appearance.Filled_Outlined)
				                                                  .addAttribute("data-dialog",
						                                                  "open " +
								                                                  "progressDialog_headerMainWebTasksHeaderDialog")
				                                                  .addEvent(new StartUID5MinuteSimulationEvent()))
		                                             .add(new WaButton("Start 15 Minute")
				                                                  .setAppearance(Appearance.Filled_Outlined)
				                                                  .addAttribute("data-dialog",
						                                                  "open " +
								                                                  "progressDialog_headerMainWebTasksHeaderDialog")
				                                                  .addEvent(new StartUID15MinuteSimulationEvent()))
		                                             .add(new WaButton("Stop")
				                                                  .setAppearance(Appearance.Filled_Outlined)
				                                                  .addAttribute("data-dialog",
						                                                  "open " +
								                                                  "progressDialog_headerMainWebTasksHeaderDialog")
				                                                  .addEvent(new StopUIDSimulationEvent()))));
		// Graders tabpanel
		var gradersTab = new WaTab().setText("Graders");

		// Graders panel, in two rows: checksums, session, clock-in enable and disable, and staff
		// register cards in the first row; images and instructions cards in the second.
		var gradersPanel = new DivSimple();

		// Reset is the only button that calls client code. Its (click) runs
		// onResetAllChecksumsClicked, which shows a success toast at once and, after 3000 ms,
		// calls instructionListRestClient.execute() and then this.app.farmProvider.checkData().
		// Each call has its own try, so a throw from the first still lets the second run, and no
		// error escapes the timer. The same click also sends StartResetAllChecksumsEvent. Unlike
		// its siblings it does not open the progress dialog, so the toast is the only visible
		// feedback.
		gradersPanel.add(new WaCluster().add(new WaCard().addStyle("max-width", "200px")
		                                                 .setAppearance(Appearance.Outlined)
		                                                 .withHeader(new DivSimple().add("Reset " +
				                                                 "Checksums"))
		                                                 .add(new WaButton("Reset")
				                                                      .setAppearance(Appearance.Filled_Outlined)
				                                                      .addAttribute("(click)",
						                                                      "onResetAllChecksumsClicked()")
				                                                      .addEvent(new StartResetAllChecksumsEvent())))
		                                .add(new WaCard().addStyle("max-width", "200px")
		                                                 .setAppearance(Appearance.Outlined)
		                                                 .withHeader(new DivSimple().add("Clear " +
				                                                 "Session"))
		                                                 .add(new WaButton("Clear Session")
				                                                      .setAppearance(Appearance.Filled_Outlined)
				                                                      .addAttribute("data-dialog",
						                                                      "open " +
								                                                      "progressDialog_headerMainWebTasksHeaderDialog")
				                                                      .addEvent(new StartClearSessionEvent())))
		                                .add(new WaCard().addStyle("max-width", "250px")
		                                                 .setAppearance(Appearance.Outlined)
		                                                 .withHeader(new DivSimple().add("Clock " +
				                                                 "In"))
		                                                 .add(new WaButton("Enable")
				                                                      .setAppearance(Appearance.Filled_Outlined)
				                                                      .addAttribute("data-dialog",
						                                                      "open " +
								                                                      "progressDialog_headerMainWebTasksHeaderDialog")
				                                                      .addEvent(new StartEnableClockInEvent()))
		                                                 .add(new WaButton("Disable")
				                                                      .setAppearance(Appearance.Filled_Outlined)
				                                                      .addAttribute("data-dialog",
						                                                      "open " +
								                                                      "progressDialog_headerMainWebTasksHeaderDialog")
				                                                      .addEvent(new StartDisableClockInEvent())))
		                                .add(new WaCard().addStyle("max-width", "250px")
		                                                 .setAppearance(Appearance.Outlined)
		                                                 .withHeader(new DivSimple().add(
				                                                 "Staff "))
		                                                 .add(new WaButton("Clear " +
				                                                 "Staff " +
				                                                 "Register")
				                                                      .setAppearance(Appearance.Filled_Outlined)
				                                                      .addAttribute("data-dialog",
						                                                      "open " +
								                                                      "progressDialog_headerMainWebTasksHeaderDialog")
				                                                      .addEvent(new StartEnableClockInEvent()))))
		            .add(new WaCluster().add(new WaCard().addStyle("max-width", "250px")
		                                                 .setAppearance(Appearance.Outlined)
		                                                 .withHeader(new DivSimple().add("Images"))
		                                                 .add(new WaButton("Clear Images")
				                                                      .setAppearance(Appearance.Filled_Outlined)
				                                                      .addAttribute("data-dialog",
						                                                      "open " +
								                                                      "progressDialog_headerMainWebTasksHeaderDialog")
				                                                      .addEvent(new StartClearImagesEvent())))
		                                .add(new WaCard().addStyle("max-width", "250px")
		                                                 .setAppearance(Appearance.Outlined)
		                                                 .withHeader(new DivSimple().add("Instructions"))
		                                                 .add(new WaButton("Clear Instructions")
				                                                      .setAppearance(Appearance.Filled_Outlined)
				                                                      .addAttribute("data-dialog",
						                                                      "open " +
								                                                      "progressDialog_headerMainWebTasksHeaderDialog")
				                                                      .addEvent(new StartClearInstructionsEvent()))));
		// Each tab is tied to its panel by one name used in three places: setPanel on the WaTab,
		// setName on the WaTabPanel, and the literal compared with selectedGradersTab in [active].
		// Renaming one without the others leaves a tab that shows no panel, or a panel that is
		// never marked active. The true flag is passed only here, for the tab whose name matches
		// selectedGradersTab's initial value.
		tabGroup.addTab(defaultTab.setPanel("defaultTab"),
		                ((WaTabPanel) new WaTabPanel().setName("defaultTab"))
				                .addAttribute("[active]", "selectedGradersTab == 'defaultTab'")
				                .add(defaultPanel), true);

		// The [active] expression is split across string literals but joins to selectedGradersTab
		// == 'configureTab', the same form as the other panels.
		tabGroup.addTab(configureTab.setPanel("configureTab"),
		                ((WaTabPanel) new WaTabPanel().setName("configureTab"))
				                .addAttribute("[active]",
						                "selectedGradersTab " +
								                "== " + "'configureTab'")
				                .add(configurePanel),
		                false);

		// For example, when selectedGradersTab holds 'simTab', this expression is true, while the
		// Default panel's selectedGradersTab == 'defaultTab' and the other two comparisons are
		// false, so only the Sim panel is active.
		tabGroup.addTab(simTab.setPanel("simTab"),
		                ((WaTabPanel) new WaTabPanel().setName("simTab"))
				                .addAttribute("[active]", "selectedGradersTab " +
						                "== " + "'simTab'")
				                .add(simPanel),
		                false);

		// Added last, so Graders is the rightmost tab along the top placement set when the group
		// was created.
		tabGroup.addTab(gradersTab.setPanel("gradersTab"),
		                ((WaTabPanel) new WaTabPanel().setName("gradersTab"))
				                .addAttribute("[active]", "selectedGradersTab == " + "'gradersTab'")
				                .add(gradersPanel),
		                false);

		// Wrap the TabGroup in a Form element
		Form form = new Form();
		// The Form gives the named inputs of the Configure tab (weight1 to weight7, display,
		// Filter and Waste) a single enclosing form element.
		form.add(tabGroup);
		// Added after the tree, so the form renders second in the cluster row.
		clusterPanel.add(form);

	}

}
