/*
 * Builds a tabbed Web Awesome dialog that edits one block record and emits it as an Angular
 * component, with its fields and methods written as TypeScript strings in the annotations. Each
 * time the dialog is shown, updateBlockModel loads into the component's block field either a deep
 * copy of app.selectedBlock or a default record. Inputs in three tab panels bind to properties of
 * that block. The two select handlers also copy related cultivar and watering data into it. Save
 * Block hands the block to the save REST client and closes the dialog, and a toast reports the
 * outcome once the client's signals change.
 */
package za.co.seltavia.web.assist.pages.forms.blocks;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.client.annotations.references.NgDataTypeReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReferences;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgFields;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethods;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.core.base.html.Form;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.WaStack;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;
import com.jwebmp.webawesome.components.dialog.WaDialog;
import com.jwebmp.webawesome.components.input.WaInput;
import com.jwebmp.webawesome.components.select.WaSelect;
import com.jwebmp.webawesome.components.select.WaSelectOption;
import com.jwebmp.webawesome.components.tabgroup.TabPlacement;
import com.jwebmp.webawesome.components.tabgroup.WaTab;
import com.jwebmp.webawesome.components.tabgroup.WaTabGroup;
import com.jwebmp.webawesome.components.tabgroup.WaTabPanel;
import com.jwebmp.webawesomepro.components.toast.WaToastDataService;

import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.seltavia.web.assist.services.BlockSaveRestClient;
import za.co.uweassist.web.dto.BlockDTO;

/**
 * The block field initializer and the reset branch of updateBlockModel carry the same default
 * record literal, so a new property or a changed default has to go into both.
 * selectedBlockEditorTab starts at 'identPanel', so the first tab is active on first open. Its
 * value must be one of the three panel names set below, because the tab group and each panel's
 * [active] binding compare against it. The block holds berrySizeLow, berrySizeHigh, tareHighLimit,
 * lockoutLowLimit and lockoutDelay, which no input edits, so they are saved with whatever value
 * was copied or defaulted.
 */
@NgComponent("uwe-block-editor-dialog")
@NgComponentReferences(
        {
                // saveBlock uses the referenced save client and toast service. It starts the
                // request with executeWithBody, then watches the client's success and error
                // signals in an effect. The effect is created outside the injection context, so
                // Angular needs the injected Injector passed in. On a run where success is truthy,
                // it shows the success toast and destroys itself. Otherwise, once error is truthy,
                // it shows the failure toast and destroys itself, so one save yields one toast.
                // The catch only sees errors thrown synchronously while starting the request or
                // creating the effect.
                @NgComponentReference(AppProvider.class),
                @NgComponentReference(BlockSaveRestClient.class),
                @NgComponentReference(WaToastDataService.class)
        }
)
@NgDataTypeReference(BlockDTO.class)
@NgImportReferences(
        {
                // inject serves the field initializers, and effect and Injector serve saveBlock.
                // All come from @angular/core.
                @NgImportReference(value = "inject", reference = "@angular/core"),
                @NgImportReference(value = "effect", reference = "@angular/core"),
                @NgImportReference(value = "Injector", reference = "@angular/core")
        }
)
@NgFields(
        {
                // Use the REST client helper
                @NgField("private blockSaveRestClient = inject(BlockSaveRestClient);"),
                @NgField("private toastService = inject(WaToastDataService);"),
                @NgField("private injector = inject(Injector);"),
                @NgField("block : any = { id: '', blockNumber: '', name: '', fileNumber : 0, plantYear: 2025, year: 2026, variety: '', rootStock: '', betweenRow: 0, inRow: 0, totalStocks: 0, area: 0, wateringSystem: '', shade: '', berryWeight: 0, berrySizeLow: 0, berrySizeHigh: 0, lowLimit: 0, highLimit: 0, tareLowLimit: 0, tareHighLimit: 0, lockoutLowLimit: 0, lockoutDelay: 0, cultivarId: null, cultivarName: '' };"),
                @NgField("public selectedBlockEditorTab: string = 'identPanel';")
        }
)
@NgMethods(
        {
                // updateBlockModel runs on every wa-show, so each open starts from the current app
                // state rather than from the last edit. The JSON round trip gives a deep copy, so
                // typing in the dialog does not change app.selectedBlock. The round trip also
                // drops undefined properties, which is why a missing name is restored to an empty
                // string for the Name input. With no selected block, block is replaced by the
                // default record, giving an empty form for a new block. selectedBlockEditorTab is
                // not reset here, so the dialog reopens on the last tab used.
                @NgMethod("public updateBlockModel() { if (this.app.selectedBlock) { this.block = JSON.parse(JSON.stringify(this.app.selectedBlock)); if(this.block.name===undefined){ this.block.name=''; } } else { this.block = { id: '', blockNumber: '', name: '', fileNumber : 0, plantYear: 2025, year: 2026, variety: '', rootStock: '', betweenRow: 0, inRow: 0, totalStocks: 0, area: 0, wateringSystem: '', shade: '', berryWeight: 0, berrySizeLow: 0, berrySizeHigh: 0, lowLimit: 0, highLimit: 0, tareLowLimit: 0, tareHighLimit: 0, lockoutLowLimit: 0, lockoutDelay: 0, cultivarId: null, cultivarName: '' }; } }"),
                @NgMethod("  saveBlock(): void {\n    try {\n      this.blockSaveRestClient.executeWithBody(this.block);\n      const fx = effect(() => {\n        const ok = this.blockSaveRestClient.success();\n        const err = this.blockSaveRestClient.error();\n        if (ok) { this.toastService.success('Block saved successfully'); fx.destroy(); }\n        else if (err) { this.toastService.danger('Failed to save block'); fx.destroy(); }\n      }, { injector: this.injector });\n    } catch (e) {\n      this.toastService.danger('Failed to save block');\n    }\n  }\n"),
                @NgMethod("onCultivarChange(ev:any){ try{ const getVal = (e:any)=> (e&&e.detail&&e.detail.value)!=null? e.detail.value : (e&&e.target&&e.target.value)!=null? e.target.value : undefined; const evtVal = getVal(ev); const idRaw = (evtVal!==undefined && evtVal!==null) ? evtVal : (this.block ? this.block.cultivarId : undefined); const idStr = (idRaw!==undefined && idRaw!==null) ? String(idRaw) : ''; const list = ((this.app && this.app.farm && (this.app.farm as any).cultivars) ? (this.app.farm as any).cultivars : []) as any[]; const c = list.find(x=> String(x && x.id)!=null && String(x.id)===idStr); if (c){ this.block.cultivarId = c.id; this.block.cultivarName = c.name||''; this.block.variety = c.variety||''; this.block.rootStock = c.rootstock||''; } }catch(e){ /* ignore */ } }"),
                @NgMethod("onWateringChange(ev:any){ try{ const getVal = (e:any)=> (e&&e.detail&&e.detail.value)!=null? e.detail.value : (e&&e.target&&e.target.value)!=null? e.target.value : undefined; const value = getVal(ev); if (value!==undefined){ this.block.wateringSystem = value; } else if (this.block && this.block.wateringSystem){ /* keep existing */ } }catch(e){ /* ignore */ } }")
        }
)
public class BlockEditorDialog extends WaDialog<BlockEditorDialog>
        implements INgComponent<BlockEditorDialog>
{
    // Builds the whole element tree once: a form holding the tab group, followed by a footer of
    // buttons. All runtime behaviour comes from the bound attributes and the annotated TypeScript
    // methods.
    public BlockEditorDialog()
    {
        super("blockEditorDialog");
        addAttribute("(wa-show)", "updateBlockModel()");

        setLabel("Add New Block");
        // Light dismiss lets a click outside the dialog close it, which, like Cancel, discards
        // edits, since nothing is sent without saveBlock.
        setLightDismiss(true);
        setWidth("800px");
        // Equal minimum and maximum heights fix the dialog at 550px, so it does not resize when
        // switching between tabs whose content differs in height.
        addStyle("min-height", "550px");
        addStyle("max-height", "550px");

        Form<?> form = new Form<>();
        WaStack<?> content = new WaStack<>().addClass("wa-gap-sm");
        form.add(content);

        // bindActive ties the active tab to selectedBlockEditorTab, and Start placement puts the
        // tabs on the start side. Each WaTab's setPanel value must equal its panel's setName and
        // the string its [active] expression compares, or that tab will not show its panel.
        WaTabGroup<?> tabGroup = new WaTabGroup<>()
                .setName("blockEditorTabGroup")
                .bindActive("selectedBlockEditorTab")
                .setPlacement(TabPlacement.Start);

        // Identification & Planting Tab Panel
        WaTab<?> identTab = new WaTab<>()
                .setText("Identification & Planting")
                .setPanel("identPanel");
        WaTabPanel<?> identPanel = new WaTabPanel<>()
                .setName("identPanel")
                .addAttribute("[active]", "this.selectedBlockEditorTab == 'identPanel'");

        WaStack<?> identStack = new WaStack<>().addClass("wa-gap-sm");

        // First row
        WaCluster<?> row0 = new WaCluster<>()
                .addClass("wa-split")
                .addClass("wa-gap-sm");

        // A flex of 1 1 0 with a min-width of 0 lets the two select columns share the row equally
        // and shrink below their content width instead of overflowing.
        WaStack<?> col0a = new WaStack<>()
                .addStyle("flex", "1 1 0")
                .addStyle("min-width", "0");

        WaSelect<?> cultivarSelect = new WaSelect<>()
                .setLabel("Cultivar");
        cultivarSelect.setName("cultivarId");
        cultivarSelect.bind("block.cultivarId");
        cultivarSelect.addStyle("width", "100%");
        // onCultivarChange reads the new value from event.detail.value, then from
        // event.target.value, and falls back to the block.cultivarId already set by the binding.
        // It compares ids as strings, so an option value of '7' matches a cultivar whose id is the
        // number 7. On a match it stores the cultivar's own id, name, variety and rootstock in the
        // block, overwriting the Variety and Root Stock inputs. If the farm has no cultivars or
        // none matches, the block is left unchanged, and any thrown error is swallowed.
        cultivarSelect.addAttribute("(change)", "onCultivarChange($event)");
        // The option is an *ngFor template that renders one option per cultivar of app.farm, with
        // an empty list when the farm or its cultivars are absent. Each option's value is the
        // cultivar id.
        WaSelectOption<?> cultivarOptionTemplate = new com.jwebmp.webawesome.components.select.WaSelectOption<>()
                .addAttribute("*ngFor", "let c of (app.farm?.cultivars || [])")
                .addAttribute("[value]", "c.id")
                .add("{{c.name}}").setValue(null);
        cultivarSelect.add(cultivarOptionTemplate);
        col0a.add(cultivarSelect);
        row0.add(col0a);

        WaStack<?> col0b = new WaStack<>()
                .addStyle("flex", "1 1 0")
                .addStyle("min-width", "0");

        WaSelect<?> wateringSelect = new WaSelect<>()
                .setLabel("Watering System");
        wateringSelect.setName("wateringSystem");
        wateringSelect.bind("block.wateringSystem");
        wateringSelect.addStyle("width", "100%");
        // onWateringChange uses the same value lookup and writes into block.wateringSystem only
        // when a value is found. When neither the event detail nor the target carries a value, the
        // bound value is left as it is.
        wateringSelect.addAttribute("(change)", "onWateringChange($event)");
        // Options use the watering name as their value, so block.wateringSystem stores a name
        // rather than an id as the cultivar select does. A null entry yields an undefined value
        // through the optional chaining.
        WaSelectOption<?> wateringOptionTemplate = new com.jwebmp.webawesome.components.select.WaSelectOption<>()
                .addAttribute("*ngFor", "let w of (app.farm?.waterings || [])")
                .addAttribute("[value]", "w?.name")
                .add("{{w?.name}}").setValue(null);
        wateringSelect.add(wateringOptionTemplate);
        col0b.add(wateringSelect);
        row0.add(col0b);

        identStack.add(row0);

        // Second row
        WaCluster<?> row1 = new WaCluster<>()
                .addClass("wa-split")
                .addClass("wa-gap-sm");

        WaStack<?> col1a = new WaStack<>();
        WaInput<?> inBlockNumber = new WaInput<>().setLabel("Block Number");
        inBlockNumber.setName("blockNumber");
        inBlockNumber.bind("block.blockNumber");
        col1a.add(inBlockNumber);

        WaStack<?> col1b = new WaStack<>();
        WaInput<?> inName = new WaInput<>().setLabel("Name");
        inName.setName("name");
        // maxlength caps the Name input at 32 characters as the user types.
        inName.addAttribute("maxlength", "32");
        inName.bind("block.name");
        col1b.add(inName);

        WaStack<?> col1c = new WaStack<>();
        WaInput<?> inPlantYear = new WaInput<>().setLabel("Plant Year");
        inPlantYear.setName("plantYear");
        // With no step attribute, the HTML default step of 1 applies, so browser validation
        // accepts whole years only.
        inPlantYear.addAttribute("type", "number");
        inPlantYear.bind("block.plantYear");
        col1c.add(inPlantYear);

        WaStack<?> col1d = new WaStack<>();
        WaInput<?> inYear = new WaInput<>().setLabel("Year");
        inYear.setName("year");
        inYear.addAttribute("type", "number");
        inYear.bind("block.year");
        col1d.add(inYear);

        row1.add(col1a);
        row1.add(col1b);
        row1.add(col1c);
        row1.add(col1d);
        identStack.add(row1);

        // Third row
        WaCluster<?> row2a = new WaCluster<>()
                .addClass("wa-split")
                .addClass("wa-gap-sm");

        // These free-text fields can still be edited by hand after a cultivar choice has filled
        // them.
        WaInput<?> inVariety = new WaInput<>().setLabel("Variety");
        inVariety.setName("variety");
        inVariety.bind("block.variety");
        row2a.add(inVariety);

        WaInput<?> inRootStock = new WaInput<>().setLabel("Root Stock");
        inRootStock.setName("rootStock");
        inRootStock.bind("block.rootStock");
        row2a.add(inRootStock);

        identStack.add(row2a);

        // Fourth row
        WaCluster<?> row2b = new WaCluster<>()
                .addClass("wa-split")
                .addClass("wa-gap-sm");

        WaInput<?> inShade = new WaInput<>().setLabel("Shade");
        inShade.setName("shade");
        inShade.bind("block.shade");
        row2b.add(inShade);

        identStack.add(row2b);

        identPanel.add(identStack);
        tabGroup.add(identTab);
        tabGroup.add(identPanel);

        // Physical Dimensions Tab Panel
        WaTab<?> physicalTab = new WaTab<>()
                .setText("Physical Dimensions")
                .setPanel("physicalPanel");
        WaTabPanel<?> physicalPanel = new WaTabPanel<>()
                .setName("physicalPanel")
                .addAttribute("[active]", "this.selectedBlockEditorTab == 'physicalPanel'");

        // Physical: one row with 4 inputs
        WaStack<?> physicalStack = new WaStack<>().addClass("wa-gap-sm");

        WaCluster<?> row3 = new WaCluster<>()
                .addClass("wa-split")
                .addClass("wa-gap-sm");

        // wa-grow lets each of the four columns grow to fill the row.
        WaStack<?> col3a = new WaStack<>().addClass("wa-grow");
        WaStack<?> col3b = new WaStack<>().addClass("wa-grow");
        WaStack<?> col3c = new WaStack<>().addClass("wa-grow");
        WaStack<?> col3d = new WaStack<>().addClass("wa-grow");

        WaInput<?> inBetweenRow = new WaInput<>().setLabel("Between Row");
        inBetweenRow.setName("betweenRow");
        inBetweenRow.addAttribute("type", "number");
        // A step of 0.01 lets browser validation accept values to two decimal places; Total Stocks
        // has no step, so it accepts whole numbers only.
        inBetweenRow.addAttribute("step", "0.01");
        inBetweenRow.bind("block.betweenRow");
        col3a.add(inBetweenRow);

        WaInput<?> inInRow = new WaInput<>().setLabel("In Row");
        inInRow.setName("inRow");
        inInRow.addAttribute("type", "number");
        inInRow.addAttribute("step", "0.01");
        inInRow.bind("block.inRow");
        col3b.add(inInRow);

        WaInput<?> inTotalStocks = new WaInput<>().setLabel("Total Stocks");
        inTotalStocks.setName("totalStocks");
        inTotalStocks.addAttribute("type", "number");
        inTotalStocks.bind("block.totalStocks");
        col3c.add(inTotalStocks);

        WaInput<?> inArea = new WaInput<>().setLabel("Area");
        inArea.setName("area");
        inArea.addAttribute("type", "number");
        inArea.addAttribute("step", "0.01");
        inArea.bind("block.area");
        col3d.add(inArea);

        row3.add(col3a);
        row3.add(col3b);
        row3.add(col3c);
        row3.add(col3d);

        physicalStack.add(row3);

        physicalPanel.add(physicalStack);
        tabGroup.add(physicalTab);
        tabGroup.add(physicalPanel);

        // Grader Configuration Tab Panel
        WaTab<?> packInstructionTab = new WaTab<>()
                .setText("Grader Configuration")
                .setPanel("packInstructionPanel");
        WaTabPanel<?> packInstructionPanel = new WaTabPanel<>()
                .setName("packInstructionPanel")
                .addAttribute("[active]", "this.selectedBlockEditorTab == 'packInstructionPanel'");

        WaStack<?> packInstructionStack = new WaStack<>().addClass("wa-gap-sm");

        // Row 5: Berry Weight
        WaCluster<?> row5 = new WaCluster<>()
                .addClass("wa-split")
                .addClass("wa-gap-sm");

        // Only the first of the three columns gets an input; the other two stay empty so Berry
        // Weight takes a third of the row.
        WaStack<?> col5a = new WaStack<>().addClass("wa-grow");
        WaStack<?> col5b = new WaStack<>().addClass("wa-grow");
        WaStack<?> col5c = new WaStack<>().addClass("wa-grow");

        WaInput<?> inBerryWeight = new WaInput<>().setLabel("Berry Weight");
        inBerryWeight.setName("berryWeight");
        inBerryWeight.addAttribute("type", "number");
        inBerryWeight.addAttribute("step", "0.01");
        inBerryWeight.bind("block.berryWeight");
        col5a.add(inBerryWeight);

        row5.add(col5a);
        row5.add(col5b);
        row5.add(col5c);

        packInstructionStack.add(row5);

        // Row 6: Low Limit and High Limit
        WaCluster<?> row6 = new WaCluster<>()
                .addClass("wa-split")
                .addClass("wa-gap-sm");

        WaStack<?> col6a = new WaStack<>().addClass("wa-grow");
        WaStack<?> col6b = new WaStack<>().addClass("wa-grow");

        WaInput<?> inLowLimit = new WaInput<>().setLabel("Low Limit");
        inLowLimit.setName("lowLimit");
        inLowLimit.addAttribute("type", "number");
        inLowLimit.addAttribute("step", "0.01");
        inLowLimit.bind("block.lowLimit");
        col6a.add(inLowLimit);

        WaInput<?> inHighLimit = new WaInput<>().setLabel("High Limit");
        inHighLimit.setName("highLimit");
        inHighLimit.addAttribute("type", "number");
        inHighLimit.addAttribute("step", "0.01");
        inHighLimit.bind("block.highLimit");
        col6b.add(inHighLimit);

        row6.add(col6a);
        row6.add(col6b);

        packInstructionStack.add(row6);

        // Row 7: Tare Weight (single field)
        WaCluster<?> row7 = new WaCluster<>()
                .addClass("wa-split")
                .addClass("wa-gap-sm");

        // Left column for Tare Weight
        WaStack<?> col7a = new WaStack<>().addClass("wa-grow");
        // keep an empty second column for layout symmetry
        WaStack<?> col7b = new WaStack<>().addClass("wa-grow");

        WaInput<?> inTareLow = new WaInput<>().setLabel("Tare Weight (kg)");
        inTareLow.setName("tareLowLimit");
        inTareLow.addAttribute("type", "number");
        inTareLow.addAttribute("step", "0.01");
        inTareLow.bind("block.tareLowLimit");
        col7a.add(inTareLow);

        // Right column left empty to preserve two-column grid
        row7.add(col7a);
        row7.add(col7b);

        packInstructionStack.add(row7);

        // Row 8: two empty columns
        WaCluster<?> row8 = new WaCluster<>()
                .addClass("wa-split")
                .addClass("wa-gap-sm");

        // Row 8 holds no fields; its two empty columns only take part in the panel's layout.
        WaStack<?> col8a = new WaStack<>().addClass("wa-grow");
        WaStack<?> col8b = new WaStack<>().addClass("wa-grow");

        row8.add(col8a);
        row8.add(col8b);

        packInstructionStack.add(row8);

        packInstructionPanel.add(packInstructionStack);
        tabGroup.add(packInstructionTab);
        tabGroup.add(packInstructionPanel);

        content.add(tabGroup);

        // Add buttons in footer
        DivSimple<?> footer = new DivSimple<>()
                .addStyle("display", "flex")
                .addStyle("gap", "8px")
                .addStyle("justify-content", "flex-end");
        // data-dialog set to close makes Web Awesome close the enclosing dialog on click, so
        // Cancel drops the edits, and the next open reloads the block anyway.
        WaButton<?> cancel = new WaButton<>()
                .setText("Cancel")
                .setVariant(Variant.Neutral)
                .setAppearance(Appearance.Outlined)
                .addAttribute("data-dialog", "close");
        // Save Block both calls saveBlock and closes the dialog, so the dialog can be gone before
        // the request finishes, and the result is seen only in the toast.
        WaButton<?> save = new WaButton<>()
                .setText("Save Block")
                .setVariant(Variant.Brand)
                .setAppearance(Appearance.Outlined)
                .addAttribute("(click)", "saveBlock()")
                .addAttribute("data-dialog", "close");
        footer.add(cancel);
        footer.add(save);

        // The form is added before the footer, so the buttons render below the tabs and outside
        // the form element.
        add(form);
        add(footer);
    }
}
