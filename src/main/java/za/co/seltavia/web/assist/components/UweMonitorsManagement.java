/*
 * Builds an Angular component whose button opens a dialog listing each monitor of the farm's first
 * packing shed, with each monitor shown as an expandable entry holding its slideshow. Monitors
 * arrive through the allMonitors input, which is bound to the provider's farm data. The template
 * changes those monitor objects in place when a slide is added. The header buttons and the
 * per-monitor save button only attach start, stop, detect and save events, so edits stay in the
 * shared monitor objects until a save event is raised.
 */
package za.co.seltavia.web.assist.components;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.components.NgComponentTagAttribute;
import com.jwebmp.core.base.angular.client.annotations.components.NgInput;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.core.base.html.Span;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.WaStack;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;
import com.jwebmp.webawesome.components.details.WaDetails;
import com.jwebmp.webawesome.components.dialog.WaDialog;
import com.jwebmp.webawesome.components.tooltip.WaTooltip;

import za.co.seltavia.web.assist.events.DetectMonitorsEvent;
import za.co.seltavia.web.assist.events.SaveAllMonitorsEvent;
import za.co.seltavia.web.assist.events.StartAllMonitorsEvent;
import za.co.seltavia.web.assist.events.StopAllMonitorsEvent;
import za.co.seltavia.web.assist.pages.forms.MonitorSlideForm;
import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.dto.MonitorDTO;
import za.co.uweassist.web.theme.Icon;

/**
 * The ngIf on the host tag renders the component only when the first packing shed exists, so the
 * mandatory input reference to packingSheds[0].monitors is never read from an undefined shed. The
 * Object field exposes the global Object to the template so the add-slide handler can call
 * Object.assign.
 */
@NgComponent("uwe-monitors-management")
@NgComponentReference(AppProvider.class)
@NgInput(value = "allMonitors", attributeReference = "app.farm.packingSheds[0].monitors", type = MonitorDTO.class,
		array = true, mandatory = true)
@NgField("protected readonly Object = Object;")
@NgComponentTagAttribute(key = "*ngIf", value = "app.farm && app.farm.packingSheds && app.farm.packingSheds[0]")
public class UweMonitorsManagement extends DivSimple<UweMonitorsManagement> implements INgComponent<UweMonitorsManagement>
{
	/**
	 * Constructs the monitors management component with dialog interface for configuring monitors
	 */
	public UweMonitorsManagement()
	{
		// Create trigger button
		WaButton<?> monitorsButton = new WaButton<>()
				.setVariant(Variant.Brand)
				.setAppearance(Appearance.Outlined)
				.setID("monitorsManagementOpenerButton")
				.add(new Icon().setName("display-chart-up-circle-currency"));
		// The tooltip's for attribute below points at this button's ID, so both strings must
		// change together.
		add(monitorsButton);
		
		// Add tooltip for button
		WaTooltip<?> buttonTooltip = new WaTooltip<>()
				.addAttribute("for", "monitorsManagementOpenerButton")
				.add("Open Monitors Management");
		add(buttonTooltip);
		
		// Create dialog
		WaDialog<?> monitorsDialog = new WaDialog<>("configureMonitorsManagementDialog")
				.withOpener(monitorsButton)
				.setLightDismiss(true);
		
		monitorsDialog.setLabel("Configure Monitors");
		monitorsDialog.setWidth("1000px");
		
		// Dialog header with action buttons
		WaCluster<?> headerCluster = new WaCluster<>()
				.addStyle("margin-bottom", "5px")
				.add(new WaButton<>("Start")
						.setPrefix(new Icon("play"))
						.setAppearance(Appearance.Outlined)
						.setVariant(Variant.Success)
						.addEvent(new StartAllMonitorsEvent()))
				.add(new WaButton<>("Stop")
						.setPrefix(new Icon("stop"))
						.setAppearance(Appearance.Outlined)
						.setVariant(Variant.Warning)
						.addEvent(new StopAllMonitorsEvent()))
				.add(new WaButton<>("Detect")
						.setPrefix(new Icon("search"))
						.setAppearance(Appearance.Outlined)
						.setVariant(Variant.Danger)
						.addEvent(new DetectMonitorsEvent()));
		// These three buttons act on all monitors at once, unlike the save button inside each
		// monitor entry.
		monitorsDialog.add(headerCluster);
		
		// Dialog body with monitors list
		WaStack<?> monitorsStack = new WaStack<>()
				.addClass("wa-gap-0");
		
		// Template for each monitor
		WaDetails<?> monitorDetails = new WaDetails<>()
				.addAttribute("*ngFor", "let monitor of allMonitors()")
				.addAttribute("width", "100%");
		
		monitorDetails.setName("monitorDetails");
		// The summary is built per monitor: a monitor named A with three slides at position 0 and
		// width 1920 reads "Monitor: A - 3 Slides - 0/1920". monitor.slideshow must be an array
		// for the length lookup.
		monitorDetails.setSummary("Monitor: {{monitor.monitorName}} - {{monitor.slideshow.length}} Slides - {{monitor.monitorXPosition}}/{{monitor.monitorXWidth}}");
		
		// Monitor details with slideshow controls
		DivSimple<?> detailsContent = new DivSimple<>()
				.add(new DivSimple<>()
						.addAttribute("slot", "header")
						.add(new WaButton<>()
								.add(new Icon("plus"))

								.setAppearance(Appearance.Outlined)
								.addAttribute("title", "Add Slide")
								.addAttribute("(click)", "monitor.slideshow.push(Object.assign({}, app.farm?.packingSheds?.[0]?.dashboardConfig, { order: (monitor.slideshow?.length || 0) + 1, dashboardName: (app.farm?.packingSheds?.[0]?.dashboardConfig?.dashboardName || 'Scale') + ' (' + ((monitor.slideshow?.length || 0) + 1) + '): ' + (app.farm?.packingSheds?.[0]?.dashboardConfig?.startStation || 1) + '-' + (app.farm?.packingSheds?.[0]?.dashboardConfig?.endStation || 254) }))"))
						.add(new WaButton<>()
								.add(new Icon("save"))
								.setAppearance(Appearance.Outlined)
								.setVariant(Variant.Success)
								.addClass("wa-gap-large")
								.addAttribute("title", "Save Configuration")
								.addEvent(new SaveAllMonitorsEvent())
								.addAttribute("*ngIf", "monitor.slideshow.length > 0")))
				.add(new WaDetails<>()
						.setName("slideshowDetails")
						.addAttribute("*ngFor", "let slide of monitor.slideshow;index as i")
						.setSummarySlot(new Span<>().add("{{slide.dashboardName || slide.dashboardReportName}}"))
						.add(new MonitorSlideForm()
								.addAttribute("[slide]", "slide")));
		// Add Slide copies the shed's dashboardConfig into a new slide and pushes it onto the
		// monitor's slideshow. The new slide's order is one past the current count, and its name
		// is built from the config's name and station range, which default to Scale, 1 and 254.
		// With two existing slides and no dashboardConfig, Object.assign skips the undefined
		// source and the new slide is order 3, named "Scale (3): 1-254". The save button appears
		// only once a slide exists, and each slide gets its own MonitorSlideForm bound to that
		// slide object.
		monitorDetails.add(detailsContent);
		
		monitorsStack.add(monitorDetails);
		// ngFor repeats the single details template once per monitor, and the gap-0 class stacks
		// the entries with no spacing.
		monitorsDialog.add(monitorsStack);
		
		add(monitorsDialog);
	}
}
