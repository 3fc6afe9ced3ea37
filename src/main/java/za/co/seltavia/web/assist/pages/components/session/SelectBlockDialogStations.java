/*
 * Shows a dialog that lists blocks as BlockCardStation cards under a search box, narrowing and
 * sorting the list as the user types. The blocks input is bound to app.farm?.blocks, or an empty
 * array when that is absent. The search term lives in a signal, and filteredBlocks recomputes the
 * visible list each time the template calls it. onStationBlockCardSelected broadcasts a chosen
 * block on the window as a 'uwe:station-block-selected' CustomEvent and swallows any error.
 */
package za.co.seltavia.web.assist.pages.components.session;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.components.NgInput;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgFields;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.dialog.WaDialog;
import com.jwebmp.webawesome.components.input.WaInput;

import za.co.uweassist.web.dto.BlockDTO;
import za.co.uweassist.web.theme.Icon;

@NgComponent("uwe-select-block-dialog-stations")
@NgImportReference(value = "signal", reference = "@angular/core")
@NgInput(value = "blocks", type = BlockDTO.class, array = true, mandatory = true, attributeReference = "app.farm?.blocks || []")
@NgFields({
	// The term is lowercased, and an empty term keeps every block. Otherwise a block stays if its
	// name or blockNumber contains the term case-insensitively, or if its fileNumber, as a string,
	// contains it. Sorting uses numeric, base-sensitivity collation, so 'Block 2' comes before
	// 'Block 10' and case is ignored.
	@NgField("searchTermBlocks = signal('');"),
	@NgField("""
		filteredBlocks = () : BlockDTO[] => {
		    const term = this.searchTermBlocks().toLowerCase();
		    const blocks = this.blocks() || [];
		    // Filter by search term then order by block name (case-insensitive)
		    return blocks
		        .filter(b =>
		            !term ||
		            (b.name && b.name.toLowerCase().includes(term)) ||
		            (b.blockNumber && b.blockNumber.toLowerCase().includes(term)) ||
		            (b.fileNumber != null && (''+b.fileNumber).includes(term))
		        )
		        .slice()
		        .sort((a, b) => (a?.name ?? '').localeCompare(b?.name ?? '', undefined, { numeric: true, sensitivity: 'base' }));
		};
		""")
})
@NgMethod(value = """
	onStationBlockCardSelected(block : BlockDTO | undefined)
	     {
	        try {
	            window.dispatchEvent(new CustomEvent('uwe:station-block-selected', { detail: block }));
	        } catch (e) {
	            // no-op
	        }
	     }
	""")
public class SelectBlockDialogStations extends WaDialog<SelectBlockDialogStations>
		implements INgComponent<SelectBlockDialogStations>
{
	public SelectBlockDialogStations()
	{
		super("selectBlockDialogStations");
		setWidth("900px");
		// Light dismiss lets a click on the backdrop close the dialog.
		setLightDismiss(true);

		var searchInput = new WaInput().setPill(true).setClearable(true);
		searchInput.setPlaceholder("Search blocks...");
		searchInput.addAttribute("[value]", "searchTermBlocks()");
		// Each keystroke writes the input's value into the signal, so the next filteredBlocks()
		// call sees it. Clearing sets the term back to '', which shows all blocks again.
		searchInput.addAttribute("(wa-input)", "searchTermBlocks.set($any($event.target).value)");
		searchInput.addAttribute("(wa-clear)", "searchTermBlocks.set('')");
		searchInput.addAttribute("clearable", "");
		searchInput.add(new Icon("search").addAttribute("slot", "prefix"));
		searchInput.addStyle("width", "100%");

		withHeader(new DivSimple().add(searchInput));

		var grid = new WaCluster();
		grid.addClass("wa-gap-m");
		grid.addStyle("width", "100%");
		grid.addStyle("justify-content", "center");

		// An ng-container repeats the cards without adding a wrapper element, keeping each card a
		// direct child of the cluster.
		var list = new DivSimple().setTag("ng-container")
		                           .addAttribute("*ngFor", "let block of filteredBlocks()");
		grid.add(list);

		var card = new BlockCardStation();
		// Each card receives the loop's current block through its block input.
		card.addAttribute("[block]", "block");
		list.add(card);

		add(grid);
	}
}
