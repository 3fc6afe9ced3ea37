/*
 * Provides an inline, searchable, tabbed picker of pack instructions. ngAfterViewInit calls
 * execute() on InstructionListRestClient and copies data() into the `instructions` signal. An
 * effect copies data() again whenever it changes, so late responses still appear. There is an
 * 'All' tab plus one tab per category, where a category is the instruction's trimmed description,
 * or 'Uncategorized' if that is blank. Each panel lists PackInstructionCard items filtered by the
 * search term. onSelectedInstruction rebroadcasts a choice as the window event
 * `uwe:line-instruction-selected`.
 */
package za.co.seltavia.web.assist.pages.components.session;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.functions.NgAfterViewInit;
import com.jwebmp.core.base.angular.client.annotations.functions.NgOnDestroy;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReferences;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgFields;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.core.base.html.interfaces.GlobalChildren;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.input.WaInput;
import com.jwebmp.webawesome.components.tabgroup.TabPlacement;
import com.jwebmp.webawesome.components.tabgroup.WaTab;
import com.jwebmp.webawesome.components.tabgroup.WaTabGroup;
import com.jwebmp.webawesome.components.tabgroup.WaTabPanel;

import za.co.seltavia.web.assist.services.InstructionListRestClient;
import za.co.uweassist.web.dto.PackInstructionDTO;
import za.co.uweassist.web.theme.Icon;

@NgComponent("uwe-inline-instruction-selector")
@NgImportReferences({
		// signal, inject and effect are imported into the generated component because the field
		// initialisers below use all three.
		@NgImportReference(value = "signal", reference = "@angular/core"),
		@NgImportReference(value = "inject", reference = "@angular/core"),
		@NgImportReference(value = "effect", reference = "@angular/core")
})
@NgComponentReferences({
		@NgComponentReference(InstructionListRestClient.class),
		@NgComponentReference(PackInstructionDTO.class)
})
@NgFields({
		// The effect sets a signal from inside itself, which is why it passes allowSignalWrites.
		// Search matching lowercases the term. Name and description are matched
		// case-insensitively, while unitWeight is matched as its plain string, so the term "2.5"
		// finds unitWeight 2.5. A unitWeight of 0 is falsy and never matches. An empty term keeps
		// every instruction. Categories come from a Set, in order of first appearance; for
		// example, descriptions " Red ", "", "Red" give the categories ["Red", "Uncategorized"].
		@NgField("instructions = signal<PackInstructionDTO[]>([]);"),
		@NgField("private instructionListRestClient = inject(InstructionListRestClient);"),
		@NgField("private _instructionsEffect = effect(() => { this.instructions.set(this.instructionListRestClient.data() || []); }, { allowSignalWrites: true });"),
		@NgField("private _sub:any = null;"),
		@NgField("searchTerm = signal('');"),
		@NgField("selectedInstructionCategory = 'all';"),
		@NgField("""
				instructionCategory = (instruction : PackInstructionDTO | undefined) : string => {
				    const raw = (instruction && instruction.description) ? instruction.description.trim() : '';
				    return raw.length > 0 ? raw : 'Uncategorized';
				};
				"""),
		@NgField("""
				instructionCategories = () : string[] => {
				    const instructions = this.instructions() || [];
				    const categories = new Set<string>();
				    for (const instruction of instructions) {
				        categories.add(this.instructionCategory(instruction));
				    }
				    return Array.from(categories);
				};
				"""),
		@NgField("""
				filteredInstructionsForCategory = (category : string) : PackInstructionDTO[] => {
				    const term = this.searchTerm().toLowerCase();
				    const instructions = this.instructions() || [];
				    return instructions.filter(i => this.instructionCategory(i) === category)
				        .filter(i =>
				            !term ||
				            (i.name && i.name.toLowerCase().includes(term)) ||
				            (i.description && i.description.toLowerCase().includes(term)) ||
				            (i.unitWeight && i.unitWeight.toString().includes(term))
				        );
				};
				"""),
		@NgField("""
				filteredInstructionsAll = () : PackInstructionDTO[] => {
				    const term = this.searchTerm().toLowerCase();
				    const instructions = this.instructions() || [];
				    return instructions.filter(i =>
				        !term ||
				        (i.name && i.name.toLowerCase().includes(term)) ||
				        (i.description && i.description.toLowerCase().includes(term)) ||
				        (i.unitWeight && i.unitWeight.toString().includes(term))
				    );
				};
				""")
})
@NgAfterViewInit("""
				try {
				    this.instructionListRestClient.execute();
				    this.instructions.set(this.instructionListRestClient.data() || []);
				} catch (e) { }
				""")
@NgOnDestroy("// No subscriptions to clean up\n")
@NgMethod("""
         onSelectedInstruction(instruction : PackInstructionDTO | undefined)
     {
        // Mirror dialog behavior so PackInstructionButton can catch and emit (select)
        window.dispatchEvent(new CustomEvent('uwe:line-instruction-selected', { detail: instruction }));
     }
""")
public class InlineInstructionSelector extends DivSimple<InlineInstructionSelector> implements INgComponent<InlineInstructionSelector>
{
	/**
	 * Initialize the inline selector UI.
	 */
	public InlineInstructionSelector()
	{
		// Search box
		WaInput<?> searchInput = new WaInput()
				.setPill(true)
				.setClearable(true);
		searchInput.setPlaceholder("Search instructions...");
		// The input is bound both ways: `[value]` shows the signal, and `(wa-input)` writes each
		// keystroke back into it.
		searchInput.addAttribute("[value]", "searchTerm()");
		searchInput.addAttribute("(wa-input)", "searchTerm.set($any($event.target).value)");
		// Clearing resets the term to '', which makes both filter functions return every
		// instruction again.
		searchInput.addAttribute("(wa-clear)", "searchTerm.set('')");
		searchInput.addAttribute("clearable", "");
		searchInput.add((GlobalChildren) new Icon("search").addAttribute("slot", "prefix"));
		searchInput.addStyle("width", "100%");

		add(new DivSimple()
				.add(searchInput)
				.addClass("wa-stack wa-gap-xs")
				.addStyle("width", "100%")
		);

		// Category tabs (All + category panels)
		WaTabGroup<?> categoryTabs = new WaTabGroup()
				.setPlacement(TabPlacement.Start)
				.addStyle("width", "100%")
				.bindActive("selectedInstructionCategory");
		categoryTabs.addAttribute("name", "selectedInstructionCategory");

		WaTab<?> allTab = new WaTab()
				.setText("All")
				.setPanel("all");
		// Clicking a tab sets the field directly, and each panel's `[active]` binding then reads
		// it.
		allTab.addAttribute("(click)", "selectedInstructionCategory = 'all'");
		categoryTabs.add(allTab);

		WaTabPanel<?> allPanel = new WaTabPanel()
				.setName("all");
		allPanel.addAttribute("[active]", "selectedInstructionCategory === 'all'");

		WaCluster<?> allInstructionCardGrid = new WaCluster();
		allInstructionCardGrid.addClass("wa-gap-m");
		allInstructionCardGrid.addStyle("width", "100%");
		allInstructionCardGrid.addStyle("justify-content", "center");
		DivSimple<?> allInstructions = new DivSimple()
				.setTag("ng-container")
				.addAttribute("*ngFor", "let instruction of filteredInstructionsAll()");
		allInstructionCardGrid.add(allInstructions);
		PackInstructionCard allInstructionCard = new PackInstructionCard();
		allInstructionCard.addAttribute("[instruction]", "instruction");
		allInstructions.add(allInstructionCard);
		allPanel.add(allInstructionCardGrid);
		categoryTabs.add(allPanel);

		WaTab<?> categoryTab = new WaTab();
		// Tabs are matched to panels by index rather than by category name. This loop and the
		// panel loop must therefore walk the same instructionCategories() list in the same order.
		// If that list changes, a selected index can point to a different category.
		categoryTab.addAttribute("*ngFor","let category of instructionCategories(); let idx = index");
		categoryTab.addAttribute("[panel]","'instructionCategoryTab_' + idx");
		categoryTab.addAttribute("(click)","selectedInstructionCategory = 'instructionCategoryTab_' + idx");
		categoryTab.setText("{{category}}");
		categoryTabs.add(categoryTab);

		WaTabPanel<?> categoryPanel = new WaTabPanel();
		// Repeats the tab loop exactly, so panel idx lines up with tab idx, and panel
		// 'instructionCategoryTab_1' pairs with the second category.
		categoryPanel.addAttribute("*ngFor","let category of instructionCategories(); let idx = index");
		categoryPanel.addAttribute("[name]","'instructionCategoryTab_' + idx");
		categoryPanel.addAttribute("[active]","selectedInstructionCategory === ('instructionCategoryTab_' + idx)");

		WaCluster<?> instructionCardGrid = new WaCluster();
		instructionCardGrid.addClass("wa-gap-m");
		instructionCardGrid.addStyle("width", "100%");
		instructionCardGrid.addStyle("justify-content", "center");
		DivSimple<?> instructions = new DivSimple()
				.setTag("ng-container")
				.addAttribute("*ngFor", "let instruction of filteredInstructionsForCategory(category)");
		instructionCardGrid.add(instructions);
		PackInstructionCard instructionCard = new PackInstructionCard();
		instructionCard.addAttribute("[instruction]", "instruction");
		instructions.add(instructionCard);
		categoryPanel.add(instructionCardGrid);
		categoryTabs.add(categoryPanel);

		add(categoryTabs);
	}
}
