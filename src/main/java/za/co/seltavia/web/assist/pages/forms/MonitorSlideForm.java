/*
 * Builds an Angular form component, registered as monitor-slide-form, that edits one slide object
 * passed in through the slide input and two-way binds every field to a property of that object.
 * All of the work happens in the constructor: it creates each field, groups the fields into
 * clusters by topic, then hands each cluster to a panel of a vertical tab group that opens on the
 * Slide tab. The slide's own boolean flags control which fields are shown, through *ngIf
 * attributes. Each colour picker works out its output format from the colour string it currently
 * holds.
 */
package za.co.seltavia.web.assist.pages.forms;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.components.NgInput;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.core.base.html.Form;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.WaStack;
import com.jwebmp.webawesome.components.checkbox.WaCheckbox;
import com.jwebmp.webawesome.components.colorpicker.WaColorPicker;
import com.jwebmp.webawesome.components.details.WaDetails;
import com.jwebmp.webawesome.components.input.WaInput;
import com.jwebmp.webawesome.components.radio.WaRadio;
import com.jwebmp.webawesome.components.radio.WaRadioGroup;
import com.jwebmp.webawesome.components.tabgroup.TabPlacement;
import com.jwebmp.webawesome.components.tabgroup.WaTab;
import com.jwebmp.webawesome.components.tabgroup.WaTabGroup;
import com.jwebmp.webawesome.components.tabgroup.WaTabPanel;

import za.co.seltavia.web.assist.providers.monitors.MonitorSlideProvider;

/**
 * The selector, the component reference and the slide input are all declared here. Every binding
 * string below reaches the input by calling slide(), so renaming the input also means changing
 * each of those strings.
 */
@NgComponent("monitor-slide-form")
@NgComponentReference(MonitorSlideProvider.class)
@NgInput(value = "slide", attributeReference = "slide")
public class MonitorSlideForm extends Form<MonitorSlideForm> implements INgComponent<MonitorSlideForm>
{
	/**
	 * Builds the whole component tree in one pass. No widget is kept in a field, so after
	 * construction each one is reachable only through the tree attached at the end.
	 */
	public MonitorSlideForm()
	{
		// The id is a constant string, so every instance of this form carries the same id.
		setID("monitorSlideForm");

		// The outer stack holds only the tab group. The wa-grid class applies the Web Awesome grid
		// layout utility to its children, as it does on every cluster below.
		WaStack root = new WaStack();
		root.addClass("wa-grid");

		WaDetails<?> slideDetails = new WaDetails<>();
		slideDetails.setSummary("Slideshow Details");
		slideDetails.setName("monitorSlide.top");

		WaCluster slideGrid = new WaCluster();
		slideGrid.addClass("wa-grid");

		// Plain div wrapper for the station, interval and type fields; it receives a single
		// cluster.
		DivSimple<?> stationsDetails = new DivSimple<>();

		WaCluster stationsGrid = new WaCluster();
		stationsGrid.addClass("wa-grid");

		// Station numbers are limited to 1 through 254 by the min and max attributes. setRequired
		// makes an empty value fail form validation. These are browser constraint attributes only;
		// this class performs no range check of its own.
		WaInput<?> startStation = new WaInput<>().setLabel("Start Station")
		                                         .setType("number")
		                                         .setRequired(true)
		                                         .setName("monitorSlide.startStation");
		// bind writes each edit back into slide().startStation and shows changes made elsewhere to
		// that property in the field.
		startStation.bind("slide().startStation");
		startStation.addAttribute("min", "1");
		startStation.addAttribute("max", "254");
		// End station uses the same required flag and the same 1 to 254 bounds as start station.
		WaInput<?> endStation = new WaInput<>().setLabel("End Station")
		                                       .setType("number")
		                                       .setRequired(true)
		                                       .setName("monitorSlide.endStation");
		endStation.bind("slide().endStation");
		endStation.addAttribute("min", "1");
		endStation.addAttribute("max", "254");

		// Per the label, the interval is in milliseconds. The bounds 5000 to 999999 allow from 5
		// seconds up to about 16.7 minutes (999999 ÷ 60000 ≈ 16.67).
		WaInput<?> interval = new WaInput<>().setLabel("Interval (ms)")
		                                     .setType("number")
		                                     .setRequired(true)
		                                     .setName("monitorSlide.interval");
		interval.bind("slide().interval");
		interval.addAttribute("min", "5000");
		interval.addAttribute("max", "999999");

		// The radio group writes the value of the chosen option into slide().type. Horizontal
		// orientation lays the options out in a row rather than a column.
		WaRadioGroup<?> slideType = new WaRadioGroup<>().setLabel("Slide Type")
		                                                .setName("slideType")
		                                                .setOrientation("horizontal")
		                                                .bind("slide().type");
		// Button appearance draws each option as a toggle button instead of a round radio; the
		// group still allows only one selection at a time.
		slideType.add(new WaRadio("Barcode", "Barcode").setAppearance("button"));
		slideType.add(new WaRadio("Scales", "Scale").setAppearance("button"));

		// Each checkbox binds to a boolean on the slide. Several of these booleans also drive
		// *ngIf on later fields, so ticking or clearing one shows or hides those fields straight
		// away. The cast gives the chained result the declared WaCheckbox type.
		WaCheckbox<?> showLegend = (WaCheckbox<?>) new WaCheckbox("Legend").setName("monitorSlide.showLegend")
		                                                                    .bind("slide().showLegend");
		WaCheckbox<?> showTitle = (WaCheckbox<?>) new WaCheckbox("Title").setName("monitorSlide.showTitle")
		                                                                   .bind("slide().showTitle");
		WaCheckbox<?> showGrid = (WaCheckbox<?>) new WaCheckbox("Grid Lines").setName("monitorSlide.showGridLines")
		                                                                       .bind("slide().showGridLines");

		// The title input appears only while showTitle is true. Unlike the station fields it is
		// not required.
		WaInput<?> title = new WaInput<>().setLabel("Title")
		                                  .setPlaceholder("Title")
		                                  .setName("monitorSlide.title");
		title.bind("slide().dashboardName");
		// When its expression is false, *ngIf removes the element from the DOM, so a hidden title
		// field takes no part in form validation. maxlength stops typing past 20 characters.
		// minlength flags one or two characters as too short, but an empty field passes because
		// minlength does not apply to an empty value.
		title.addAttribute("*ngIf", "slide().showTitle");
		title.addAttribute("minlength", "3");
		title.addAttribute("maxlength", "20");

		// The grid background picker has no visibility flag and is shown whether or not grid lines
		// are enabled.
		WaColorPicker<?> gridBack = new WaColorPicker<>().setLabel("Grid Background")
		                                                 .bind("slide().gridBackColour");
		gridBack.addAttribute("name", "monitorSlide.gridBackColour");
		// The [format] binding chooses the picker's notation from the prefix of the current
		// string, so the value is written back in the notation it arrived in. For example,
		// "#1e90ff" gives hex, "rgba(0,0,0,0.5)" starts with rgb so it gives rgb, and "hsl(200 50%
		// 50%)" gives hsl. A null or undefined value becomes '' through || and falls through to
		// hex, as does a named colour such as "red". Every colour picker below repeats this
		// expression with only the property name changed.
		gridBack.addAttribute("[format]",
		                      "(slide().gridBackColour || '').startsWith('#') ? 'hex' : " +
		                      "(slide().gridBackColour || '').startsWith('rgb') ? 'rgb' : " +
		                      "(slide().gridBackColour || '').startsWith('hsl') ? 'hsl' : " +
		                      "(slide().gridBackColour || '').startsWith('hsv') ? 'hsv' : 'hex'");
		// The grid line picker appears only while showGridLines is true; the background picker
		// above stays visible regardless.
		WaColorPicker<?> gridLine = new WaColorPicker<>().setLabel("Grid Line Colour")
		                                                 .bind("slide().gridLineColour");
		gridLine.addAttribute("name", "monitorSlide.gridLineColour");
		gridLine.addAttribute("*ngIf", "slide().showGridLines");
		gridLine.addAttribute("[format]",
		                      "(slide().gridLineColour || '').startsWith('#') ? 'hex' : " +
		                      "(slide().gridLineColour || '').startsWith('rgb') ? 'rgb' : " +
		                      "(slide().gridLineColour || '').startsWith('hsl') ? 'hsl' : " +
		                      "(slide().gridLineColour || '').startsWith('hsv') ? 'hsv' : 'hex'");

		// The order in which fields are added is the order they appear on screen within the
		// cluster.
		stationsGrid.add(startStation);
		stationsGrid.add(endStation);
		stationsGrid.add(interval);
		stationsGrid.add(slideType);
		stationsDetails.add(stationsGrid);

		// The display group holds the legend and title toggles followed by the title input that
		// the title toggle reveals.
		DivSimple<?> displayDetails = new DivSimple<>();
		WaCluster displayGrid = new WaCluster();
		displayGrid.addClass("wa-grid");
		displayGrid.add(showLegend);
		displayGrid.add(showTitle);
		displayGrid.add(title);
		displayDetails.add(displayGrid);

		// The grid group nests two clusters so the on/off toggle sits apart from the pair of
		// colour pickers.
		DivSimple<?> gridDetails = new DivSimple<>();
		WaCluster gridGrid = new WaCluster();
		gridGrid.addClass("wa-grid");

		WaCluster gridToggle = new WaCluster();
		gridToggle.addClass("wa-grid");
		gridToggle.add(showGrid);
		WaCluster gridColours = new WaCluster();
		gridColours.addClass("wa-grid");
		gridColours.add(gridBack);
		gridColours.add(gridLine);
		gridGrid.add(gridToggle);
		gridGrid.add(gridColours);
		gridDetails.add(gridGrid);

		// The metadata group holds the dashboard name and report name text fields; neither field
		// has a length limit or a required flag.
		DivSimple<?> metaDetails = new DivSimple<>();
		WaCluster metaGrid = new WaCluster();
		metaGrid.addClass("wa-grid");

		// Bound to slide().dashboardReportName. The name field below binds to
		// slide().dashboardName.
		WaInput<?> reportName = new WaInput<>().setLabel("Report Name")
		                                       .setPlaceholder("Report Name")
		                                       .setName("monitorSlide.dashboardReportName");
		reportName.bind("slide().dashboardReportName");

		WaInput<?> dashboardName = new WaInput<>().setLabel("Name")
		                                          .setPlaceholder("Dashboard Name")
		                                          .setName("monitorSlide.dashboardName");
		dashboardName.bind("slide().dashboardName");

		metaGrid.add(dashboardName);
		metaGrid.add(reportName);
		metaDetails.add(metaGrid);

		// Collects the four groups in the order stations, display, metadata, grid. This cluster is
		// what the Slide tab panel receives further down.
		slideGrid.add(stationsDetails);
		slideGrid.add(displayDetails);
		slideGrid.add(metaDetails);
		slideGrid.add(gridDetails);
		slideDetails.add(slideGrid);

		WaDetails<?> packedDetails = new WaDetails<>();
		packedDetails.setSummary("Packed");
		packedDetails.setName("monitorSlide.top");

		WaCluster packedGrid = new WaCluster();
		packedGrid.addClass("wa-grid");

		// The Packed tab has fill, border and text colours and no toggle, so all three pickers are
		// always shown.
		WaColorPicker<?> packed = new WaColorPicker<>().setLabel("Packed Fill")
		                                               .bind("slide().packedColour");
		packed.addAttribute("name", "monitorSlide.packedColour");
		packed.addAttribute("[format]",
		                    "(slide().packedColour || '').startsWith('#') ? 'hex' : " +
		                    "(slide().packedColour || '').startsWith('rgb') ? 'rgb' : " +
		                    "(slide().packedColour || '').startsWith('hsl') ? 'hsl' : " +
		                    "(slide().packedColour || '').startsWith('hsv') ? 'hsv' : 'hex'");

		WaColorPicker<?> packedBorder = new WaColorPicker<>().setLabel("Packed Border")
		                                                     .bind("slide().packedBorderColour");
		packedBorder.addAttribute("name", "monitorSlide.packedBorderColour");
		packedBorder.addAttribute("[format]",
		                          "(slide().packedBorderColour || '').startsWith('#') ? 'hex' : " +
		                          "(slide().packedBorderColour || '').startsWith('rgb') ? 'rgb' : " +
		                          "(slide().packedBorderColour || '').startsWith('hsl') ? 'hsl' : " +
		                          "(slide().packedBorderColour || '').startsWith('hsv') ? 'hsv' : 'hex'");

		WaColorPicker<?> packedText = new WaColorPicker<>().setLabel("Packed Text")
		                                                   .bind("slide().packedTextColour");
		packedText.addAttribute("name", "monitorSlide.packedTextColour");
		packedText.addAttribute("[format]",
		                        "(slide().packedTextColour || '').startsWith('#') ? 'hex' : " +
		                        "(slide().packedTextColour || '').startsWith('rgb') ? 'rgb' : " +
		                        "(slide().packedTextColour || '').startsWith('hsl') ? 'hsl' : " +
		                        "(slide().packedTextColour || '').startsWith('hsv') ? 'hsv' : 'hex'");

		// Fill, border and text sit together in one inner cluster, which becomes the content of
		// the Packed tab panel.
		WaCluster packedColours = new WaCluster();
		packedColours.addClass("wa-grid");
		packedColours.add(packed);
		packedColours.add(packedBorder);
		packedColours.add(packedText);
		packedGrid.add(packedColours);
		packedDetails.add(packedGrid);

		WaDetails<?> bonusDetails = new WaDetails<>();
		bonusDetails.setSummary("Bonus");
		bonusDetails.setName("monitorSlide.top");

		WaCluster bonusGridContainer = new WaCluster();
		bonusGridContainer.addClass("wa-grid");

		// Bonus follows the same layout as Packed: three always-visible pickers for fill, border
		// and text.
		WaColorPicker<?> bonus = new WaColorPicker<>().setLabel("Bonus Fill")
		                                              .bind("slide().bonusColour");
		bonus.addAttribute("name", "monitorSlide.bonusColour");
		bonus.addAttribute("[format]",
		                   "(slide().bonusColour || '').startsWith('#') ? 'hex' : " +
		                   "(slide().bonusColour || '').startsWith('rgb') ? 'rgb' : " +
		                   "(slide().bonusColour || '').startsWith('hsl') ? 'hsl' : " +
		                   "(slide().bonusColour || '').startsWith('hsv') ? 'hsv' : 'hex'");

		WaColorPicker<?> bonusBorder = new WaColorPicker<>().setLabel("Bonus Border")
		                                                    .bind("slide().bonusBorderColour");
		bonusBorder.addAttribute("name", "monitorSlide.bonusBorderColour");
		bonusBorder.addAttribute("[format]",
		                         "(slide().bonusBorderColour || '').startsWith('#') ? 'hex' : " +
		                         "(slide().bonusBorderColour || '').startsWith('rgb') ? 'rgb' : " +
		                         "(slide().bonusBorderColour || '').startsWith('hsl') ? 'hsl' : " +
		                         "(slide().bonusBorderColour || '').startsWith('hsv') ? 'hsv' : 'hex'");

		WaColorPicker<?> bonusText = new WaColorPicker<>().setLabel("Bonus Text")
		                                                  .bind("slide().bonusTextColour");
		bonusText.addAttribute("name", "monitorSlide.bonusTextColour");
		bonusText.addAttribute("[format]",
		                       "(slide().bonusTextColour || '').startsWith('#') ? 'hex' : " +
		                       "(slide().bonusTextColour || '').startsWith('rgb') ? 'rgb' : " +
		                       "(slide().bonusTextColour || '').startsWith('hsl') ? 'hsl' : " +
		                       "(slide().bonusTextColour || '').startsWith('hsv') ? 'hsv' : 'hex'");

		// The bonus colour cluster is wrapped in bonusGridContainer, which is the cluster the
		// Bonus tab panel receives.
		WaCluster bonusColours = new WaCluster();
		bonusColours.addClass("wa-grid");
		bonusColours.add(bonus);
		bonusColours.add(bonusBorder);
		bonusColours.add(bonusText);
		bonusGridContainer.add(bonusColours);
		bonusDetails.add(bonusGridContainer);

		WaDetails<?> targetDetails = new WaDetails<>();
		targetDetails.setSummary("Target");
		targetDetails.setName("monitorSlide.top");

		WaCluster targetGrid = new WaCluster();
		targetGrid.addClass("wa-grid");

		// The name is split across two literals that concatenate to monitorSlide.showTargetLine,
		// matching the naming pattern of the other fields.
		WaCheckbox<?> showTarget = (WaCheckbox<?>) new WaCheckbox("Target Line").setName("monitorSlide" +
		                                                                                 ".showTargetLine")
		                                                                         .bind("slide().showTargetLine");
		// The target marker picker appears only while showTargetLine is true.
		WaColorPicker<?> targetMarker = new WaColorPicker<>().setLabel("Target Marker")
		                                                     .bind("slide().targetLineColour");
		targetMarker.addAttribute("name", "monitorSlide.targetLineColour");
		targetMarker.addAttribute("[format]",
		                          "(slide().targetLineColour || '').startsWith('#') ? 'hex' : " +
		                          "(slide().targetLineColour || '').startsWith('rgb') ? 'rgb' : " +
		                          "(slide().targetLineColour || '').startsWith('hsl') ? 'hsl' : " +
		                          "(slide().targetLineColour || '').startsWith('hsv') ? 'hsv' : 'hex'");
		// When showTargetLine is false, both target pickers are removed from the DOM. The colour
		// values bound to them stay on the slide object unchanged.
		targetMarker.addAttribute("*ngIf", "slide().showTargetLine");

		WaColorPicker<?> targetBorder = new WaColorPicker<>().setLabel("Target Border")
		                                                     .bind("slide().targetLineBorderColour");
		targetBorder.addAttribute("name", "monitorSlide.targetLineBorderColour");
		targetBorder.addAttribute("[format]",
		                          "(slide().targetLineBorderColour || '').startsWith('#') ? 'hex' : " +
		                          "(slide().targetLineBorderColour || '').startsWith('rgb') ? 'rgb' : " +
		                          "(slide().targetLineBorderColour || '').startsWith('hsl') ? 'hsl' : " +
		                          "(slide().targetLineBorderColour || '').startsWith('hsv') ? 'hsv' : 'hex'");
		targetBorder.addAttribute("*ngIf", "slide().showTargetLine");

		// The toggle and the colour pickers are kept in separate clusters so the pickers can
		// disappear without moving the toggle.
		WaCluster targetToggle = new WaCluster();
		targetToggle.addClass("wa-grid");
		targetToggle.add(showTarget);

		WaCluster targetColours = new WaCluster();
		targetColours.addClass("wa-grid");
		targetColours.add(targetMarker);
		targetColours.add(targetBorder);

		targetGrid.add(targetToggle);
		targetGrid.add(targetColours);
		targetDetails.add(targetGrid);

		WaDetails<?> wasteDetails = new WaDetails<>();
		wasteDetails.setSummary("Waste");
		wasteDetails.setName("monitorSlide.top");

		WaCluster wasteGrid = new WaCluster();
		wasteGrid.addClass("wa-grid");

		// showWaste controls the three waste colour pickers that follow.
		WaCheckbox<?> showWaste = (WaCheckbox<?>) new WaCheckbox("Waste").setName("monitorSlide.showWaste")
		                                                                  .bind("slide().showWaste");

		WaColorPicker<?> waste = new WaColorPicker<>().setLabel("Waste Fill")
		                                              .bind("slide().wasteColour");
		waste.addAttribute("name", "monitorSlide.wasteColour");
		waste.addAttribute("[format]",
		                   "(slide().wasteColour || '').startsWith('#') ? 'hex' : " +
		                   "(slide().wasteColour || '').startsWith('rgb') ? 'rgb' : " +
		                   "(slide().wasteColour || '').startsWith('hsl') ? 'hsl' : " +
		                   "(slide().wasteColour || '').startsWith('hsv') ? 'hsv' : 'hex'");
		// The fill, border and text pickers all carry the same showWaste condition, so they appear
		// and disappear together.
		waste.addAttribute("*ngIf", "slide().showWaste");

		WaColorPicker<?> wasteBorder = new WaColorPicker<>().setLabel("Waste Border")
		                                                    .bind("slide().wasteBorderColour");
		wasteBorder.addAttribute("name", "monitorSlide.wasteBorderColour");
		wasteBorder.addAttribute("[format]",
		                         "(slide().wasteBorderColour || '').startsWith('#') ? 'hex' : " +
		                         "(slide().wasteBorderColour || '').startsWith('rgb') ? 'rgb' : " +
		                         "(slide().wasteBorderColour || '').startsWith('hsl') ? 'hsl' : " +
		                         "(slide().wasteBorderColour || '').startsWith('hsv') ? 'hsv' : 'hex'");
		wasteBorder.addAttribute("*ngIf", "slide().showWaste");

		WaColorPicker<?> wasteText = new WaColorPicker<>().setLabel("Waste Text")
		                                                  .bind("slide().wasteTextColour");
		wasteText.addAttribute("name", "monitorSlide.wasteTextColour");
		wasteText.addAttribute("[format]",
		                       "(slide().wasteTextColour || '').startsWith('#') ? 'hex' : " +
		                       "(slide().wasteTextColour || '').startsWith('rgb') ? 'rgb' : " +
		                       "(slide().wasteTextColour || '').startsWith('hsl') ? 'hsl' : " +
		                       "(slide().wasteTextColour || '').startsWith('hsv') ? 'hsv' : 'hex'");
		wasteText.addAttribute("*ngIf", "slide().showWaste");

		// The average waste toggle is not gated by showWaste. It and its colour picker stay
		// visible even while the waste fill pickers are hidden.
		WaCheckbox<?> showAvgWaste =
				(WaCheckbox<?>) new WaCheckbox("Waste Average").setName("monitorSlide.showAverageWasteLine")
				                                               .bind("slide().showAverageWasteLine");

		WaColorPicker<?> avgWasteColour =
				new WaColorPicker<>().setLabel("Average Waste Line")
				                     .bind("slide().wasteAverageLineColour");
		avgWasteColour.addAttribute("name", "monitorSlide.wasteAverageLineColour");
		avgWasteColour.addAttribute("[format]",
		                            "(slide().wasteAverageLineColour || '').startsWith('#') ? 'hex' : " +
		                            "(slide().wasteAverageLineColour || '').startsWith('rgb') ? 'rgb' : " +
		                            "(slide().wasteAverageLineColour || '').startsWith('hsl') ? 'hsl' : " +
		                            "(slide().wasteAverageLineColour || '').startsWith('hsv') ? 'hsv' : 'hex'");
		// This picker depends only on showAverageWasteLine, independent of showWaste.
		avgWasteColour.addAttribute("*ngIf", "slide().showAverageWasteLine");

		WaCluster wasteToggle = new WaCluster();
		wasteToggle.addClass("wa-grid");
		wasteToggle.add(showWaste);

		WaCluster wasteColours = new WaCluster();
		wasteColours.addClass("wa-grid");
		wasteColours.add(waste);
		wasteColours.add(wasteBorder);
		wasteColours.add(wasteText);

		WaCluster avgWasteToggle = new WaCluster();
		avgWasteToggle.addClass("wa-grid");
		avgWasteToggle.add(showAvgWaste);

		WaCluster avgWasteColours = new WaCluster();
		avgWasteColours.addClass("wa-grid");
		avgWasteColours.add(avgWasteColour);

		// The Waste tab's order: waste toggle, waste colours, average toggle, average colour.
		wasteGrid.add(wasteToggle);
		wasteGrid.add(wasteColours);
		wasteGrid.add(avgWasteToggle);
		wasteGrid.add(avgWasteColours);
		wasteDetails.add(wasteGrid);

		WaDetails<?> movingDetails = new WaDetails<>();
		movingDetails.setSummary("Moving Rate");
		movingDetails.setName("monitorSlide.top");

		WaCluster movingGrid = new WaCluster();
		movingGrid.addClass("wa-grid");

		// None of the Moving Rate pickers has a visibility condition.
		WaColorPicker<?> movingTarget = new WaColorPicker<>().setLabel("Target Rate Line")
		                                                     .bind("slide().movingTargetLineColour");
		movingTarget.addAttribute("name", "monitorSlide.movingTargetLineColour");
		movingTarget.addAttribute("[format]",
		                          "(slide().movingTargetLineColour || '').startsWith('#') ? 'hex' : " +
		                          "(slide().movingTargetLineColour || '').startsWith('rgb') ? 'rgb' : " +
		                          "(slide().movingTargetLineColour || '').startsWith('hsl') ? 'hsl' : " +
		                          "(slide().movingTargetLineColour || '').startsWith('hsv') ? 'hsv' : 'hex'");

		WaColorPicker<?> movingBonus = new WaColorPicker<>().setLabel("Bonus Fill")
		                                                    .bind("slide().movingTargetBonusColour");
		movingBonus.addAttribute("name", "monitorSlide.movingTargetBonusColour");
		movingBonus.addAttribute("[format]",
		                         "(slide().movingTargetBonusColour || '').startsWith('#') ? 'hex' : " +
		                         "(slide().movingTargetBonusColour || '').startsWith('rgb') ? 'rgb' : " +
		                         "(slide().movingTargetBonusColour || '').startsWith('hsl') ? 'hsl' : " +
		                         "(slide().movingTargetBonusColour || '').startsWith('hsv') ? 'hsv' : 'hex'");

		WaColorPicker<?> movingBonusBorder =
				new WaColorPicker<>().setLabel("Bonus Border")
				                     .bind("slide().movingTargetBonusColourBorder");
		movingBonusBorder.addAttribute("name", "monitorSlide.movingTargetBonusColourBorder");
		// This literal is split into more pieces than the others, but the joined text is the same
		// four-way expression. Each piece boundary keeps the spaces around the colon, so the join
		// produces text such as "... ? 'rgb' : (slide()...".
		movingBonusBorder.addAttribute("[format]",
		                               "(slide().movingTargetBonusColourBorder || '').startsWith('#') ? 'hex' : " +
		                               "(slide().movingTargetBonusColourBorder || '').startsWith('rgb') ? 'rgb'"
		                               + " : " +
		                               "(slide().movingTargetBonusColourBorder || '').startsWith('hsl') ? 'hsl'" +
		                               " : " +
		                               "(slide().movingTargetBonusColourBorder || '').startsWith('hsv') ? 'hsv'" +
		                               " : 'hex'");

		// Below-rate colours bind to movingTargetUnderColour and its Border variant. The
		// above-rate colours further down bind to movingTargetUnderPositiveRateColour and its
		// Border variant.
		WaColorPicker<?> belowRate = new WaColorPicker<>().setLabel("Below Rate Fill")
		                                                  .bind("slide().movingTargetUnderColour");
		belowRate.addAttribute("name", "monitorSlide.movingTargetUnderColour");
		belowRate.addAttribute("[format]",
		                       "(slide().movingTargetUnderColour || '').startsWith('#') ? 'hex' : " +
		                       "(slide().movingTargetUnderColour || '').startsWith('rgb') ? 'rgb' : " +
		                       "(slide().movingTargetUnderColour || '').startsWith('hsl') ? 'hsl' : " +
		                       "(slide().movingTargetUnderColour || '').startsWith('hsv') ? 'hsv' : 'hex'");

		WaColorPicker<?> belowRateBorder =
				new WaColorPicker<>().setLabel("Below Rate Border")
				                     .bind("slide().movingTargetUnderColourBorder");
		belowRateBorder.addAttribute("name", "monitorSlide.movingTargetUnderColourBorder");
		belowRateBorder.addAttribute("[format]",
		                             "(slide().movingTargetUnderColourBorder || '').startsWith('#') ? 'hex' : " +
		                             "(slide().movingTargetUnderColourBorder || '').startsWith('rgb') ? 'rgb' :" +
		                             " " +
		                             "(slide().movingTargetUnderColourBorder || '').startsWith('hsl') ? 'hsl' :" +
		                             " " +
		                             "(slide().movingTargetUnderColourBorder || '').startsWith('hsv') ? 'hsv' :" +
		                             " 'hex'");

		WaColorPicker<?> aboveRate = new WaColorPicker<>().setLabel("Above Rate Fill")
		                                                  .bind("slide()" + ".movingTargetUnderPositiveRateColour");
		aboveRate.addAttribute("name", "monitorSlide.movingTargetUnderPositiveRateColour");
		aboveRate.addAttribute("[format]",
		                       "(slide().movingTargetUnderPositiveRateColour || '').startsWith('#') ? 'hex' :" +
		                       " " +
		                       "(slide().movingTargetUnderPositiveRateColour || '').startsWith('rgb') ? 'rgb'" +
		                       " : " +
		                       "(slide().movingTargetUnderPositiveRateColour || '').startsWith('hsl') ? 'hsl'" +
		                       " : " +
		                       "(slide().movingTargetUnderPositiveRateColour || '').startsWith('hsv') ? 'hsv'" +
		                       " : 'hex'");

		WaColorPicker<?> aboveRateBorder =
				new WaColorPicker<>().setLabel("Above Rate Border")
				                     .bind("slide().movingTargetUnderPositiveRateColourBorder");
		aboveRateBorder.addAttribute("name", "monitorSlide.movingTargetUnderPositiveRateColourBorder");
		aboveRateBorder.addAttribute("[format]",
		                             "(slide().movingTargetUnderPositiveRateColourBorder || '').startsWith('#') " +
		                             "? 'hex' : " +
		                             "(slide().movingTargetUnderPositiveRateColourBorder || '').startsWith('rgb') " +
		                             "? 'rgb' : " +
		                             "(slide().movingTargetUnderPositiveRateColourBorder || '').startsWith('hsl') " +
		                             "? 'hsl' : " +
		                             "(slide().movingTargetUnderPositiveRateColourBorder || '').startsWith('hsv') " +
		                             "? 'hsv' : 'hex'");

		// Unlike the other tabs, the Moving Rate panel nests three collapsible sections inside its
		// cluster. They share the name monitorSlide.top, and Web Awesome details elements with the
		// same name act as a group in which opening one closes the others.
		WaDetails<?> movingTargetDetails = new WaDetails<>();
		movingTargetDetails.setSummary("Target");
		movingTargetDetails.setName("monitorSlide.top");

		WaCluster movingTargetGrid = new WaCluster();
		movingTargetGrid.addClass("wa-grid");
		movingTargetGrid.add(movingTarget);
		movingTargetDetails.add(movingTargetGrid);

		// The Bonus section holds only fill and border pickers; unlike the Bonus tab, it has no
		// text colour.
		WaDetails<?> movingBonusDetails = new WaDetails<>();
		movingBonusDetails.setSummary("Bonus");
		movingBonusDetails.setName("monitorSlide.top");

		WaCluster movingBonusGrid = new WaCluster();
		movingBonusGrid.addClass("wa-grid");
		movingBonusGrid.add(movingBonus);
		movingBonusGrid.add(movingBonusBorder);
		movingBonusDetails.add(movingBonusGrid);

		// The Rate section holds four pickers: fill and border for below rate, then fill and
		// border for above rate.
		WaDetails<?> movingRateDetails = new WaDetails<>();
		movingRateDetails.setSummary("Rate");
		movingRateDetails.setName("monitorSlide.top");

		WaCluster movingRateGrid = new WaCluster();
		movingRateGrid.addClass("wa-grid");
		movingRateGrid.add(belowRate);
		movingRateGrid.add(belowRateBorder);
		movingRateGrid.add(aboveRate);
		movingRateGrid.add(aboveRateBorder);
		movingRateDetails.add(movingRateGrid);

		// Sections are added in the order target, bonus, rate; movingGrid is what the Moving Rate
		// tab panel receives.
		movingGrid.add(movingTargetDetails);
		movingGrid.add(movingBonusDetails);
		movingGrid.add(movingRateDetails);
		movingDetails.add(movingGrid);

		// TabPlacement.Start puts the tab strip on the start edge, which is the left side in
		// left-to-right text. Height auto with !important and overflow visible make the group grow
		// with its content instead of clipping it. The same two styles are repeated on every tab
		// and panel so that no level brings back a fixed height or clipping.
		var tabs = new WaTabGroup<>().setPlacement(TabPlacement.Start)
		                             .addStyle("height:auto !important;")
		                             .addStyle("overflow:visible");

		// addTab pairs a tab with its panel. The tab's setPanel value must match the panel's
		// setName exactly for the tab to reveal that panel. The boolean marks the tab that starts
		// selected; only this Slide tab passes true.
		tabs.addTab(new WaTab().setText("Slide")
		                       .setPanel("slideDetailsTab")
		                       .addStyle("height:auto !important;")
		                       .addStyle("overflow:visible"),
		            new WaTabPanel().setName("slideDetailsTab")
		                            .add(slideGrid)
		                            .addStyle("height:auto !important;")
		                            .addStyle("overflow:visible"),
		            true);

		// The Packed panel receives packedGrid, the cluster holding the three packed colour
		// pickers.
		tabs.addTab(new WaTab().setText("Packed")
		                       .setPanel("packedDetailsTab")
		                       .addStyle("height:auto !important;")
		                       .addStyle("overflow:visible"),
		            new WaTabPanel().setName("packedDetailsTab")
		                            .add(packedGrid)
		                            .addStyle("height:auto !important;")
		                            .addStyle("overflow:visible"),
		            false);

		// The Bonus panel receives bonusGridContainer, which wraps the three bonus colour pickers.
		tabs.addTab(new WaTab().setText("Bonus")
		                       .setPanel("bonusDetailsTab")
		                       .addStyle("height:auto !important;")
		                       .addStyle("overflow:visible"),
		            new WaTabPanel().setName("bonusDetailsTab")
		                            .add(bonusGridContainer)
		                            .addStyle("height:auto !important;")
		                            .addStyle("overflow:visible"),
		            false);

		// The Target panel receives targetGrid, holding the target toggle and the two gated
		// pickers.
		tabs.addTab(new WaTab().setText("Target")
		                       .setPanel("targetDetailsTab")
		                       .addStyle("height:auto !important;")
		                       .addStyle("overflow:visible"),
		            new WaTabPanel().setName("targetDetailsTab")
		                            .add(targetGrid)
		                            .addStyle("height:auto !important;")
		                            .addStyle("overflow:visible"),
		            false);

		// The Waste panel receives wasteGrid, holding both toggles and their gated pickers.
		tabs.addTab(new WaTab().setText("Waste")
		                       .setPanel("wasteDetailsTab")
		                       .addStyle("height:auto !important;")
		                       .addStyle("overflow:visible"),
		            new WaTabPanel().setName("wasteDetailsTab")
		                            .add(wasteGrid)
		                            .addStyle("height:auto !important;")
		                            .addStyle("overflow:visible"),
		            false);

		// The Moving Rate panel receives movingGrid, which contains the three nested collapsible
		// sections.
		tabs.addTab(new WaTab().setText("Moving Rate")
		                       .setPanel("movingDetailsTab")
		                       .addStyle("height:auto !important;")
		                       .addStyle("overflow:visible"),
		            new WaTabPanel().setName("movingDetailsTab")
		                            .add(movingGrid)
		                            .addStyle("height:auto !important;")
		                            .addStyle("overflow:visible"),
		            false);

		// Names a panel rather than a tab, repeating the selection made by the true flag on the
		// Slide tab. Changing the starting tab means updating both.
		tabs.setActive("slideDetailsTab");

		// The root stack holds only the tab group. add then attaches the root as the form's child,
		// placing everything built above inside the form.
		root.add(tabs);
		add(root);
	}
}
