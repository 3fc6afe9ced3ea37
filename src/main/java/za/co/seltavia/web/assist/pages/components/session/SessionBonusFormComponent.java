/*
 * Renders a form for the current packing session's bonus, tracking, session start, graph and
 * barcode settings, each control two-way bound to a property of one bonus object. On init it reads
 * the session id from this.app.packingSessionId and, when that id is set, GETs
 * /rest/get-session-bonus and replaces bonus with the parsed response. A non-ok response, a fetch
 * or parse failure, or a missing id leaves bonus as it was, and nothing is reported. Both Save
 * buttons call saveBonus, which POSTs the whole bonus object as JSON to /rest/set-session-bonus
 * when a session id exists, with any failure swallowed.
 */
package za.co.seltavia.web.assist.pages.components.session;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.functions.NgOnInit;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.WaStack;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;
import com.jwebmp.webawesome.components.callout.WaCallout;
import com.jwebmp.webawesome.components.checkbox.WaCheckbox;
import com.jwebmp.webawesome.components.details.WaDetails;
import com.jwebmp.webawesome.components.input.WaInput;

import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.theme.Icon;

/**
 * Bonus/Tracking configuration form for the current packing session.
 */
@NgComponent ("uwe-session-bonus-form")
@NgComponentReference (AppProvider.class)
@NgOnInit ("""
          try {
            // Use AppProvider's viewPackingSessionId
            const sid = this.app.packingSessionId;
            if (sid) {
              fetch(`/rest/get-session-bonus?sessionId=${sid}`)
                .then(r => r && r.ok ? r.json() : null)
                .then(b => {
                  if (!b) { return; }
                  (this as any).bonus = b;
                  // replace reference to trigger updates in bindings if needed
                  (this as any).bonus = { ...(this as any).bonus };
                })
                .catch(() => {});
            }
          } catch (_) { }
        """)
@NgField ("public bonus: any = {};")
@NgMethod ("""
          saveBonus(): void {
            try {
              // Use AppProvider's viewPackingSessionId
              const sid = this.app.packingSessionId;
              const bonus = (this as any).bonus || {};
              if (!sid) { return; }
              fetch(`/rest/set-session-bonus?sessionId=${sid}`, {
                method: 'POST',
                headers: { 'Content-Type': 'application/json' },
                body: JSON.stringify(bonus)
              }).catch(() => {});
            } catch (_) { }
          }
        """)
public class SessionBonusFormComponent
		extends DivSimple<SessionBonusFormComponent>
		implements INgComponent<SessionBonusFormComponent>
{
	
	// Only lays out controls. Loading and saving happen in the Angular hooks and method declared
	// on the class, and every control's binding path starts with bonus, so the fetched object
	// drives what is shown. After a successful load, bonus is set to the response and then to a
	// shallow spread copy of it. Top-level properties get a fresh object reference, while nested
	// objects inside it stay shared with the response.
	public SessionBonusFormComponent()
	{
		// Renders as a form element. Each control's name repeats its bonus binding path, and each
		// checkbox id ends in -local, so these ids stay distinct from controls that bind the same
		// properties elsewhere, such as the one noted under Planning → Configuration.
		setTag("form");
		// The outer stack holds a Save button at the top, five collapsible sections whose
		// summaries are full-width callouts (Bonus Configuration, Tracking Options, Session Start
		// Configuration, Graph Options, Barcode Configuration), and a second identical Save button
		// at the bottom. saveBonus sends the whole object, so properties returned by the server
		// without a control here are posted back unchanged. If the load never succeeded, bonus
		// starts as an empty object and only the properties the user has touched are sent.
		add(new WaStack()
				    .add(new WaStack()
						         .add(new WaButton("Save Bonus Configuration")
						                      .setAppearance(Appearance.Outlined)
						                      .setVariant(Variant.Brand)
						                      .setPrefix(new Icon("arrow-down-to-line"))
						                      .addAttribute("(click)", "saveBonus()")))
				    .add(new WaDetails()
						         .setSummarySlot(new WaCallout<>().setAppearance(Appearance.Outlined)
						                                          .addStyle("width", "100%")
						                                          .setVariant(Variant.Success)
						                                          .setText("Bonus Configuration"))
						         .add(new WaCluster()
								              .addClass("wa-split")
								              .add(new WaCheckbox("Pay Per Instruction Unit")
										                   .setName("bonus.payPerInstructionUnit")
										                   .setID("bonus-payPerInstructionUnit-local")
								                              .bind("bonus.payPerInstructionUnit"))
								              .add(new WaCheckbox("Target Does Not Accumulate Per Staff")
										                   .setName("bonus.targetDoesNotAccumulatePerStaff")
										                   .setID("bonus-targetDoesNotAccumulatePerStaff-local")
								                              .bind("bonus.targetDoesNotAccumulatePerStaff")
								                              .addAttribute("title", "Same setting also available under Planning → Configuration"))
								              .add(new WaCheckbox("Pay Per Token")
										                   .setName("bonus.payPerToken")
										                   .setID("bonus-payPerToken-local")
								                              .bind("bonus.payPerToken"))
								              .add(new WaCheckbox("Staff Earn Individually")
										                   .setName("bonus.staffEarnIndividually")
										                   .setID("bonus-staffEarnIndividually-local")
								                              .bind("bonus.staffEarnIndividually"))
						              ).add(new WaCluster()
								                    .addClass("wa-split")
								                    .add(new WaInput("Token Value", "number")
										                         .setName("bonus.tokenValue")
								                                    .bind("bonus.tokenValue"))
								                    .add(new WaInput("Units Of Target Reach (EKW)", "number")
										                         .setName("bonus.numberOfUnitsOfTargetReachEKW")
								                                    .bind("bonus.numberOfUnitsOfTargetReachEKW"))
								                    .add(new WaInput("Cents per EKW Thereafter", "number")
										                         .setName("bonus.payTheStaffMemberCentsPerEKWThereafter")
								                                    .bind("bonus.payTheStaffMemberCentsPerEKWThereafter"))
								                    .add(new WaCheckbox("Station Total Target Must Be Reached")
										                         .setName("bonus.stationTotalTargetMustBeReached")
										                         .setID("bonus-stationTotalTargetMustBeReached-local")
								                                    .bind("bonus.stationTotalTargetMustBeReached"))
						                    ))
				    .add(new WaDetails()
						         .setSummarySlot(new WaCallout<>().setAppearance(Appearance.Outlined)
						                                          .addStyle("width", "100%")
						                                          .setVariant(Variant.Neutral)
						                                          .setText("Tracking Options"))
						         .add(new WaCluster()
								              .addClass("wa-grid")
								              .add(new WaCheckbox("Track Progress By Hour")
										                   .setName("bonus.trackProgressByHour")
										                   .setID("bonus-trackProgressByHour-local")
								                              .bind("bonus.trackProgressByHour"))
								              .add(new WaInput("Shift Duration (hours)", "number")
										                   .setName("bonus.shiftDuration")
								                              .bind("bonus.shiftDuration"))
						              ))
				    .add(new WaDetails()
						         .setSummarySlot(new WaCallout<>().setAppearance(Appearance.Outlined)
						                                          .addStyle("width", "100%")
						                                          .setVariant(Variant.Neutral)
						                                          .setText("Session Start Configuration"))
						         .add(new WaCluster()
								              .addClass("wa-grid")
								              .add(new WaCheckbox("Start Dashboards On Start")
										                   .setName("bonus.startDashboardsOnStart")
										                   .setID("bonus-startDashboardsOnStart-local")
								                              .bind("bonus.startDashboardsOnStart"))
								              .add(new WaCheckbox("Require Set My Shed")
										                   .setName("bonus.requireSetMyShed")
										                   .setID("bonus-requireSetMyShed-local")
								                              .bind("bonus.requireSetMyShed"))
								              .add(new WaCheckbox("Log Out All On Start")
										                   .setName("bonus.logOutAllOnStart")
										                   .setID("bonus-logOutAllOnStart-local")
								                              .bind("bonus.logOutAllOnStart"))
								              .add(new WaCheckbox("Clear Session On Start")
										                   .setName("bonus.clearSessionOnStart")
										                   .setID("bonus-clearSessionOnStart-local")
								                              .bind("bonus.clearSessionOnStart"))
								              .add(new WaCheckbox("Import staff on Start")
										                   .setName("bonus.importStaffStartingStations")
										                   .setID("bonus-importStaffStartingStations-local")
								                              .bind("bonus.importStaffStartingStations"))
						              ))
				    .add(new WaDetails()
						         .setSummarySlot(new WaCallout<>().setAppearance(Appearance.Outlined)
						                                          .addStyle("width", "100%")
						                                          .setVariant(Variant.Neutral)
						                                          .setText("Graph Options"))
						         .add(new WaCluster()
								              .addClass("wa-grid")
								              .add(new WaCheckbox("Show Average EKW")
										                   .setName("bonus.showAverageEkw")
										                   .setID("bonus-showAverageEkw-local")
								                              .bind("bonus.showAverageEkw"))
								              .add(new WaCheckbox("Show Waste")
										                   .setName("bonus.showWaste")
										                   .setID("bonus-showWaste-local")
								                              .bind("bonus.showWaste"))
								              .add(new WaCheckbox("Waste as EKW")
										                   .setName("bonus.wasteAsEKW")
										                   .setID("bonus-wasteAsEKW-local")
								                              .bind("bonus.wasteAsEKW"))
								              .add(new WaInput("Top/Bottom X Stations").setType("number")
										                   .setID("graph-topXNumber-local")
										                   .setName("bonus.topXNumber")
								                              .bind("bonus.topXNumber"))
								              .add(new WaCheckbox("Include stations with 0")
										                   .setName("bonus.includeZeroStations")
										                   .setID("bonus-includeZeroStations-local")
								                              .bind("bonus.includeZeroStations"))
								              .add(new WaCheckbox("Show Waste Average Line")
										                   .setName("bonus.showWasteAverageLine")
										                   .setID("bonus-showWasteAverageLine-local")
								                              .bind("bonus.showWasteAverageLine"))
						              ))
				    .add(new WaDetails()
						         .setSummarySlot(new WaCallout<>().setAppearance(Appearance.Outlined)
						                                          .addStyle("width", "100%")
						                                          .setVariant(Variant.Neutral)
						                                          .setText("Barcode Configuration"))
						         .add(new WaCluster()
								              .addClass("wa-grid")
								              .add(new WaCheckbox("Ignore Duplicate Barcodes")
										                   .setName("bonus.barcodesIgnoreDuplicate")
										                   .setID("bonus-barcodesIgnoreDuplicate-local")
								                              .bind("bonus.barcodesIgnoreDuplicate"))
								              .add(new WaCheckbox("Show Pack Instruction Box Alerts")
										                   .setName("bonus.showPackInstructionBoxAlerts")
										                   .setID("bonus-showPackInstructionBoxAlerts-local")
								                              .bind("bonus.showPackInstructionBoxAlerts"))
								              .add(new WaCheckbox("Show Pack Instruction Pallet Alerts")
										                   .setName("bonus.showPackInstructionPalletAlerts")
										                   .setID("bonus-showPackInstructionPalletAlerts-local")
								                              .bind("bonus.showPackInstructionPalletAlerts"))
						              ))
				    .add(new WaStack()
						         .add(new WaButton("Save Bonus Configuration")
						                      .setAppearance(Appearance.Outlined)
						                      .setVariant(Variant.Brand)
						                      .setPrefix(new Icon("arrow-down-to-line"))
						                      .addAttribute("(click)", "saveBonus()"))));
	}
}
