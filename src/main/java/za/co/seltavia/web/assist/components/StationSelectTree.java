/*
 * Renders a multi-select tree of packing stations grouped by production line, and keeps
 * app.selectedGraders matched to the ticked stations. The constructor builds the tree markup once,
 * with Angular template bindings. The TypeScript members carried in the annotations run in the
 * browser. buildLinesWithStations joins the farm's graders with the current packing session's rows
 * to decide which stations appear and under which line. The selection handlers then turn each
 * chosen station into the grader whose number is one higher, for example station 7 into grader 8.
 * The farm model, the session id and the selectedGraders list are all shared through this.app.
 */
package za.co.seltavia.web.assist.components;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethods;
import com.jwebmp.core.base.angular.client.services.interfaces.AnnotationUtils;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.core.base.html.Span;
import com.jwebmp.core.base.html.Style;
import com.jwebmp.webawesome.components.tree.TreeSelectionMode;
import com.jwebmp.webawesome.components.tree.WaTree;
import com.jwebmp.webawesome.components.tree.WaTreeItem;

import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.seltavia.web.assist.services.SessionRowsStationService;

/**
 * The component tag is station-select-tree, and selectAllGraders and deselectAllGraders find their
 * tree with the selector 'station-select-tree wa-tree'. Renaming the tag therefore breaks both.
 * Because document.querySelector returns the first match, a second instance on the page would be
 * driven through the first one's tree. AppProvider is referenced as a full dependency so this.app
 * can be read. SessionRowsStationService is marked referenceOnly, and the _rowsStationSvc field
 * constructs its own instance with new, which buildStationNumberToLineMap asks for the session
 * rows.
 */
@NgComponent("station-select-tree")
@NgComponentReferences({@NgComponentReference(AppProvider.class),
        @NgComponentReference(value = SessionRowsStationService.class, referenceOnly = true)})
@NgField("private _rowsStationSvc = new SessionRowsStationService();")
@NgMethods({
        // The session rows decide which stations appear, as this trace shows. Take a row with
        // neither stationNumber nor station but with stationName 'Station 07'. Its digits '07'
        // parse to 7, so key '7' maps to the row's lineName, else its lineNumber, else 'Unknown
        // Line', and the first row per key wins. A grader with stationNumber 7 is shown only
        // because key '7' exists, and only the first grader with that number is kept, with lineId
        // added. With no session id the map is empty and no station appears. selectedText matches
        // name and status case-insensitively, while numbers match as digit substrings, so '1'
        // matches 1, 10 and 21.
        @NgMethod("// Optional input text to filter stations by; if not provided, all stations are returned\n" +
                "    public selectedText: string = '';\n\n" +
                "    /**\n" +
                "     * Returns all stations across all lines, derived from graders but de-duplicated by stationNumber.\n" +
                "     * Uses selected text as a filter (matches stationFullName, stationNumber, status).\n" +
                "     */\n" +
                "    public allStationsBySelectedText() {\n" +
                "        const all = this.flattenStationsFromGraders();\n" +
                "        const text = (this.selectedText || '').trim().toLowerCase();\n" +
                "        if (!text) return all;\n" +
                "        return all.filter(s => {\n" +
                "            const nameMatch = (s.stationFullName || '').toLowerCase().includes(text);\n" +
                "            const stationMatch = (s.stationNumber !== undefined && s.stationNumber !== null) && (String(s.stationNumber).includes(text));\n" +
                "            const statusMatch = (s.status || '').toLowerCase().includes(text);\n" +
                "            return nameMatch || stationMatch || statusMatch;\n" +
                "        });\n" +
                "    }\n\n" +
                "    /**\n" +
                "     * Builds a map of stationNumber -> lineId from the current session rows.\n" +
                "     * Uses SessionRowsStationService to get station data.\n" +
                "     */\n" +
                "    private buildStationNumberToLineMap() {\n" +
                "        const map = new Map<string, string>();\n" +
                "        const sid = this.app?.currentPackingSessionId || '';\n" +
                "        if (!sid) return map;\n" +
                "        const rows = this._rowsStationSvc.getRows(sid, null, null);\n" +
                "        if (!rows || !Array.isArray(rows)) return map;\n" +
                "        for (const row of rows) {\n" +
                "            const lid = (row?.lineName ?? row?.lineNumber ?? 'Unknown Line');\n" +
                "            let sn: any = row?.stationNumber ?? row?.station;\n" +
                "            if (sn === undefined || sn === null) {\n" +
                "                const name = String(row?.stationName ?? '');\n" +
                "                const digits = name.replace(/[^0-9]/g, '');\n" +
                "                if (digits) sn = parseInt(digits, 10);\n" +
                "            }\n" +
                "            if (sn !== undefined && sn !== null && !isNaN(Number(sn))) {\n" +
                "                const key = String(Number(sn));\n" +
                "                if (!map.has(key)) map.set(key, String(lid));\n" +
                "            }\n" +
                "        }\n" +
                "        return map;\n" +
                "    }\n\n" +
                "    /**\n" +
                "     * Flattens stations from app.farm.packingSheds[].servers[].graders by de-duplicating stationNumber.\n" +
                "     * The resulting station list is filtered to only those stationNumbers present in the current session,\n" +
                "     * and the lineId is sourced from the session line reports.\n" +
                "     */\n" +
                "    private flattenStationsFromGraders() {\n" +
                "        const farm = this.app.farm;\n" +
                "        if (!farm || !Array.isArray(farm.packingSheds)) return [] as any[];\n" +
                "        const stationToLine = this.buildStationNumberToLineMap();\n" +
                "        const byStation = new Map<string, any>();\n" +
                "        for (const shed of farm.packingSheds) {\n" +
                "            const servers = (shed && Array.isArray(shed.servers)) ? shed.servers : [];\n" +
                "            for (const server of servers) {\n" +
                "                const graders = (server && Array.isArray(server.graders)) ? server.graders : [];\n" +
                "                for (const g of graders) {\n" +
                "                    const sn = (g?.stationNumber !== undefined && g?.stationNumber !== null) ? Number(g.stationNumber) : undefined;\n" +
                "                    if (sn === undefined || isNaN(sn)) continue;\n" +
                "                    const lineId = stationToLine.get(String(sn));\n" +
                "                    // Only include stations that exist in the current session context\n" +
                "                    if (!lineId) continue;\n" +
                "                    const key = String(sn);\n" +
                "                    if (!byStation.has(key)) {\n" +
                "                        byStation.set(key, {\n" +
                "                            ...g,\n" +
                "                            stationNumber: sn,\n" +
                "                            lineId\n" +
                "                        });\n" +
                "                    }\n" +
                "                }\n" +
                "            }\n" +
                "        }\n" +
                "        return Array.from(byStation.values());\n" +
                "    }\n\n" +
                "    /**\n" +
                "     * Builds an index of all graders by graderNumber across the farm model.\n" +
                "     */\n" +
                "    private indexGradersByNumber() {\n" +
                "        const map = new Map<string, any>();\n" +
                "        const farm = this.app.farm;\n" +
                "        if (!farm || !Array.isArray(farm.packingSheds)) return map;\n" +
                "        for (const shed of farm.packingSheds) {\n" +
                "            const servers = (shed && Array.isArray(shed.servers)) ? shed.servers : [];\n" +
                "            for (const server of servers) {\n" +
                "                const graders = (server && Array.isArray(server.graders)) ? server.graders : [];\n" +
                "                for (const g of graders) {\n" +
                "                    const key = (g?.graderNumber !== undefined && g?.graderNumber !== null) ? String(g.graderNumber) : undefined;\n" +
                "                    if (key !== undefined && !map.has(key)) {\n" +
                "                        map.set(key, g);\n" +
                "                    }\n" +
                "                }\n" +
                "            }\n" +
                "        }\n" +
                "        return map;\n" +
                "    }\n\n" +
                "    /**\n" +
                "     * Converts a station object to its corresponding grader object using rule: graderNumber = stationNumber + 1\n" +
                "     */\n" +
                "    private mapStationToGrader(station: any) {\n" +
                "        if (!station) return null;\n" +
                "        const sn = station.stationNumber;\n" +
                "        if (sn === undefined || sn === null) return null;\n" +
                "        const gnum = Number(sn) + 1;\n" +
                "        if (isNaN(gnum)) return null;\n" +
                "        const index = this.indexGradersByNumber();\n" +
                "        return index.get(String(gnum)) ?? null;\n" +
                "    }\n\n" +
                "    /**\n" +
                "     * Builds a grouped structure by line: [{ lineId, stations: [] }]\n" +
                "     */\n" +
                "    public buildLinesWithStations() {\n" +
                "        const stations = this.flattenStationsFromGraders();\n" +
                "        const groups = new Map<string, any>();\n" +
                "        for (const s of stations) {\n" +
                "            const lid = s.lineId ?? 'Unknown Line';\n" +
                "            if (!groups.has(lid)) {\n" +
                "                groups.set(lid, { lineId: lid, stations: [] as any[] });\n" +
                "            }\n" +
                "            groups.get(lid).stations.push(s);\n" +
                "        }\n" +
                "        // sort lines and stations numerically when possible\n" +
                "        const sorter = (a: any, b: any) => {\n" +
                "            const na = Number(a);\n" +
                "            const nb = Number(b);\n" +
                "            if (!isNaN(na) && !isNaN(nb)) return na - nb;\n" +
                "            return String(a).localeCompare(String(b));\n" +
                "        };\n" +
                "        const out = Array.from(groups.values());\n" +
                "        out.sort((a, b) => sorter(a.lineId, b.lineId));\n" +
                "        out.forEach(g => g.stations.sort((a: any, b: any) => sorter(a.stationNumber, b.stationNumber)));\n" +
                "        // return the previous structure while its content is unchanged, so the tree keeps its items\n" +
                "        const sig = JSON.stringify(out);\n" +
                "        if (this._linesCache && sig === this._linesSig) return this._linesCache;\n" +
                "        this._linesSig = sig;\n" +
                "        this._linesCache = out;\n" +
                "        return out;\n" +
                "    }\n\n" +
                "    private _linesCache: any[] | null = null;\n" +
                "    private _linesSig: string = '';\n\n" +
                "    /**\n" +
                "     * Selects all station items in the wa-tree and updates app.selectedGraders (backwards compat) accordingly.\n" +
                "     */\n" +
                "    public selectAllGraders() {\n" +
                "        try {\n" +
                "           const tree = document.querySelector('station-select-tree wa-tree') as any;\n" +
                "           if (!tree) {\n" +
                "               console.warn('wa-tree not found for station-select-tree');\n" +
                "               return;\n" +
                "           }\n" +
                "           const items = Array.from(tree.querySelectorAll('wa-tree-item')) as any[];\n" +
                "           const selected: any[] = [];\n" +
                "           const seen = new Set<string>();\n" +
                "           items.forEach((item: any) => {\n" +
                "               if (!item) return;\n" +
                "               if (!item.disabled) {\n" +
                "                   if (!item.selected) {\n" +
                "                       try {\n" +
                "                           const cb = item.shadowRoot?.querySelector('wa-checkbox') as any;\n" +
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
                "                       const grader = this.mapStationToGrader(item.data);\n" +
                "                       if (grader) {\n" +
                "                           const key = String(grader.graderNumber);\n" +
                "                           if (!seen.has(key)) {\n" +
                "                               seen.add(key);\n" +
                "                               selected.push(grader);\n" +
                "                           }\n" +
                "                       }\n" +
                "                   }\n" +
                "               }\n" +
                "           });\n" +
                "           if ((this as any).app) {\n" +
                "               // Keep existing consumer property name to avoid wider changes\n" +
                "               (this as any).app.selectedGraders = selected;\n" +
                "           }\n" +
                "           const selection = (tree.selectedItems ? Array.from(tree.selectedItems) : items.filter(i => i?.selected));\n" +
                "           tree.dispatchEvent(new CustomEvent('wa-selection-change', { bubbles: true, composed: true, detail: { selection } }));\n" +
                "           tree.dispatchEvent(new Event('change', { bubbles: true }));\n" +
                "           tree.dispatchEvent(new Event('input', { bubbles: true }));\n" +
                "        } catch (e) {\n" +
                "            console.error('Failed to select all stations', e);\n" +
                "        }\n" +
                "    }"),
        @NgMethod("/**\n" +
                " * Deselects all station items in the wa-tree and clears app.selectedGraders (backwards compat).\n" +
                " */\n" +
                "public deselectAllGraders() {\n" +
                "    try {\n" +
                "       const tree = document.querySelector('station-select-tree wa-tree') as any;\n" +
                "       if (!tree) return;\n" +
                "       const items = Array.from(tree.querySelectorAll('wa-tree-item')) as any[];\n" +
                "       items.forEach((item: any) => {\n" +
                "           if (!item) return;\n" +
                "           if (!item.disabled) {\n" +
                "               if (item.selected) {\n" +
                "                   try {\n" +
                "                       const cb = item.shadowRoot?.querySelector('wa-checkbox') as any;\n" +
                "                       if (cb && cb.checked) {\n" +
                "                           cb.click();\n" +
                "                       } else {\n" +
                "                           item.selected = false;\n" +
                "                       }\n" +
                "                   } catch (_) {\n" +
                "                       item.selected = false;\n" +
                "                   }\n" +
                "               }\n" +
                "           }\n" +
                "       });\n" +
                "       if ((this as any).app) {\n" +
                "           (this as any).app.selectedGraders = [];\n" +
                "       }\n" +
                "       const selection: any[] = [];\n" +
                "       tree.dispatchEvent(new CustomEvent('wa-selection-change', { bubbles: true, composed: true, detail: { selection } }));\n" +
                "       tree.dispatchEvent(new Event('change', { bubbles: true }));\n" +
                "       tree.dispatchEvent(new Event('input', { bubbles: true }));\n" +
                "    } catch (e) {\n" +
                "        console.error('Failed to deselect all stations', e);\n" +
                "    }\n" +
                "}"),
        @NgMethod("    /**\n" +
                "     * Keeps app.selectedGraders in sync with the current station selection\n" +
                "     * by mapping stations to graders (graderNumber = stationNumber + 1).\n" +
                "     */\n" +
                "    public onStationSelectionChange(event: any) {\n" +
                "        try {\n" +
                "            const selection = (event && event.detail && Array.isArray(event.detail.selection)) ? event.detail.selection : [];\n" +
                "            const out: any[] = [];\n" +
                "            const seen = new Set<string>();\n" +
                "            const gradersByNumber = this.indexGradersByNumber();\n" +
                "            for (const sel of selection) {\n" +
                "                const station = sel?.data ?? sel;\n" +
                "                if (!station) continue;\n" +
                "                const sn = station.stationNumber;\n" +
                "                if (sn === undefined || sn === null) continue;\n" +
                "                const gnum = Number(sn) + 1;\n" +
                "                if (isNaN(gnum)) continue;\n" +
                "                const key = String(gnum);\n" +
                "                const grader = gradersByNumber.get(key);\n" +
                "                if (grader && !seen.has(key)) {\n" +
                "                    seen.add(key);\n" +
                "                    out.push(grader);\n" +
                "                }\n" +
                "            }\n" +
                "            if ((this as any).app) {\n" +
                "                (this as any).app.selectedGraders = out;\n" +
                "            }\n" +
                "        } catch (e) {\n" +
                "            console.error('Failed mapping station selection to graders', e);\n" +
                "        }\n" +
                "    }\n")
})
public class StationSelectTree
        extends DivSimple<StationSelectTree>
        implements INgComponent<StationSelectTree> {

    // Builds the component's template once: a wrapper holding a multi-select wa-tree. The tree's
    // outer repeated item is one node per line group, and its inner repeated item is one node per
    // station in that group. No farm or session data is read here; every value arrives through the
    // Angular bindings when the template renders.
    public StationSelectTree() {
        // The wa-stack layout class and the top margin apply to the wrapper div, not to the tree
        // inside it.
        addClass("wa-stack");
        addStyle("margin-top: 1rem;");
        // The 200px minimum width keeps the tree at a usable width however short the line and
        // station labels are.
        var tree =
                new WaTree<>()
                        .addStyle("min-width", "200px");
        // The name is set on the tree element itself. The DOM lookups in the select-all and
        // deselect-all methods go by component tag and element name instead, so they do not depend
        // on this value.
        tree.setName("station-select-tree");
        // In multiple mode each item carries a checkbox, which the select-all and deselect-all
        // methods try to click inside the item's shadow root. Those methods dispatch
        // wa-selection-change on this tree, so the binding below also runs
        // onStationSelectionChange with the tree's selected items. That handler recomputes
        // app.selectedGraders from the same selection, and line nodes in it are skipped because
        // they have no station number.
        tree.setSelection(TreeSelectionMode.Multiple);
        // The tree renders only when the first packing shed exists, so an empty packingSheds array
        // hides it entirely, even though the stations themselves are gathered from every shed.
        tree.addAttribute("*ngIf", "app.farm && app.farm.packingSheds && app.farm.packingSheds[0]");
        // We'll build station select items as line -> station nodes
        tree.addClass("tree-with-lines");
        // Keep app.selectedGraders in sync with station selections by mapping
        // station -> grader using the rule: graderNumber = stationNumber + 1
        tree.addAttribute("(wa-selection-change)", "onStationSelectionChange($event)");
        // Build groups by line, then render stations under each line
        var lineItem = new WaTreeItem<>()
                .addAttribute("*ngFor", "let group of buildLinesWithStations()")
                .setText("Line {{ group.lineId }}");
        // Line nodes start expanded so every station checkbox is visible on first render. Groups
        // are ordered by the numeric-when-possible sorter, so line ids '2' and '10' come out as 2
        // then 10. Comparing a non-numeric id such as 'Unknown Line' with '2' falls back to
        // localeCompare. Line nodes get no [data] binding, which is why selectAllGraders skips
        // them when collecting graders.
        lineItem.setExpanded(true);

        // The [data] binding puts the whole station object on the element. selectAllGraders reads
        // it as item.data and onStationSelectionChange as sel.data, and without it neither could
        // map an item to a grader. The number pipe format '3.0' pads to at least three integer
        // digits with no forced decimals, so station 7 is labelled 'Station 007'.
        var stationItem = new WaTreeItem<>()
                .addAttribute("*ngFor", "let station of group.stations")
                .add(new Span().setText("Station {{ station.stationNumber | number : '3.0' }} - {{ station.stationFullName }}"))
                .addAttribute("[data]", "station")
                .addAttribute("[value]", "station.stationNumber");
        // Nesting the station item inside the line item puts the inner *ngFor within the outer
        // one's scope. That is what makes group visible to 'let station of group.stations'.
        lineItem.add(stationItem);
        // The template calls buildLinesWithStations() on every change-detection pass, and each
        // call builds fresh station objects. Returning the cached array whenever the JSON
        // signature matches gives *ngFor the same objects, so it keeps the existing tree items
        // instead of recreating them.
        tree.add(lineItem);
        // Bind the tree to app.selectedGraders
        tree.bind("app.selectedGraders");
        // The number pipe in the station label needs DecimalPipe. The first configuration adds its
        // TypeScript import from @angular/common, and the second lists it among the component's
        // imported modules; the label needs both.
        tree.addConfiguration(AnnotationUtils.getNgImportReference("DecimalPipe", "@angular/common"));
        tree.addConfiguration(AnnotationUtils.getNgImportModule("DecimalPipe"));
        // The rule sets the tree's indent guide width custom property for elements with the
        // tree-with-lines class. This draws 1px guides between the line level and the station
        // level.
        tree.add(new Style().setText(".tree-with-lines {\n" +
                "    --indent-guide-width: 1px;\n" +
                "  }"));
        // The tree is attached only after its items, bindings, configurations and style are in
        // place.
        add(tree);
    }
}
