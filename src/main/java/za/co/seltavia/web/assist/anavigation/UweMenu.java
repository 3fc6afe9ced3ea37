/*
 * Builds a navigation header as a tree of Web Awesome components that renders into an Angular
 * template, with all its state held in fields of the template's `app` object. The top row is a
 * radio group of four button-style tabs, each routed to a path and writing its value into
 * app.selectedScreenTab on click. Two NgIf blocks below read that field. The season block shows
 * sub-tabs bound to app.selectedSeasonTab. The session block shows a Scale/Barcode toggle bound to
 * app.scaleOrBarcode and sub-tabs bound to app.selectedSessionTab. Tooltips find their targets
 * through the element ids set on each radio.
 */
package za.co.seltavia.web.assist.anavigation;

import com.jwebmp.core.base.angular.client.annotations.constructors.NgConstructorBody;
import com.jwebmp.core.base.angular.components.NgIf;
import com.jwebmp.core.base.angular.modules.services.angular.AngularRoutingModule;
import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.webawesome.components.Size;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.radio.WaRadio;
import com.jwebmp.webawesome.components.radio.WaRadioGroup;
import com.jwebmp.webawesome.components.splitpanel.WaSplitPanel;
import com.jwebmp.webawesome.components.tooltip.WaTooltip;

@NgConstructorBody("")
public class UweMenu extends DivSimple<UweMenu>
{

	public UweMenu()
	{
		WaSplitPanel.split(this);

		var radioGroup = new WaRadioGroup().setName("pageChosen")
		                                   .setSize(Size.Small);
		radioGroup.setOrientation("horizontal");
		// The initial value is read from the same field that bind() tracks, so the checked tab
		// matches app.selectedScreenTab on first render and the two stay linked after that.
		radioGroup.setInitialValue("{{app.selectedScreenTab}}");
		radioGroup.bind("app.selectedScreenTab");

		// Season
		var screenTabSeason = new WaRadio<>("season", "Season").setAppearance("button");
		// The id is the only link to the matching tooltip's "for" attribute further down, so
		// renaming it means renaming that attribute too.
		screenTabSeason.setID("screenTabSeasonRadio");
		// The click handler writes the tab value directly as well as navigating, so the NgIf
		// blocks below that compare app.selectedScreenTab react to the click.
		radioGroup.add(AngularRoutingModule.applyRoute(screenTabSeason, "/season", null)
		                                   .addAttribute("(click)", "app.selectedScreenTab = 'season'"));

		// Session
		var screenTabSession = new WaRadio<>("session", "Session").setAppearance("button");
		screenTabSession.setID("screenTabSessionRadio");
		// The Session tab opens /session/stations, the same route as the "session" sub-tab in the
		// session block.
		radioGroup.add(AngularRoutingModule.applyRoute(screenTabSession, "/session/stations", null)
		                                   .addAttribute("(click)", "app.selectedScreenTab = 'session'"));

		// Staff
		var screenTabStaff = new WaRadio<>("staff", "Staff").setAppearance("button");
		screenTabStaff.setID("screenTabStaffRadio");
		radioGroup.add(AngularRoutingModule.applyRoute(screenTabStaff, "/staff", null)
		                                   .addAttribute("(click)", "app.selectedScreenTab = 'staff'"));

		// Instructions
		var screenTabInstructions = new WaRadio<>("instructions", "Instructions").setAppearance("button");
		screenTabInstructions.setID("screenTabInstructionsRadio");
		radioGroup.add(AngularRoutingModule.applyRoute(screenTabInstructions, "/instructions/instructions", null)
		                                   .addAttribute("(click)", "app.selectedScreenTab = 'instructions'"));

		// Children render in the order they are added: the tab group, then its tooltips, then the
		// season block, then the session block.
		add(radioGroup);

		// Tooltips for the header tabs
		this.add(new WaTooltip().addAttribute("for", "screenTabSeasonRadio")
		                        .add("View Season overview and stats"));
		this.add(new WaTooltip().addAttribute("for", "screenTabSessionRadio")
		                        .add("Go to Session management"));
		this.add(new WaTooltip().addAttribute("for", "screenTabStaffRadio")
		                        .add("Manage staff records and assignments"));
		this.add(new WaTooltip().addAttribute("for", "screenTabInstructionsRadio")
		                        .add("Manage packing instructions"));

		// Season sub-tabs (show only when Season is selected)
		var seasonIf = new NgIf("app.selectedScreenTab === 'season'");
		var seasonTabsCluster = new WaCluster<>();

		// This group binds a different field from the top-level group, so its radio values are
		// separate from app.selectedScreenTab.
		var seasonTabsGroup = new WaRadioGroup<>().setSize(Size.Small)
		                                          .setOrientation("horizontal")
		                                          .setName("selectedSeasonTab")
		                                          .bind("app.selectedSeasonTab");
		var tabCurrent = new WaRadio<>("current", "Current").setAppearance("button");
		tabCurrent.setID("seasonTabCurrentRadio");
		seasonTabsGroup.add(AngularRoutingModule.applyRoute(tabCurrent, "/season/current", null)
		                                        .addAttribute("(click)", "app.selectedSeasonTab = 'current'"));
		var tabScorecards = new WaRadio<>("scorecards", "Scorecards").setAppearance("button");
		tabScorecards.setID("seasonTabScorecardsRadio");
		seasonTabsGroup.add(AngularRoutingModule.applyRoute(tabScorecards, "/season/scorecards", null)
		                                        .addAttribute("(click)", "app.selectedSeasonTab = 'scorecards'"));
		var tabOverview = new WaRadio<>("overview", "Overview").setAppearance("button");
		tabOverview.setID("seasonTabOverviewRadio");
		// The Overview sub-tab routes to /season, the same path as the top-level Season tab.
		seasonTabsGroup.add(AngularRoutingModule.applyRoute(tabOverview, "/season", null)
		                                        .addAttribute("(click)", "app.selectedSeasonTab = 'overview'"));
		// The group and its tooltips share one cluster, so the single NgIf shows or hides them
		// together.
		seasonTabsCluster.add(seasonTabsGroup);
		// Season sub-tab tooltips
		seasonTabsCluster.add(new WaTooltip().addAttribute("for", "seasonTabCurrentRadio")
		                                      .add("Live season view with current session chart"));
		seasonTabsCluster.add(new WaTooltip().addAttribute("for", "seasonTabScorecardsRadio")
		                                      .add("Season scorecards and sessions list"));
		seasonTabsCluster.add(new WaTooltip().addAttribute("for", "seasonTabOverviewRadio")
		                                      .add("Season overview dashboard"));
		seasonIf.add(seasonTabsCluster);
		add(seasonIf);

		// Session sub-tabs (show only when Session is selected and the session is not merely planned)
		var sessionIf = new NgIf("app.selectedScreenTab === 'session' && app.packingSession?.status !== 'PackingSessionPlanned'");
		var scaleBarcodeCluster = new WaCluster<>();
		var scaleBarcodeGroup = new WaRadioGroup<>().setSize(Size.Small)
		                                            .bind("app.scaleOrBarcode")
		                                            .setOrientation("horizontal")
		                                            .setName("scaleOrBarcode")
		                                            .setInitialValue("{{app.scaleOrBarcode}}");

		// The Scale and Barcode radios have no route; selecting one only changes
		// app.scaleOrBarcode. The capitalised values must match the strings written by the click
		// handlers.
		var scaleRadio = new WaRadio<>("Scale", "Scale").setAppearance("button");
		scaleRadio.setID("sessionScaleRadio");
		scaleBarcodeGroup.add(scaleRadio.addAttribute("(click)", "app.scaleOrBarcode = 'Scale'"));
		var barcodeRadio = new WaRadio<>("Barcode", "Barcode").setAppearance("button");
		barcodeRadio.setID("sessionBarcodeRadio");
		scaleBarcodeGroup.add(barcodeRadio.addAttribute("(click)", "app.scaleOrBarcode = 'Barcode'"));
		// The toggle sits in its own cluster, added to the session block before the sub-tab
		// cluster, so it renders above the sub-tabs.
		scaleBarcodeCluster.add(scaleBarcodeGroup);
		scaleBarcodeCluster.add(new WaTooltip().addAttribute("for", "sessionScaleRadio")
		                                         .add("Use scale-based timesheets and bonus"));
		scaleBarcodeCluster.add(new WaTooltip().addAttribute("for", "sessionBarcodeRadio")
		                                         .add("Use barcode-based timesheets and bonus"));
		sessionIf.add(scaleBarcodeCluster);

		var tabsCluster = new WaCluster<>();

		var sessionTabsGroup = new WaRadioGroup<>().setSize(Size.Small)
		                                           .setOrientation("horizontal")
		                                           .setName("selectedSessionTab")
		                                           .bind("app.selectedSessionTab");

		// The value "session" also appears on a top-level radio, but the two groups bind different
		// fields, so they do not clash.
		var tabSession = new WaRadio<>("session", "Session").setAppearance("button");
		tabSession.setID("sessionTabSessionRadio");
		sessionTabsGroup.add(AngularRoutingModule.applyRoute(tabSession, "/session/stations", null)
		                                         .addAttribute("(click)", "app.selectedSessionTab = 'session'"));


		var tabTimesheets = new WaRadio<>("timesheets", "Timesheet").setAppearance("button");
		tabTimesheets.setID("sessionTabTimesheetsRadio");
		sessionTabsGroup.add(AngularRoutingModule.applyRoute(tabTimesheets, "/session/timesheets", null)
		                                         .addAttribute("(click)", "app.selectedSessionTab = 'timesheets'"));

		var tabBonus = new WaRadio<>("bonus", "Bonus").setAppearance("button");
		tabBonus.setID("sessionTabBonusRadio");
		sessionTabsGroup.add(AngularRoutingModule.applyRoute(tabBonus, "/session/bonus", null)
		                                         .addAttribute("(click)", "app.selectedSessionTab = 'bonus'"));

		var tabPackout = new WaRadio<>("packout", "Packout").setAppearance("button");
		tabPackout.setID("sessionTabPackoutRadio");
		sessionTabsGroup.add(AngularRoutingModule.applyRoute(tabPackout, "/session/packout", null));

		var tabLines = new WaRadio<>("lines", "Lines").setAppearance("button");
		tabLines.setID("sessionTabLinesRadio");
		sessionTabsGroup.add(AngularRoutingModule.applyRoute(tabLines, "/session/lines", null)
		                                        .addAttribute("(click)", "app.selectedSessionTab = 'lines'"));

		var tabConfigure = new WaRadio<>("configure", "Configure").setAppearance("button");
		tabConfigure.setID("sessionTabConfigureRadio");
		sessionTabsGroup.add(AngularRoutingModule.applyRoute(tabConfigure, "/session/configure", null)
		                                         .addAttribute("(click)", "app.selectedSessionTab = 'configure'"));

		// As in the season block, the session sub-tab tooltips join their group's cluster and take
		// their targets from the ids set on each radio above.
		tabsCluster.add(sessionTabsGroup);
		// Session sub-tab tooltips
		tabsCluster.add(new WaTooltip().addAttribute("for", "sessionTabSessionRadio")
		                               .add("View current session overview and actions"));
		tabsCluster.add(new WaTooltip().addAttribute("for", "sessionTabTimesheetsRadio")
		                               .add("Enter and review timesheets"));
		tabsCluster.add(new WaTooltip().addAttribute("for", "sessionTabBonusRadio")
		                               .add("Configure and view bonus calculations"));
		tabsCluster.add(new WaTooltip().addAttribute("for", "sessionTabPackoutRadio")
		                               .add("View packout and production reporting"));
		tabsCluster.add(new WaTooltip().addAttribute("for", "sessionTabLinesRadio")
		                               .add("Manage packing lines and instructions"));
		tabsCluster.add(new WaTooltip().addAttribute("for", "sessionTabConfigureRadio")
		                               .add("Configure bonus structure and settings"));

		sessionIf.add(tabsCluster);
		add(sessionIf);
	}
}
