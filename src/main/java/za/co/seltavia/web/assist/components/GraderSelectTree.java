/*
 * A tree of graders, built from the first packing shed's servers, lets the user pick several
 * graders at once and binds the picked items to app.selectedGraders. The Java constructor builds
 * the tree markup with Angular template attributes. The client methods attached to the component
 * filter graders by text, flatten the farm model, and select or deselect every tree item in one
 * step. Both bulk methods write app.selectedGraders themselves and then fire selection, change and
 * input events on the tree, so listeners see the same result as after a manual pick.
 */
package za.co.seltavia.web.assist.components;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethods;
import com.jwebmp.core.base.angular.client.services.interfaces.AnnotationUtils;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.core.base.html.Span;
import com.jwebmp.core.base.html.Style;
import com.jwebmp.core.base.html.interfaces.GlobalChildren;
import com.jwebmp.webawesome.components.tree.TreeSelectionMode;
import com.jwebmp.webawesome.components.tree.WaTree;
import com.jwebmp.webawesome.components.tree.WaTreeItem;

import za.co.seltavia.web.assist.providers.app.AppProvider;

@NgComponent("grader-select-tree")
@NgComponentReference(value = AppProvider.class)
@NgMethods(value = {
		                   @NgMethod(value = "// Optional input text to filter graders by; if not provided, all graders are returned\n" +
				                         "    public selectedText: string = \'\';\n" +
				                         "\n" +
				                         "    /**\n" +
				                         "     * Returns all graders across all servers from app.farm.packingSheds.servers.graders,\n" +
				                         "     * using the selected text as a guide (filter).\n" +
				                         "     * If selectedText is empty, returns the complete flattened grader list from the farm model.\n" +
				                         "     * Matches against stationFullName, graderNumber, stationNumber, and status.\n" +
				                         "     */\n" +
				                         "    public allGradersBySelectedText() {\n" +
				                         "        const all = this.flattenFarmGraders();\n" +
				                         "        const text = (this.selectedText || \'\').trim().toLowerCase();\n" +
				                         "        if (!text) return all;\n" +
				                         "        return all.filter(g => {\n" +
				                         "            const nameMatch = (g.stationFullName || \'\').toLowerCase().includes(text);\n" +
				                         "            const graderMatch = (g.graderNumber !== undefined && g.graderNumber !== null) && (String(g.graderNumber).includes(text));\n" +
				                         "            const stationMatch = (g.stationNumber !== undefined && g.stationNumber !== null) && (String(g.stationNumber).includes(text));\n" +
				                         "            const statusMatch = (g.status || \'\').toLowerCase().includes(text);\n" +
				                         "            return nameMatch || graderMatch || stationMatch || statusMatch;\n" +
				                         "        });\n" +
				                         "    }\n" +
				                         "\n" +
				                         "    /**\n" +
				                         "     * Flattens graders from app.farm.packingSheds[].servers[].graders into a single array.\n" +
				                         "     * Handles missing/null structures safely.\n" +
				                         "     */\n" +
				                         "    private flattenFarmGraders() {\n" +
				                         "        const farm = this.app?.farm;\n" +
				                         "        if (!farm || !Array.isArray(farm.packingSheds)) return [] as any[];\n" +
				                         "        const result: any[] = [];\n" +
				                         "        for (const shed of farm.packingSheds) {\n" +
				                         "            const servers = (shed && Array.isArray(shed.servers)) ? shed.servers : [];\n" +
				                         "            for (const server of servers) {\n" +
				                         "                const graders = (server && Array.isArray(server.graders)) ? server.graders : [];\n" +
				                         "                for (const g of graders) result.push(g);\n" +
				                         "            }\n" +
				                         "        }\n" +
				                         "        return result;\n" +
				                         "    }\n" +
				                         "\n" +
				                         "    /**\n" +
				                         "     * Selects all grader items in the wa-tree and updates app.selectedGraders accordingly.\n" +
				                         "     */\n" +
				                         "    public selectAllGraders() {\n" +
				                         "        try {\n" +
				                         "           // Target the tree directly (avoid shadow DOM pitfalls)\n" +
				                         "           const tree = document.querySelector(\'grader-select-tree wa-tree\') as any;\n" +
				                         "           if (!tree) {\n" +
				                         "               console.warn(\'wa-tree not found for grader-select-tree\');\n" +
				                         "               return;\n" +
				                         "           }\n" +
				                         "           const items = Array.from(tree.querySelectorAll(\'wa-tree-item\')) as any[];\n" +
				                         "           const selected: any[] = [];\n" +
				                         "           items.forEach((item: any) => {\n" +
				                         "               if (!item) return;\n" +
				                         "               if (!item.disabled) {\n" +
				                         "                   if (!item.selected) {\n" +
				                         "                       // Prefer toggling via the checkbox click to keep UI + events in sync\n" +
				                         "                       try {\n" +
				                         "                           const cb = item.shadowRoot?.querySelector(\'wa-checkbox\') as any;\n" +
				                         "                           if (cb && !cb.checked) {\n" +
				                         "                               cb.click();\n" +
				                         "                           } else {\n" +
				                         "                               item.selected = true;\n" +
				                         "                           }\n" +
				                         "                       } catch (_) {\n" +
				                         "                           item.selected = true;\n" +
				                         "                       }\n" +
				                         "                   }\n" +
				                         "                   if (item.data) {\n" +
				                         "                       selected.push(item.data);\n" +
				                         "                   }\n" +
				                         "               }\n" +
				                         "           });\n" +
				                         "           if ((this as any).app) {\n" +
				                         "               (this as any).app.selectedGraders = selected;\n" +
				                         "           }\n" +
				                         "           const selection = (tree.selectedItems ? Array.from(tree.selectedItems) : items.filter(i => i?.selected));\n" +
				                         "           tree.dispatchEvent(new CustomEvent(\'wa-selection-change\', { bubbles: true, composed: true, detail: { selection } }));\n" +
				                         "           tree.dispatchEvent(new Event(\'change\', { bubbles: true }));\n" +
				                         "           tree.dispatchEvent(new Event(\'input\', { bubbles: true }));\n" +
				                         "        } catch (e) {\n" +
				                         "            console.error(\'Failed to select all graders\', e);\n" +
				                         "        }\n" +
				                         "    }"),
		                   @NgMethod(value = """     
				                                     /**
				                                      * Deselects all grader items in the wa-tree and clears app.selectedGraders.
				                                      */
				                                     public deselectAllGraders() {
				                                         try {
				                                            const tree = document.querySelector('grader-select-tree wa-tree') as any;
				                                            if (!tree) return;
				                                            const items = Array.from(tree.querySelectorAll('wa-tree-item')) as any[];
				                                            items.forEach((item: any) => {
				                                                if (!item) return;
				                                                if (!item.disabled) {
				                                                    if (item.selected) {
				                                                        try {
				                                                            const cb = item.shadowRoot?.querySelector('wa-checkbox') as any;
				                                                            if (cb && cb.checked) {
				                                                                cb.click();
				                                                            } else {
				                                                                item.selected = false;
				                                                            }
				                                                        } catch (_) {
				                                                            item.selected = false;
				                                                        }
				                                                    }
				                                                }
				                                            });
				                                            if ((this as any).app) {
				                                                (this as any).app.selectedGraders = [];
				                                            }
				                                            const selection: any[] = [];
				                                            tree.dispatchEvent(new CustomEvent('wa-selection-change', { bubbles: true, composed: true, detail: { selection } }));
				                                            tree.dispatchEvent(new Event('change', { bubbles: true }));
				                                            tree.dispatchEvent(new Event('input', { bubbles: true }));
				                                         } catch (e) {
				                                             console.error('Failed to deselect all graders', e);
				                                         }
				                                     }""")
})
public class GraderSelectTree
		extends DivSimple<GraderSelectTree>
		implements INgComponent<GraderSelectTree>
{
	// Builds the tree once at construction. Rows repeat on the client through *ngFor, so the
	// server renders no grader data.
	public GraderSelectTree()
	{
		// The host div lays out its children as a vertical stack.
		addClass("wa-stack");

		addStyle("margin-top: 1rem;");

		//Actual usable UI Component
		WaTree<?> tree = (WaTree<?>) new WaTree()
				                             .addStyle("min-width", "200px");
		tree.setName("grader-select-tree");
		// Multiple selection mode lets several grader items be selected together, which the bulk
		// select method relies on.
		tree.setSelection(TreeSelectionMode.Multiple);
		// The tree renders only when the farm has at least one packing shed. Without this guard,
		// the *ngFor below would dereference packingSheds[0] while the farm is still loading or
		// has no sheds.
		tree.addAttribute("*ngIf", "app.farm && app.farm.packingSheds && app.farm.packingSheds[0]");
		// This class is the hook for the inline style added to the tree further down.
		tree.addClass("tree-with-lines");

		// Two nested templates. The outer item repeats once per server of the first packing shed
		// and is labelled with its server number. The inner item repeats once per grader of that
		// server. Each grader item carries the grader object as data and its grader number as
		// value. Its label shows graderNumber minus one, padded to three integer digits by
		// DecimalPipe, so grader 5 shows as "Station 004".
		WaTreeItem<?> server = (WaTreeItem<?>) ((WaTreeItem<?>) ((WaTreeItem<?>) new WaTreeItem()
				                       .addAttribute("*ngFor", "let server of app.farm!.packingSheds[0]!.servers"))

				                       .setText("Server {{server.serverNumber}}"))
				                       .add(((WaTreeItem<?>) ((WaTreeItem<?>) new WaTreeItem()
						                                            .addAttribute("*ngFor", "let grader of server.graders"))
						                                            .add((GlobalChildren) new Span().setText("Station {{grader.graderNumber! - 1 | number : \'3.0\' }}"))

						                                            .addAttribute("[data]", "grader")
						                                            .addAttribute("[value]", "grader.graderNumber"))
				                       );
		// Set on the server template, so every repeated server item renders already expanded and
		// its graders are visible without a click.
		server.setExpanded(true);

		tree.add(server);

		// Ties the tree's selection to app.selectedGraders, the same field the bulk methods
		// assign.
		tree.bind("app.selectedGraders");


		// DecimalPipe must be imported for the number pipe used in the station label. The
		// reference and the module import are both registered.
		tree.addConfiguration(AnnotationUtils.getNgImportReference("DecimalPipe", "@angular/common"));
		tree.addConfiguration(AnnotationUtils.getNgImportModule("DecimalPipe"));


		// Sets the indent guide width for trees carrying the tree-with-lines class, so the
		// connecting lines between levels are one pixel wide.
		tree.add((GlobalChildren) new Style().setText(".tree-with-lines {\n" +
		                             "    --indent-guide-width: 1px;\n" +
		                             "  }"));


		add(tree);
	}
}
