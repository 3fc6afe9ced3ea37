/*
 * A form edits the first packing shed's barcode label configuration. The user chooses a layout
 * preset and sets X and Y offsets in millimetres for the main, left, middle and right regions. All
 * inputs bind to fields of one config object. The middle region's inputs appear only for the
 * three-column layout. A save button sends the whole config, serialized as JSON, with a save
 * event, along with an optional server directory for printed output.
 */
package za.co.seltavia.web.assist.components;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.core.base.html.H5;
import com.jwebmp.core.base.html.interfaces.GlobalChildren;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.WaStack;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;
import com.jwebmp.webawesome.components.input.WaInput;
import com.jwebmp.webawesome.components.radio.WaRadio;
import com.jwebmp.webawesome.components.radio.WaRadioGroup;

import za.co.seltavia.web.assist.events.SaveBarcodeConfigEvent;
import za.co.seltavia.web.assist.providers.app.AppProvider;

/**
 * config holds the first packing shed's barcodeConfig. The inputs below read and write through
 * config.layoutId, config.adjustments and config.printSaveDirectory, so these paths must resolve
 * on that object.
 */
@NgComponent("uwe-barcode-template-builder")
@NgField("config = this.app.farm!.packingSheds[0].barcodeConfig")
@NgComponentReference(value = AppProvider.class)
public class UweBarcodeTemplateBuilder
		extends DivSimple<UweBarcodeTemplateBuilder>
		implements INgComponent<UweBarcodeTemplateBuilder>
{

	public UweBarcodeTemplateBuilder()
	{
		addClass("wa-stack wa-gap-sm");

		add(new DivSimple().add("Build label rules and sample templates. Choose a layout and offsets. " +
		                        "Saved config stores rules metadata, not raw templates.")
		            .addClass("wa-caption-m wa-text-weak"));

		WaCluster layoutControls = (WaCluster) new WaCluster().addClass("wa-gap-sm wa-align-items-end");
		// Two-way binds the chosen preset id to config.layoutId. The radio values below are the
		// ids stored and compared, and the labels are only for display.
		WaRadioGroup<?> layoutGroup = (WaRadioGroup<?>) new WaRadioGroup()
				                                                .setLabel("Layout Preset")
				                                                .setOrientation("horizontal")
				                                                .setName("layoutPreset")
				                                                .addAttribute("[(ngModel)]", "config.layoutId");
		// The value string is stored in config.layoutId. "three-column-vertical" in the fourth
		// option must match the *ngIf check on the middle editor.
		layoutGroup.add(new WaRadio("left-right-standard", "Standard 2-Column"));
		layoutGroup.add(new WaRadio("compact-single", "Compact Single"));
		layoutGroup.add(new WaRadio("wide-double", "Wide Double Tall"));
		layoutGroup.add(new WaRadio("three-column-vertical", "Three Column Vertical"));
		layoutControls.add(layoutGroup);
		add(layoutControls);

		WaCluster toolbar = (WaCluster) new WaCluster().addClass("wa-gap-sm wa-align-items-end");
		// Offsets are keyed by region name inside config.adjustments. Each input reads and writes
		// the entry named in its binding, here 'main'.
		toolbar.add(new WaInput("X (mm)", "number").bind("config.adjustments[\'main\'].offsetX"));
		toolbar.add(new WaInput("Y (mm)", "number").bind("config.adjustments[\'main\'].offsetY"));
		add(toolbar);

		WaCluster editors = (WaCluster) new WaCluster().addClass("wa-split wa-align-items-start wa-gap-md");

		WaStack left = (WaStack) new WaStack().addClass("wa-grow");
		left.add(new H5("Left Layout"));
		left.add(new WaInput("X (mm)", "number").bind("config.adjustments[\'left\'].offsetX"));
		left.add(new WaInput("Y (mm)", "number").bind("config.adjustments[\'left\'].offsetY"));
		// The middle editor renders only when the three-column preset is chosen. Its offsets under
		// adjustments['middle'] stay in config whichever layout is selected.
		DivSimple<?> middleWrap = (DivSimple<?>) new DivSimple().addAttribute("*ngIf", "config.layoutId === \'three-column-vertical\'");
		WaCluster<?> middleControls = (WaCluster<?>) new WaCluster().addClass("wa-gap-sm wa-align-items-end");
		middleControls.add(new WaInput("X (mm)", "number").bind("config.adjustments[\'middle\'].offsetX"));
		middleControls.add(new WaInput("Y (mm)", "number").bind("config.adjustments[\'middle\'].offsetY"));
		WaStack middle = (WaStack) new WaStack().addClass("wa-grow");
		middle.add(new H5("Middle Layout"));
		middle.add(middleControls);
		middleWrap.add(middle);

		WaCluster<?> rightControls = (WaCluster<?>) new WaCluster().addClass("wa-gap-sm wa-align-items-end");
		rightControls.add(new WaInput("X (mm)", "number").bind("config.adjustments[\'right\'].offsetX"));
		rightControls.add(new WaInput("Y (mm)", "number").bind("config.adjustments[\'right\'].offsetY"));
		WaStack right = (WaStack) new WaStack().addClass("wa-grow");
		right.add(new H5("Right Layout"));
		right.add(rightControls);

		// Chained adds keep the order left, middle, right inside the split cluster, so the middle
		// column sits between the other two when it is shown.
		editors.add(left).add(middleWrap).add(right);
		add(editors);

		WaCluster saveRow = (WaCluster) new WaCluster().addClass("wa-justify-end wa-gap-sm");
		saveRow.add(new WaInput("Server Save Root (optional)", "text")
				            .bind("config.printSaveDirectory")
				            .setPlaceholder("e.g. C\\\\\\\\UWEAssist2026\\\\\\\\Server"));
		// [attr.config] writes the current config through the json pipe into a DOM attribute on
		// the button. The value is re-evaluated on each change detection, so the attribute
		// reflects the latest edits when SaveBarcodeConfigEvent fires on click.
		saveRow.add((GlobalChildren) ((WaButton<?>) new WaButton("Save to Packing Shed")
				            .setVariant(Variant.Success)
				            .setAppearance(Appearance.Outlined)
				            .addEvent(new SaveBarcodeConfigEvent()))
				            .addAttribute("[attr.config]", "config | json"));
		add(saveRow);
	}
}
