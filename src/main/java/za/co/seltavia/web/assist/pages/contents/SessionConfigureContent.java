/*
 * Builds the session configuration form, which is shown only while app.packingSession is set. Six
 * collapsible sections, each headed by an outlined callout, hold checkboxes and number inputs
 * bound to fields of app.packingSession.bonusStructure, so edits change that client-side object
 * directly. The dashboard section is the exception. Its form edits the dashboard configuration of
 * the farm's first packing shed, and it has its own save button that raises
 * SaveDefaultDashboardConfigEvent. A final button at the bottom raises SaveBonusConfigurationEvent
 * for the bonus structure.
 */
package za.co.seltavia.web.assist.pages.contents;

import com.jwebmp.core.base.angular.components.NgIf;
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
import com.jwebmp.webawesome.components.input.WaInput;

import za.co.seltavia.web.assist.events.SaveBonusConfigurationEvent;
import za.co.seltavia.web.assist.events.SaveDefaultDashboardConfigEvent;
import za.co.seltavia.web.assist.pages.forms.MonitorSlideForm;
import za.co.uweassist.web.theme.Icon;

/**
 * Layout-only component with no fields or methods; all behaviour lives in the bindings and in the
 * two save events wired up in the constructor. Checkbox names carry a bonus. prefix and their IDs
 * a bonus- prefix, while most number inputs use bare names and no IDs. Anything that looks these
 * controls up by name or ID must match these exact strings.
 */
public class SessionConfigureContent
		extends DivSimple<SessionConfigureContent>
{

	/**
	 * Instantiates a new Div
	 */
	public SessionConfigureContent()
	{
		// The NgIf guard keeps the whole form from rendering while app.packingSession is null or
		// undefined, and the ! assertions in every bonusStructure binding lean on that guard.
		// bonusStructure itself is not checked, so it must exist whenever a session does. The
		// dashboard bindings use optional chaining instead, because that data comes from app.farm
		// rather than the session. With no farm or no packing sheds, at(0) yields undefined and
		// MonitorSlideForm receives undefined as its slide. The bonus fields sit in wa-split
		// clusters and the other sections in wa-grid clusters.
		add(new NgIf("app.packingSession")
            .add(new WaStack()

                    // ─── Bonus Configuration ──────────────────────────
                    .add(new WaDetails()
                            .setSummarySlot(new WaCallout()
                                    .setAppearance(Appearance.Outlined)
                                    .addStyle("width", "100%")
                                    .setVariant(Variant.Success)
                                    .setText("Bonus Configuration"))
                            .add(new WaCluster()
                                    .addClass("wa-split")
                                    .add(new WaCheckbox("Pay Per Instruction Unit")
                                            .setName("bonus.payPerInstructionUnit")
                                            .setID("bonus-payPerInstructionUnit")
                                            .bind("app.packingSession!.bonusStructure.payPerInstructionUnit")
                                    )
                                    .add(new WaCheckbox("Target Does Not Accumulate Per Staff")
                                            .setName("bonus.targetDoesNotAccumulatePerStaff")
                                            .setID("bonus-targetDoesNotAccumulatePerStaff")
                                            .bind("app.packingSession!.bonusStructure.targetDoesNotAccumulatePerStaff")
                                            .addAttribute("title", "Same setting also available under Planning → Configuration")
                                    )
                                    .add(new WaCheckbox("Pay Per Token")
                                            .setName("bonus.payPerToken")
                                            .setID("bonus-payPerToken")
                                            .bind("app.packingSession!.bonusStructure.payPerToken")
                                    )
                                    .add(new WaCheckbox("Staff Earn Individually")
                                            .setName("bonus.staffEarnIndividually")
                                            .setID("bonus-staffEarnIndividually")
                                            .bind("app.packingSession!.bonusStructure.staffEarnIndividually")
                                    )
                            )
                            .add(new WaCluster()
                                    .addClass("wa-split")
                                    .add(new WaInput("Token Value", "number")
                                            .setName("tokenValue")
                                            .bind("app.packingSession!.bonusStructure.tokenValue")
                                    )
                                    .add(new WaInput("Target Reach (EKW)", "number")
                                            .setName("targetReachEkw")
                                            .bind("app.packingSession!.bonusStructure.targetReachEKW")
                                    )
                                    .add(new WaInput("Units Of Target Reach (EKW)", "number")
                                            .setName("targetReach")
                                            .bind("app.packingSession!.bonusStructure.numberOfUnitsOfTargetReachEKW")
                                    )
                                    .add(new WaInput("Cents per EKW Thereafter", "number")
                                            .setName("centsPerEKW")
                                            .bind("app.packingSession!.bonusStructure.payTheStaffMemberCentsPerEKWThereafter")
                                    )
                                    .add(new WaCheckbox("Station Total Target Must Be Reached")
                                            .setName("bonus.stationTotalTargetMustBeReached")
                                            .setID("bonus-stationTotalTargetMustBeReached")
                                            .bind("app.packingSession!.bonusStructure.stationTotalTargetMustBeReached")
                                    )
                            )
                    )

                    // ─── Tracking Options ────────────────────────────
                    .add(new WaDetails()
                            .setSummarySlot(new WaCallout()
                                    .setAppearance(Appearance.Outlined)
                                    .addStyle("width", "100%")
                                    .setVariant(Variant.Neutral)
                                    .setText("Tracking Options"))
                            .add(new WaCluster()
                                    .addClass("wa-grid")
                                    .add(new WaCheckbox("Track Progress By Hour")
                                            .setName("bonus.trackProgressByHour")
                                            .setID("bonus-trackProgressByHour")
                                            .bind("app.packingSession!.bonusStructure.trackProgressByHour")
                                    )
                                    .add(new WaInput("Shift Duration (hours)", "number")
                                            .setName("shiftDuration")
                                            .bind("app.packingSession!.bonusStructure.shiftDuration")
                                    )
                            )
                    )

                    // ─── Session Start Configuration ──────────────────
                    .add(new WaDetails()
                            .setSummarySlot(new WaCallout()
                                    .setAppearance(Appearance.Outlined)
                                    .addStyle("width", "100%")
                                    .setVariant(Variant.Neutral)
                                    .setText("Session Start Configuration"))
                            // Session Start checkboxes
                            .add(new WaCluster()
                                    .addClass("wa-grid")
                                    .add(new WaCheckbox("Stations Cleared On Start")
                                            .setName("bonus.stationsCleared")
                                            .setID("bonus-stationsCleared")
                                            .bind("app.packingSession!.bonusStructure.stationsCleared")
                                    )
                                    .add(new WaCheckbox("Start Dashboards On Start")
                                            .setName("bonus.startDashboardsOnStart")
                                            .setID("bonus-startDashboardsOnStart")
                                            .bind("app.packingSession!.bonusStructure.startDashboardsOnStart")
                                    )
                                    .add(new WaCheckbox("Require Set My Shed")
                                            .setName("bonus.requireSetMyShed")
                                            .setID("bonus-requireSetMyShed")
                                            .bind("app.packingSession!.bonusStructure.requireSetMyShed")
                                    )
                                    .add(new WaCheckbox("Log Out All On Start")
                                            .setName("bonus.logOutAllOnStart")
                                            .setID("bonus-logOutAllOnStart")
                                            .bind("app.packingSession!.bonusStructure.logOutAllOnStart")
                                    )
                                    .add(new WaCheckbox("Clear Session On Start")
                                            .setName("bonus.clearSessionOnStart")
                                            .setID("bonus-clearSessionOnStart")
                                            .bind("app.packingSession!.bonusStructure.clearSessionOnStart")
                                    )
                                    .add(new WaCheckbox("Import staff from starting stations on Start")
                                            .setName("bonus.importStaffStartingStations")
                                            .setID("bonus-importStaffStartingStations")
                                            .bind("app.packingSession!.bonusStructure.importStaffStartingStations")
                                    )
                            )
                    )

                    // ─── Graph Options ────────────────────────────────────
                    .add(new WaDetails()
                            .setSummarySlot(new WaCallout()
                                    .setAppearance(Appearance.Outlined)
                                    .addStyle("width", "100%")
                                    .setVariant(Variant.Neutral)
                                    .setText("Graph Options"))
                            // Checkboxes
                            .add(new WaCluster()
                                    .addClass("wa-grid")
                                    .add(new WaCheckbox("Show Average EKW")
                                            .setName("bonus.showAverageEkw")
                                            .setID("bonus-showAverageEkw")
                                            .bind("app.packingSession!.bonusStructure.showAverageEkw")
                                    )
                                    .add(new WaCheckbox("Show Waste")
                                            .setName("bonus.showWaste")
                                            .setID("bonus-showWaste")
                                            .bind("app.packingSession!.bonusStructure.showWaste")
                                    )
                                    .add(new WaCheckbox("Waste as EKW")
                                            .setName("bonus.wasteAsEKW")
                                            .setID("bonus-wasteAsEKW")
                                            .bind("app.packingSession!.bonusStructure.wasteAsEKW")
                                    )
                                    .add(new WaInput("Top/Bottom X Stations")
                                            .setType("number")
                                            .setID("graph-topXNumber")
                                            .setName("graph-topXNumber")
                                            .bind("app.packingSession!.bonusStructure.topXNumber"))
                                    .add(new WaCheckbox("Include stations with 0")
                                            .setName("bonus.includeZeroStations")
                                            .setID("bonus-includeZeroStations")
                                            .bind("app.packingSession!.bonusStructure.includeZeroStations")
                                    )
                                    .add(new WaCheckbox("Show Waste Average Line")
                                            .setName("bonus.showWasteAverageLine")
                                            .setID("bonus-showWasteAverageLine")
                                            .bind("app.packingSession!.bonusStructure.showWasteAverageLine")
                                    )
                            )
                    )

                    // ─── Dashboard Configuration ─────────────────────────────────
                    .add(new WaDetails()
                            .setSummarySlot(new WaCallout()
                                    .setAppearance(Appearance.Outlined)
                                    .addStyle("width", "100%")
                                    .setVariant(Variant.Neutral)
                                    .setText("Dashboard Configuration (Default for Graphs)"))
                            .add(new WaCluster()
                                    .addClass("wa-grid")
                                    .add(new NgLet("slide", "app.farm?.packingSheds?.at(0)?.dashboardConfig"))
                                    .add(new MonitorSlideForm()
                                            .addOverrideAttribute("[slide]", "app.farm?.packingSheds?.at(0)?.dashboardConfig"))
                            )
                            .add(new WaStack()
                                    .add(new WaButton("Save Dashboard Configuration")
                                            .setAppearance(Appearance.Outlined)
                                            .setVariant(Variant.Brand)
                                            .setPrefix(new Icon("floppy-disk"))
                                            .addEvent(new SaveDefaultDashboardConfigEvent())
                                    ))
                    )

                    // ─── Box & Pallet Alerts ────────────────────────
                    .add(new WaDetails()
                            .setSummarySlot(new WaCallout()
                                    .setAppearance(Appearance.Outlined)
                                    .addStyle("width", "100%")
                                    .setVariant(Variant.Neutral)
                                    .setText("Box & Pallet Alerts"))
                            .add(new WaCluster()
                                    .addClass("wa-grid")
                                    .add(new WaCheckbox("Show Pack Instruction Box Alerts")
                                            .setName("bonus.showPackInstructionBoxAlerts")
                                            .setID("bonus-showPackInstructionBoxAlerts")
                                            .bind("app.packingSession!.bonusStructure.showPackInstructionBoxAlerts")
                                    )
                                    .add(new WaCheckbox("Show Pack Instruction Pallet Alerts")
                                            .setName("bonus.showPackInstructionPalletAlerts")
                                            .setID("bonus-showPackInstructionPalletAlerts")
                                            .bind("app.packingSession!.bonusStructure.showPackInstructionPalletAlerts")
                                    )
                                    .add(new WaCheckbox("Barcodes Ignore Duplicate")
                                            .setName("bonus.barcodesIgnoreDuplicate")
                                            .setID("bonus-barcodesIgnoreDuplicate")
                                            .bind("app.packingSession!.bonusStructure.barcodesIgnoreDuplicate")
                                    )
                            )
                    )

                    //Bottom Save
                    .add(new WaStack()
                            .add(new WaButton("Save Bonus Configuration")
                                    .setAppearance(Appearance.Outlined)
                                    .setVariant(Variant.Brand)
                                    .setPrefix(new Icon("floppy-disk"))
                                    .addEvent(new SaveBonusConfigurationEvent())
                            ))

            )
		);

	}
}
