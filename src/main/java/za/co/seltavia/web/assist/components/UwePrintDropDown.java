/*
 * Builds a component whose button opens a wide dialog with three tabs. The Print tab pairs a
 * grader tree with a multi-select of pack instructions bound to app.selectedInstructions and a
 * per-station count, then raises a print event. The Scanners tab registers, lists, starts, stops
 * and deletes scanners by COM port, and the Configure tab hosts the barcode template builder. Two
 * template fields, printBarcodeCount and newScanner, hold the dialog's pending input. The print
 * and scanner actions work only through their attached event classes, with row values copied as
 * attributes onto the clicked button.
 */
package za.co.seltavia.web.assist.components;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportModule;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.core.base.html.H3;
import com.jwebmp.core.base.html.Span;
import com.jwebmp.core.base.html.Style;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.WaFlank;
import com.jwebmp.webawesome.components.WaStack;
import com.jwebmp.webawesome.components.avatar.WaAvatar;
import com.jwebmp.webawesome.components.avatar.WaAvatarGroup;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;
import com.jwebmp.webawesome.components.dialog.WaDialog;
import com.jwebmp.webawesome.components.input.WaInput;
import com.jwebmp.webawesome.components.select.WaSelect;
import com.jwebmp.webawesome.components.select.WaSelectOption;
import com.jwebmp.webawesome.components.tabgroup.WaTab;
import com.jwebmp.webawesome.components.tabgroup.WaTabGroup;
import com.jwebmp.webawesome.components.tabgroup.WaTabPanel;
import com.jwebmp.webawesome.components.tooltip.WaTooltip;

import za.co.seltavia.web.assist.anavigation.WebTasksHeader;
import za.co.seltavia.web.assist.events.DeleteScannerEvent;
import za.co.seltavia.web.assist.events.PrintBarcodesEvent;
import za.co.seltavia.web.assist.events.RegisterScannerEvent;
import za.co.seltavia.web.assist.events.StartScannerEvent;
import za.co.seltavia.web.assist.events.StopScannerEvent;
import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.theme.Icon;
import za.co.uweassist.web.theme.badges.UWEBadgeInfoOutlined;
import za.co.uweassist.web.theme.badges.UWEBadgeSuccess;

/**
 * These fields start the count at 1 and the pending scanner with no COM port, an empty flow and
 * status Disconnected. The count's start value matches the min of 1 on its input, and the scanner
 * values are the ones copied onto the Add Scanner button.
 */
@NgComponent("uwe-print-dropdown")
@NgComponentReference(AppProvider.class)
@NgField("""
		public printBarcodeCount : number = 1;
		public newScanner: any = { comPort: null, flow: '', status: 'Disconnected' };""")
@NgImportReference(value = "DatePipe", reference = "@angular/common")
@NgImportModule("DatePipe")
public class UwePrintDropDown
		extends DivSimple<UwePrintDropDown>
		implements INgComponent<UwePrintDropDown>
{
	
	
	public UwePrintDropDown()
	{
		setName("print-dropdown");
		
		// In the current state, including when disabled in that state, the host keeps its
		// inherited background, the brand foreground colour and full opacity rather than a dimmed
		// look.
		add(new Style()
				.setText("""
						:host(:state(current)), :host([disabled]:state(current)) {
						     background-color: inherit;
						    color: var(--wa-color-brand-on-loud);
						    opacity: 1;
						}
						"""));
		
		WaButton<?> webTaskButton = new WaButton<>()
				.setVariant(Variant.Brand)
				.setAppearance(Appearance.Outlined)
				.add(new Icon()
						.setName("scanner-keyboard"));
		
		// The tooltip's for attribute targets this ID, so renaming it detaches the tooltip.
		webTaskButton.setID("printDropdownButton");
		add(webTaskButton);
		
		WaTooltip<?> tooltipButton =
				new WaTooltip<>()
						.addAttribute("for", "printDropdownButton")
						.add("Open print options");
		
		add(tooltipButton);
		
		WaDialog<?> webDialog = new WaDialog<>("printBarcodesDialog")
				.setWidth("1300px")
				.setLightDismiss(true);
		
		// The dialog's label slot holds a tasks header instead of plain label text.
		webDialog.add(new DivSimple<>()
				.addAttribute("slot", "label")
				.add(new WebTasksHeader("printDropDownWebTasksHeaderDialog")));
		
		webDialog.withOpener(webTaskButton);
		
		// Build grader selection tree
		GraderSelectTree graderTree = new GraderSelectTree();
		
		WaCluster<?> cluster = new WaCluster<>()
				.addClass("wa-align-items-start wa-gap-sm");
		// The grader tree sits on the left, and the right panel, kept at least 420px wide, holds
		// the instruction select, the count and the actions.
		cluster.add(graderTree);
		
		// Right-hand panel: selections and actions
		DivSimple<?> right = new DivSimple<>()
				.addClass("wa-stack")
				.addStyle("min-width", "420px");
		
		// Container for the pack instruction selection
		DivSimple<?> selectedList = new DivSimple<>()
				.addClass("wa-stack");
		
		// Pack instructions multi-select (app-backed list)
		WaSelect<?> instrSelect = new WaSelect<>()
				.setLabel("Pack Instructions")
				.addAttribute("placeholder", "Choose one or more instructions")
				.addAttribute("multiple", "")
				.bind("app.selectedInstructions");
		
		// One option is repeated per pack instruction, with an empty list used while the farm is
		// not loaded. The whole instruction object is bound as the value, so the multi-select
		// stores objects rather than names. The weight badge multiplies unit weight by units per
		// box, treating a missing weight as 0 and a missing count as 1. The number format uses at
		// least two integer digits and exactly two decimals, so 0.5 by 25 shows 12.50 kg and a
		// missing weight shows 00.00 kg.
		WaSelectOption<?> instrOption = new WaSelectOption<>()
				.addAttribute("*ngFor", "let pi of app.farm?.packInstructions || []")
				.addAttribute("[value]", "pi")
				.add(new WaFlank<>()
						.add(new WaAvatarGroup<>()

								.add(new WaAvatar<>()

										.setImage("/assets/{{pi.image1.imageId}}.jpg"))
								.add(new WaAvatar<>()

										.setImage("/assets/{{pi.image2.imageId}}.jpg"))
								.add(new WaAvatar<>()

										.setImage("/assets/{{pi.image3.imageId}}.jpg")))
						.add(new WaStack<>()
								.addClass("wa-gap-2xs")
								.add(new H3<>("{{pi.name}}")
										.addClass("wa-caption-m")
										.add("{{pi.description}}"))
								.add(new WaCluster<>()

										.add(new UWEBadgeSuccess<>("{{ (pi.unitWeight || 0) * (pi.unitsPerBox || 1) | number : '2.2-2'}} kg")))));
		
		instrSelect.add(instrOption);
		selectedList.add(instrSelect);
		
		right.add(selectedList);
		
		// Barcode count per station
		WaInput<?> countInput = new WaInput<>()
				.setType("number");
		countInput.setLabel("Number of barcodes to print per station");
		countInput.addAttribute("min", "1");
		// Two-way binding writes straight into the printBarcodeCount field declared on the
		// component.
		countInput.addAttribute("[(ngModel)]", "printBarcodeCount");
		right.add(countInput);
		
		// Actions
		WaCluster<?> actions = new WaCluster<>()
				.addClass("wa-justify-end wa-gap-sm");
		
		// Cancel closes the dialog
		actions.add(new WaButton<>("Cancel")
				.setAppearance(Appearance.Plain)
				.addAttribute("[attr.data-dialog]", "'close'"));
		
		// Print button
		actions.add(new WaButton<>("Print")
				.setVariant(Variant.Success)
				.setAppearance(Appearance.Filled_Outlined)
				.addAttribute("title", "Select at least one grader and a count")
				.addEvent(new PrintBarcodesEvent()));
		
		// Cancel binds the quoted literal close as its data-dialog attribute, and the quotes stop
		// Angular from reading close as a property. Print only attaches the print event, and its
		// title names the expected selection: at least one grader and a count.
		right.add(actions);
		cluster.add(right);
		
		// Tabs for the dialog body
		WaTabGroup<?> tabs = new WaTabGroup<>();
		// Print tab
		tabs.addTab(new WaTab<>().setText("Print").setPanel("printTab"),
				new WaTabPanel<>().setName("printTab")
						.add(cluster),
				true);
		
		// Scanners tab
		DivSimple<?> scannersPanel = new DivSimple<>()
				.addClass("wa-stack wa-gap-sm");
		
		WaCluster<?> headerActions = new WaCluster<>()
				.addClass("wa-justify-between wa-align-items-center");
		
		scannersPanel.add(headerActions);
		
		WaCluster<?> addRow = new WaCluster<>()
				.addClass("wa-gap-sm wa-align-items-end");
		addRow.add(new WaInput<>("COM Port", "number")
				.bind("newScanner.comPort"));
		
		WaButton<?> registerButton = new WaButton<>("Add Scanner");
		registerButton.setAppearance(Appearance.Outlined);
		registerButton.addEvent(new RegisterScannerEvent());
		// The pending scanner's COM port, status and flow are mirrored onto the button as
		// attributes, so they are present on the element that raises the register event.
		registerButton.addAttribute("[attr.comPort]", "newScanner.comPort");
		registerButton.addAttribute("[attr.status]", "newScanner.status");
		registerButton.addAttribute("[attr.flow]", "newScanner.flow");
		addRow.add(registerButton);
		
		scannersPanel.add(addRow);
		
		// This ngIf guard makes the non-null assertions in the row's ngFor hold, and the
		// empty-list fallback covers a shed with no scanners array.
		DivSimple<?> scannerList = new DivSimple<>()
				.addClass("wa-stack wa-gap-2xs")
				.addAttribute("*ngIf", "app.farm && app.farm.packingSheds && app.farm.packingSheds[0]");
		
		// Each scanner gets a bordered row, with its COM label on the left and its status badge
		// and controls on the right.
		DivSimple<?> row = new DivSimple<>()
				.addAttribute("*ngFor", "let s of app.farm!.packingSheds![0].scanners || []")
				.addClass("wa-cluster wa-justify-between wa-align-items-center wa-border wa-rounded-sm wa-p-xs");
		
		WaStack<?> rowLeft = new WaStack<>()
				.addClass("wa-gap-2xs");
		rowLeft.add(new Span<>()
				.add("Scanner COM {{s.comPort}}"));
		row.add(rowLeft);
		
		WaCluster<?> rowRight = new WaCluster<>()
				.addClass("wa-gap-xs wa-align-items-center");
		// A scanner with no comPortStatus shows Unknown.
		rowRight.add(new UWEBadgeInfoOutlined<>("{{s.comPortStatus || 'Unknown'}}"));

		// Start and Stop put the row's COM port and status on the button for their events, while
		// Delete passes only the COM port.
		rowRight.add(new WaButton<>("Start")
				.setAppearance(Appearance.Outlined)
				.setVariant(Variant.Success)
				.addEvent(new StartScannerEvent())
				.addAttribute("[attr.comPort]", "s.comPort")
				.addAttribute("[attr.status]", "s.comPortStatus"));
		rowRight.add(new WaButton<>("Stop")
				.setAppearance(Appearance.Outlined)
				.addEvent(new StopScannerEvent())
				.addAttribute("[attr.comPort]", "s.comPort")
				.addAttribute("[attr.status]", "s.comPortStatus"));
		rowRight.add(new WaButton<>("Delete")
				.setVariant(Variant.Danger)
				.setAppearance(Appearance.Filled_Outlined)
				.addEvent(new DeleteScannerEvent())
				.addAttribute("[attr.comPort]", "s.comPort"));
		row.add(rowRight);
		
		scannerList.add(row);
		
		scannersPanel.add(scannerList);
		
		tabs.addTab(new WaTab<>().setText("Scanners").setPanel("scannersTab"),
				new WaTabPanel<>().setName("scannersTab")
						.add(scannersPanel),false);
		
		// Configure tab
		DivSimple<?> configureTab = new DivSimple<>()
				.addClass("wa-stack wa-gap-sm");
		
		// Ensure builder renders when farm config is available
		configureTab.addAttribute("*ngIf", "app.farm && app.farm.packingSheds && app.farm.packingSheds.length > 0");

		configureTab.add(new UweBarcodeTemplateBuilder());
		tabs.addTab(new WaTab<>().setText("Configure").setPanel("configureTab"),
				new WaTabPanel<>().setName("configureTab")
						.add(configureTab), false);
		
		webDialog.add(tabs);
		add(webDialog);
	}
	
}
