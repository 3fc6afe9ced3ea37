/*
 * Builds the planning screen for a packing session as an Angular component: a split panel with an
 * Add Line button and Status/Configuration tab buttons on the left, and on the right either status
 * callouts with one row per session line, or collapsible forms bound to the session's bonus
 * settings. All screen state lives on the shared `app` object: selectedPlanningTab, selectedLine,
 * lineSelected and selectedInstructionIndex. The client methods share that state.
 * onSelectedInstructionChosen reads the line and slot index that clickButton stores, so
 * clickButton has to run first. The whole component renders only while app.farm is truthy.
 */
package za.co.seltavia.web.assist.pages.components.session;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethods;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.angular.components.NgLet;
import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.core.base.html.interfaces.GlobalChildren;
import com.jwebmp.core.base.interfaces.IComponentHierarchyBase;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.WaStack;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;
import com.jwebmp.webawesome.components.callout.WaCallout;
import com.jwebmp.webawesome.components.checkbox.WaCheckbox;
import com.jwebmp.webawesome.components.details.WaDetails;
import com.jwebmp.webawesome.components.divider.WaDivider;
import com.jwebmp.webawesome.components.input.WaInput;
import com.jwebmp.webawesome.components.splitpanel.WaSplitPanel;

import za.co.seltavia.web.assist.events.SaveBonusConfigurationEvent;
import za.co.seltavia.web.assist.events.SaveDefaultDashboardConfigEvent;
import za.co.seltavia.web.assist.pages.forms.MonitorSlideForm;
import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.dto.PackInstructionDTO;
import za.co.uweassist.web.dto.session.PackingSessionLineDTO;
import za.co.uweassist.web.theme.Icon;

/**
 * clickButton stores the slot index and line that onSelectedInstructionChosen later writes into.
 * If the line has no packInstructionGroupDTO yet, onSelectedInstructionChosen first creates an
 * empty object, so the slot assignment has a target. Index 0 to 4 maps to instruction1 to
 * instruction5; for example, clickButton(2, line) followed by choosing X sets
 * line.packInstructionGroupDTO.instruction3 = X. Any other index writes nothing, but the dialog is
 * still closed. It is closed by setting open = false on the element with id
 * selectInstructionDialog, the same string SelectInstructionDialog passes to its dialog
 * constructor.
 */
@NgComponent("uwe-session-planning")
@NgComponentReferences(value = {
	@NgComponentReference(AppProvider.class),
	@NgComponentReference(PackInstructionDTO.class),
	@NgComponentReference(PackingSessionLineDTO.class)
})
@NgMethods(value = {
	@NgMethod("""
          clickButton(index:number,line:PackingSessionLineDTO)
              {
                  this.app.selectedInstructionIndex = index;
                  this.app.lineSelected = line;
              }"""),
	@NgMethod("""
          onSelectedInstruction($event: any) {
          
              }""")
	,
	@NgMethod("""
          onSelectedInstructionChosen(instruction : any)
          \t{
          
          \t   if(!this.app.lineSelected!.packInstructionGroupDTO)
                  {
                      this.app.lineSelected!.packInstructionGroupDTO = {}
                  }

                  const idx = this.app.selectedInstructionIndex;
                  if (this.app.lineSelected) {
                      switch(idx)
                      {
                          case 0:{
                              this.app.lineSelected!.packInstructionGroupDTO!.instruction1 = instruction;
                              break;
                          }
                          case 1:{
                              this.app.lineSelected!.packInstructionGroupDTO!.instruction2 = instruction;
                              break;
                          }
                          case 2:{
                              this.app.lineSelected!.packInstructionGroupDTO!.instruction3 = instruction;
                              break;
                          }
                          case 3:{
                              this.app.lineSelected!.packInstructionGroupDTO!.instruction4 = instruction;
                              break;
                          }
                          case 4:{
                              this.app.lineSelected!.packInstructionGroupDTO!.instruction5 = instruction;
                              break;
                          }
                      }
                  }
                     //alert('set instruction ' + instruction.name + ' to index ' + this.clickedIndex);
                      const dialog: any = document.querySelector('#selectInstructionDialog');
                      dialog.open = false
          
          \t}""")

})
public class PlanningSectionComponent
	extends DivSimple<PlanningSectionComponent>
	implements INgComponent<PlanningSectionComponent> {

	// Builds the whole element tree once, when the component is created. Every runtime change,
	// such as tab switching, showing callouts, repeating lines and saving values, comes from the
	// Angular expression strings attached here and not from Java code.
	public PlanningSectionComponent() {
		// Spaces the planning section away from whatever sits above it on the page.
		addStyle("margin-top", "1em");
		// The raw constructor is held as a wildcard type so the chained setters below accept it.
		WaSplitPanel<?> splitPanel = new WaSplitPanel();
		// Horizontal orientation places the start pane on the left and the end pane on the right.
		splitPanel.setOrientation("horizontal");
		// The position is passed as the bound expression "25" and not as a fixed attribute value.
		// For a Web Awesome split panel this is a percentage, so the left button column starts at
		// a quarter of the width.
		splitPanel.bindPosition("25");
		// A zero hit area leaves no extra grab zone around the divider beyond the divider itself.
		splitPanel.setDividerHitArea("0");
		WaButton<?> addLineButton;
		// The condition sits on the host element, so while app.farm is unset nothing renders. That
		// includes the split panel and the AddLineDialog added at the end.
		addAttribute("*ngIf", "app.farm");

		// The left pane holds the Add Line button, which opens its dialog declaratively through
		// the data-dialog "open addLineDialog" attribute with no Angular handler. Below the
		// divider are the two tab buttons. Each one sets app.selectedPlanningTab and also clears
		// app.selectedLine. Clearing the line matters because the right pane's content requires
		// !app.selectedLine, so switching tabs always returns from a line view to the tab content.
		splitPanel.setStart(new DivSimple<>().add(new WaStack().add(addLineButton = new WaButton<>("Add Line").addStyle("margin-top", "5px").setAppearance(Appearance.Outlined).setVariant(Variant.Brand).setPrefix(new Icon("plus")).addAttribute("data-dialog", "open addLineDialog"))
		                                            )
			                                    .add(new WaDivider())
			                                    .add(new WaStack()
			                                                 .add(new WaButton("Status").setAppearance(Appearance.Outlined).setVariant(Variant.Neutral).addAttribute("(click)", "app.selectedPlanningTab = 'status'; app.selectedLine = undefined"))
			                                                 .add(new WaButton("Configuration").setAppearance(Appearance.Outlined).setVariant(Variant.Neutral).addAttribute("(click)", "app.selectedPlanningTab = 'configuration'; app.selectedLine = undefined"))));

		// The right pane shows only when a session exists and no line is selected. Line counts use
		// "|| 0", so a session whose lines array is undefined counts as 0. With 0 lines the
		// warning callout shows. With 3 lines and app.anyLineHasInstructions() false, the danger
		// callout shows. In both cases the divider also shows and the status block gets a '0.75rem
		// 0' margin; otherwise the margin is '0'. The status tab repeats a SelectInstructionDialog
		// and a PlanningLineRowComponent bound to [line] for every line. The configuration
		// bindings use no optional chaining, so app.packingSession.bonusStructure must exist. The
		// dashboard form edits the first packing shed's dashboardConfig.
		splitPanel.setEnd(
			new DivSimple<>()
				.add(new DivSimple<>().addAttribute("*ngIf", "!app.selectedLine && app.packingSession")
					.add(new WaStack()
						     .add(new WaCallout<>().setAppearance(Appearance.Filled_Outlined).addStyle("width", "100%").setVariant(Variant.Danger)
								     .addAttribute("*ngIf", "(app.packingSession?.lines?.length || 0) > 0 && !(app.anyLineHasInstructions())").setText("Packing group not assigned or instructions incomplete. Please assign a packing group and ensure all instructions are set."))
						     .add(new WaCallout<>().setAppearance(Appearance.Filled_Outlined).addStyle("width", "100%").setVariant(Variant.Warning)
								     .addAttribute("*ngIf", "(app.packingSession?.lines?.length || 0) === 0").setText("Planning phase: select a line on the left to edit, or add a line to begin."))
						     .add(new WaDivider().addAttribute("*ngIf", "((app.packingSession?.lines?.length || 0) === 0) || ((app.packingSession?.lines?.length || 0) > 0 && !(app.anyLineHasInstructions()))"))
						     .add(new DivSimple<>().addAttribute("*ngIf", "false").addStyle("display", "grid").addStyle("grid-template-columns", "1fr").addStyle("gap", "0.5rem")
								     .add(new DivSimple<>().addAttribute("*ngFor", "let line of app.packingSession?.lines || []")
										     .add(new DivSimple<>().setText("{{line.name}} — {{ (line.stations?.length || 0) }} stations")
												     .addStyle("padding", "0.5rem 0")
												     .addStyle("border-bottom", "1px solid var(--wa-color-neutral-200)"))))
						     .add(new DivSimple<>().addAttribute("*ngIf", "app.selectedPlanningTab === 'status'").addAttribute("[style.margin]", "(((app.packingSession?.lines?.length || 0) === 0) || ((app.packingSession?.lines?.length || 0) > 0 && !(app.anyLineHasInstructions()))) ? '0.75rem 0' : '0'")
								     .add(new DivSimple<>().add(new SelectInstructionDialog()).addAttribute("*ngFor", "let line of app.packingSession?.lines || []")
										     .add(new PlanningLineRowComponent().addAttribute("[line]", "line"))))
						     .add(new WaStack().addAttribute("*ngIf", "app.selectedPlanningTab === 'configuration'")
						     .add(new WaDetails()
								          .setSummarySlot(new WaCallout<>().setAppearance(Appearance.Outlined).addStyle("width", "100%").setVariant(Variant.Success).setText("Bonus Configuration"))
								          .add(new WaCluster().addClass("wa-split")
										               .add(new WaCheckbox("Pay Per Instruction Unit")
												                    .setName("bonus.planning.payPerInstructionUnit")
												                    .setID("bonus-planning-payPerInstructionUnit")
												                    .bind("app.packingSession.bonusStructure.payPerInstructionUnit"))
										               .add(new WaCheckbox("Target Does Not Accumulate Per Staff")
												                    .setName("bonus.planning.targetDoesNotAccumulatePerStaff")
												                    .setID("bonus-planning-targetDoesNotAccumulatePerStaff")
												                    .bind("app.packingSession.bonusStructure.targetDoesNotAccumulatePerStaff")
												                    .addAttribute("title", "Same setting also available under Configure → Bonus Configuration"))
										               .add(new WaCheckbox("Pay Per Token")
												                    .setName("bonus.planning.payPerToken")
												                    .setID("bonus-planning-payPerToken")
												                    .bind("app.packingSession.bonusStructure.payPerToken"))
										               .add(new WaCheckbox("Staff Earn Individually")
												                    .setName("bonus.planning.staffEarnIndividually")
												                    .setID("bonus-planning-staffEarnIndividually")
												                    .bind("app.packingSession.bonusStructure.staffEarnIndividually")))
									          .add(new WaCluster().addClass("wa-split")
											               .add(new WaInput("Token Value", "number")
													                    .setName("bonus.planning.tokenValue")
													                    .bind("app.packingSession.bonusStructure.tokenValue"))
											               .add(new WaInput("Target Reach (EKW)", "number")
													                    .setName("bonus.planning.targetReachEKW")
													                    .bind("app.packingSession.bonusStructure.targetReachEKW"))
											               .add(new WaInput("Units Of Target Reach (EKW)", "number")
													                    .setName("bonus.planning.numberOfUnitsOfTargetReachEKW")
													                    .bind("app.packingSession.bonusStructure.numberOfUnitsOfTargetReachEKW"))
											               .add(new WaInput("Cents per EKW Thereafter", "number")
													                    .setName("bonus.planning.payTheStaffMemberCentsPerEKWThereafter")
													                    .bind("app.packingSession.bonusStructure.payTheStaffMemberCentsPerEKWThereafter"))
											               .add(new WaCheckbox("Station Total Target Must Be Reached")
													                    .setName("bonus.planning.stationTotalTargetMustBeReached")
													                    .setID("bonus-planning-stationTotalTargetMustBeReached")
													                    .bind("app.packingSession.bonusStructure.stationTotalTargetMustBeReached"))))
						     .add(new WaDetails()
								          .setSummarySlot(new WaCallout<>().setAppearance(Appearance.Outlined).addStyle("width", "100%").setVariant(Variant.Neutral).setText("Tracking Options"))
								          .add(new WaCluster().addClass("wa-grid")
										               .add(new WaCheckbox("Track Progress By Hour")
												                    .setName("bonus.planning.trackProgressByHour")
												                    .setID("bonus-planning-trackProgressByHour")
												                    .bind("app.packingSession.bonusStructure.trackProgressByHour"))
										               .add(new WaInput("Shift Duration (hours)", "number")
												                    .setName("bonus.planning.shiftDuration")
												                    .bind("app.packingSession.bonusStructure.shiftDuration")))
						     )
						     .add(new WaDetails()
										  .setSummarySlot(new WaCallout<>().setAppearance(Appearance.Outlined).addStyle("width", "100%").setVariant(Variant.Neutral).setText("Session Start Configuration"))
										  .add(new WaCluster().addClass("wa-grid")
												               .add(new WaCheckbox("Stations Cleared On Start")
														                    .setName("bonus.planning.stationsCleared")
														                    .setID("bonus-planning-stationsCleared")
														                    .bind("app.packingSession.bonusStructure.stationsCleared"))
												               .add(new WaCheckbox("Start Dashboards On Start")
														                    .setName("bonus.planning.startDashboardsOnStart")
														                    .setID("bonus-planning-startDashboardsOnStart")
														                    .bind("app.packingSession.bonusStructure.startDashboardsOnStart"))
												               .add(new WaCheckbox("Require Set My Shed")
														                    .setName("bonus.planning.requireSetMyShed")
														                    .setID("bonus-planning-requireSetMyShed")
														                    .bind("app.packingSession.bonusStructure.requireSetMyShed"))
												               .add(new WaCheckbox("Log Out All On Start")
														                    .setName("bonus.planning.logOutAllOnStart")
														                    .setID("bonus-planning-logOutAllOnStart")
														                    .bind("app.packingSession.bonusStructure.logOutAllOnStart"))
												               .add(new WaCheckbox("Clear Session On Start")
														                    .setName("bonus.planning.clearSessionOnStart")
														                    .setID("bonus-planning-clearSessionOnStart")
														                    .bind("app.packingSession.bonusStructure.clearSessionOnStart"))
												               .add(new WaCheckbox("Import staff from starting stations on Start")
														                    .setName("bonus.planning.importStaffStartingStations")
														                    .setID("bonus-planning-importStaffStartingStations")
														                    .bind("app.packingSession.bonusStructure.importStaffStartingStations")))
						     )

						     .add(new WaDetails()
								          .setSummarySlot(new WaCallout<>().setAppearance(Appearance.Outlined).addStyle("width", "100%").setVariant(Variant.Neutral).setText("Graph Options"))
								          .add(new WaCluster().addClass("wa-grid")
										               .add(new WaCheckbox("Show Average EKW")
												                    .setName("bonus.planning.showAverageEkw")
												                    .setID("bonus-planning-showAverageEkw")
												                    .bind("app.packingSession.bonusStructure.showAverageEkw"))
										               .add(new WaCheckbox("Show Waste")
												                    .setName("bonus.planning.showWaste")
												                    .setID("bonus-planning-showWaste")
												                    .bind("app.packingSession.bonusStructure.showWaste"))
											               .add(new WaCheckbox("Waste as EKW")
													                    .setName("bonus.planning.wasteAsEKW")
													                    .setID("bonus-planning-wasteAsEKW")
													                    .bind("app.packingSession.bonusStructure.wasteAsEKW"))
										               .add(new WaInput("Top/Bottom X Stations")
												                    .setType("number")
												                    .setID("graph-topXNumber")
												                    .setName("graph-topXNumber")
												                    .bind("app.packingSession.bonusStructure.topXNumber"))
										               .add(new WaCheckbox("Include stations with 0")
												                    .setName("bonus.planning.includeZeroStations")
												                    .setID("bonus-planning-includeZeroStations")
												                    .bind("app.packingSession.bonusStructure.includeZeroStations"))
											               .add(new WaCheckbox("Show Waste Average Line")
													                    .setName("bonus.planning.showWasteAverageLine")
													                    .setID("bonus-planning-showWasteAverageLine")
													                    .bind("app.packingSession.bonusStructure.showWasteAverageLine"))
							               )
						            )

						     .add(new WaDetails()
								          .setSummarySlot(new WaCallout<>().setAppearance(Appearance.Outlined).addStyle("width", "100%").setVariant(Variant.Neutral).setText("Dashboard Configuration (Default for Graphs)"))
								          .add(new WaCluster().addClass("wa-grid")
										               .add(new NgLet("slide", "app.farm?.packingSheds?.at(0)?.dashboardConfig"))
										               .add(new MonitorSlideForm().addOverrideAttribute("[slide]", "app.farm?.packingSheds?.at(0)?.dashboardConfig")))
								          .add(new WaStack()
										               .add(new WaButton("Save Dashboard Configuration").setAppearance(Appearance.Outlined).setVariant(Variant.Brand).setPrefix(new Icon("floppy-disk"))
												               .addEvent(new SaveDefaultDashboardConfigEvent()))
							          ))
						     .add(new WaDetails()
								          .setSummarySlot(new WaCallout<>().setAppearance(Appearance.Outlined).addStyle("width", "100%").setVariant(Variant.Neutral).setText("Box & Pallet Alerts"))
								          .add(new WaCluster().addClass("wa-grid")
										               .add(new WaCheckbox("Show Pack Instruction Box Alerts")
												                    .setName("bonus.planning.showPackInstructionBoxAlerts")
												                    .setID("bonus-planning-showPackInstructionBoxAlerts")
												                    .bind("app.packingSession.bonusStructure.showPackInstructionBoxAlerts"))
										               .add(new WaCheckbox("Show Pack Instruction Pallet Alerts")
												                    .setName("bonus.planning.showPackInstructionPalletAlerts")
												                    .setID("bonus-planning-showPackInstructionPalletAlerts")
												                    .bind("app.packingSession.bonusStructure.showPackInstructionPalletAlerts"))
										               .add(new WaCheckbox("Barcodes Ignore Duplicate")
												                    .setName("bonus.planning.barcodesIgnoreDuplicate")
												                    .setID("bonus-planning-barcodesIgnoreDuplicate")
												                    .bind("app.packingSession.bonusStructure.barcodesIgnoreDuplicate"))
							               ))
						     .add(new WaStack()
								          .add(new WaButton("Save Bonus Configuration").setAppearance(Appearance.Outlined).setVariant(Variant.Brand).setPrefix(new Icon("floppy-disk"))
										               .addEvent(new SaveBonusConfigurationEvent()))
							          ))))
		);
		// The split panel is the first child of the host, so it comes before the dialog in
		// document order.
		add(splitPanel);
		// The dialog is added beside the split panel rather than inside either pane. This keeps it
		// in the page whichever tab or line is shown, as long as app.farm holds.
		add(new AddLineDialog());
	}
}
