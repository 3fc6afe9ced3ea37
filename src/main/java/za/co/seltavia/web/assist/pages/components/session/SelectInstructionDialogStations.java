/*
 * Builds a wide dialog in which a station picks a pack instruction from card grids, grouped into
 * vertical tabs by category. The Angular side keeps the instruction list in a signal filled from
 * InstructionListRestClient in two ways: an effect that mirrors the client's data, and a direct
 * execute-and-copy after the view initialises, with any error there ignored. Category tabs come
 * from the distinct trimmed descriptions, and every panel's cards are narrowed by the searchTerm
 * signal bound to the header input. onStationCardSelected passes a chosen instruction on as a
 * window-level custom event instead of returning it from the dialog.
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
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.dialog.WaDialog;
import com.jwebmp.webawesome.components.input.WaInput;
import com.jwebmp.webawesome.components.tabgroup.TabPlacement;
import com.jwebmp.webawesome.components.tabgroup.WaTab;
import com.jwebmp.webawesome.components.tabgroup.WaTabGroup;
import com.jwebmp.webawesome.components.tabgroup.WaTabPanel;

import za.co.seltavia.web.assist.services.InstructionListRestClient;
import za.co.uweassist.web.dto.PackInstructionDTO;
import za.co.uweassist.web.theme.Icon;

@NgComponent ("uwe-select-instruction-dialog-stations")
@NgImportReferences (
		{
				// signal, inject and effect feed the fields below. The effect writes the client's
				// data, or an empty array, into instructions whenever that data changes, so
				// allowSignalWrites is needed for the set inside it.
				@NgImportReference (value = "signal", reference = "@angular/core"),
				@NgImportReference (value = "inject", reference = "@angular/core"),
				@NgImportReference (value = "effect", reference = "@angular/core")
		}
)
@NgComponentReferences (
		{
				// Referenced so the generated component can inject the REST client and type its
				// fields with the DTO.
				@NgComponentReference (InstructionListRestClient.class),
				@NgComponentReference (PackInstructionDTO.class)
		}
)
@NgFields (value = {
		@NgField ("instructions = signal<PackInstructionDTO[]>([]);"),
		@NgField ("private instructionListRestClient = inject(InstructionListRestClient);"),
		@NgField ("private _instructionsEffect = effect(() => { this.instructions.set(this.instructionListRestClient.data() || []); }, { allowSignalWrites: true });"),
		@NgField ("searchTerm = signal('');"),
		@NgField ("selectedInstructionCategory = 'all';"),
		@NgField (
				"""
				        instructionCategory = (instruction : PackInstructionDTO | undefined) : string => {
				            const raw = (instruction && instruction.description) ? instruction.description.trim() : '';
				            return raw.length > 0 ? raw : 'Uncategorized';
				        };
				        """
		),
		@NgField (
				"""
				        instructionCategories = () : string[] => {
				            const instructions = this.instructions() || [];
				            const categories = new Set<string>();
				            for (const instruction of instructions) {
				                categories.add(this.instructionCategory(instruction));
				            }
				            return Array.from(categories);
				        };
				        """
		),
		@NgField (
				"""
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
				        """
		),
		@NgField (
				"""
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
				        """
		)
})
@NgAfterViewInit ("""
        try {
            this.instructionListRestClient.execute();
            this.instructions.set(this.instructionListRestClient.data() || []);
        } catch (e) { }
        """)
@NgOnDestroy ("""
        // No subscriptions to clean up
        """)
@NgMethod ("""
            onStationCardSelected(instruction : PackInstructionDTO | undefined)
                 {
                    // Broadcast the selection so only the initiating PackInstructionButton consumes it
                    try {
                        window.dispatchEvent(new CustomEvent('uwe:station-instruction-selected', { detail: instruction }));
                    } catch (e) {
                        // no-op
                    }
                 }
            """)
public class SelectInstructionDialogStations

		extends WaDialog<SelectInstructionDialogStations>

		implements INgComponent<SelectInstructionDialogStations>

{
	
	// Assembles the dialog's static template once: a search header, then a tab group holding a
	// fixed All tab and panel plus one repeated tab and panel per category.
	public SelectInstructionDialogStations()
	
	{
		super("selectInstructionDialogStations");
		setWidth("1100px");
		// With light dismiss on, a click outside the dialog closes it.
		setLightDismiss(true);
		
		var searchInput = new WaInput<>().setPill(true).setClearable(true);
		searchInput.setPlaceholder("Search instructions...");
		// The value is read from the signal, each wa-input event writes the typed text back, and
		// wa-clear resets it to an empty string. Both filter functions read searchTerm(), so the
		// visible cards follow every keystroke.
		searchInput.addAttribute("[value]", "searchTerm()");
		searchInput.addAttribute("(wa-input)", "searchTerm.set($any($event.target).value)");
		searchInput.addAttribute("(wa-clear)", "searchTerm.set('')");
		searchInput.addAttribute("clearable","");
		searchInput.add(new Icon("search").addAttribute("slot", "prefix"));
		searchInput.addStyle("width", "100%");
		
		withHeader(new DivSimple<>().add(searchInput));
		
		
		// The active tab is tracked in the plain field selectedInstructionCategory, which holds
		// either 'all' or 'instructionCategoryTab_<index>'. The click handlers below set it, and
		// each panel's [active] binding compares against it.
		var categoryTabs = new WaTabGroup<>().setPlacement(TabPlacement.Start)
		                                     .addStyle("width", "100%")
		                                     .bindActive("selectedInstructionCategory");
		categoryTabs.addAttribute("name", "selectedInstructionCategory");
		
		var allTab = new WaTab<>().setText("All")
		                          .setPanel("all");
		// Sets the field by hand so the All panel's [active] check below becomes true.
		allTab.addAttribute("(click)", "selectedInstructionCategory = 'all'");
		categoryTabs.add(allTab);
		
		WaTabPanel allPanel = new WaTabPanel<>().setName("all");
		// Only the panel whose name matches selectedInstructionCategory is active.
		allPanel.addAttribute("[active]", "selectedInstructionCategory === 'all'");
		
		WaCluster allInstructionCardGrid = new WaCluster();
		allInstructionCardGrid.addClass("wa-gap-m");
		allInstructionCardGrid.addStyle("width", "100%");
		allInstructionCardGrid.addStyle("justify-content", "center");
		// An ng-container repeats the card without adding a wrapper element to the cluster.
		// filteredInstructionsAll ignores category and keeps an instruction when the search term
		// is empty or appears, case-insensitively, in its name or description, or appears in the
		// text of its unitWeight.
		var allInstructions = new DivSimple<>().setTag("ng-container")
		                                       .addAttribute("*ngFor", "let instruction of filteredInstructionsAll()");
		allInstructionCardGrid.add(allInstructions);
		
		// One card template, repeated per instruction by the ngFor above, with the loop variable
		// bound as its instruction input.
		PackInstructionCardStation allCard = new PackInstructionCardStation();
		allCard.addAttribute("[instruction]", "instruction");
		allInstructions.add(allCard);
		
		allPanel.add(allInstructionCardGrid);
		categoryTabs.add(allPanel);
		
		var categoryTab = new WaTab<>();
		// instructionCategories yields each distinct category in first-seen order. A category is
		// the trimmed description, or 'Uncategorized' when the description is missing or blank.
		// For example, descriptions ' Apples', 'Apples ' and '' give the tabs 'Apples' and
		// 'Uncategorized'.
		categoryTab.addAttribute("*ngFor", "let category of instructionCategories(); let idx = index");
		// Tabs and panels are matched by loop index, not by category text. The third category gets
		// 'instructionCategoryTab_2', so if the list order changes, the stored selection can point
		// at a different category.
		categoryTab.addAttribute("[panel]", "'instructionCategoryTab_' + idx");
		categoryTab.addAttribute("(click)", "selectedInstructionCategory = 'instructionCategoryTab_' + idx");
		categoryTab.setText("{{category}}");
		
		categoryTabs.add(categoryTab);
		var categoryPanel = new WaTabPanel<>();
		// Repeats over the same instructionCategories() call as the tab loop, so tab and panel at
		// the same index share one name.
		categoryPanel.addAttribute("*ngFor", "let category of instructionCategories(); let idx = index");
		categoryPanel.addAttribute("[name]", "'instructionCategoryTab_' + idx");
		categoryPanel.addAttribute("[active]", "selectedInstructionCategory === ('instructionCategoryTab_' + idx)");
		
		WaCluster instructionCardGrid = new WaCluster<>();
		instructionCardGrid.addClass("wa-gap-m");
		instructionCardGrid.addStyle("width", "100%");
		instructionCardGrid.addStyle("justify-content", "center");
		var instructions = new DivSimple<>().setTag("ng-container")
		                                    .addAttribute("*ngFor", "let instruction of filteredInstructionsForCategory(category)");
		instructionCardGrid.add(instructions);
		
		PackInstructionCardStation card = new PackInstructionCardStation();
		card.addAttribute("[instruction]", "instruction");
		instructions.add(card);
		
		categoryPanel.add(instructionCardGrid);
		categoryTabs.add(categoryPanel);
		
		
		// The tab group is the dialog body, below the search header.
		add(categoryTabs);
	}
	
}
