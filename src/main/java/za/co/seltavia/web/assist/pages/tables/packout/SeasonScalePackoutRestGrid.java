/*
 * Angular grid component that shows season packout scale rows from a REST endpoint and lets them
 * be narrowed by pack instruction. On every change-detection pass, ngDoCheck builds a normalized
 * key from sessionIds. It calls loadRows when that key changes, and loadRows fetches rows into
 * restRows and pushes them into the grid. After each load, and whenever the app's
 * selectedSeasonInstruction string changes, applyInstructionFilter shows only the rows whose
 * instruction is selected, without touching restRows. The constructor groups rows by line and pack
 * instruction and sums the numeric columns, while waste is counted once per line and station.
 */
package za.co.seltavia.web.assist.pages.tables.packout;

import com.guicedee.services.jsonrepresentation.IJsonRepresentation;
import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReferences;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgFields;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethods;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.plugins.aggridenterprise.AgGridEnterprise;
import com.jwebmp.plugins.aggridenterprise.options.AgGridEnterpriseColumnDef;

import java.util.Collection;

import za.co.seltavia.web.assist.pages.tables.renderers.ZeroPaddedTwoDecimalRenderer;
import za.co.seltavia.web.assist.pages.tables.stations.renderers.StationNumberCellRenderer;
import za.co.seltavia.web.assist.pages.tables.stations.renderers.WastePercentageVsScaleCellRenderer;
import za.co.seltavia.web.assist.pages.tables.stations.renderers.WeighedEkwCountCellRenderer;
import za.co.seltavia.web.assist.providers.app.AppProvider;

/**
 * Displays aggregated SeasonScale rows from /rest/season/current/packout/scale for selected session IDs.
 */
@NgComponent(
        value = "seasonScalePackoutRestGrid",
        providedIn = "any"
)
@NgImportReferences({
        // HttpClient and inject give the generated class its private http client for loadRows, and
        // Input exposes sessionIds to the parent template.
        @NgImportReference(value = "HttpClient", reference = "@angular/common/http"),
        @NgImportReference(value = "inject", reference = "@angular/core"),
        @NgImportReference(value = "Input", reference = "@angular/core"),
        @NgImportReference(value = "Injectable", reference = "@angular/core"),
})
@NgComponentReferences({
        // The filter reads selectedSeasonInstruction from this.app. A trimmed value starting with
        // '[' is parsed as a JSON array, with blanks dropped and duplicates removed
        // case-insensitively so the first spelling is kept. For example, '["A","a"," B"]' gives
        // ['A','B']. Any other non-empty value is one instruction, and a parse failure gives an
        // empty list. applyInstructionFilter keeps rows whose packInstructionName, falling back to
        // instruction and then name, matches case-insensitively. An empty selection shows every
        // row in restRows again.
        @NgComponentReference(AppProvider.class),
        @NgComponentReference(value = ZeroPaddedTwoDecimalRenderer.class, referenceOnly = true),
        @NgComponentReference(value = StationNumberCellRenderer.class, referenceOnly = true),
        @NgComponentReference(value = WastePercentageVsScaleCellRenderer.class, referenceOnly = true),
        @NgComponentReference(value = WeighedEkwCountCellRenderer.class, referenceOnly = true),
})
@NgFields({
        // _fetching lets only one request run at a time. _lastSessionKey is only updated when a
        // fetch can start, so a change made during a request is picked up on a later check.
        // _lastFilterKey holds the lowercased, sorted selection joined by '|', which lets
        // applyInstructionFilter skip repeated work. loadRows clears that key so new rows are
        // always filtered. _lastFilterRaw stores the trimmed raw string that ngDoCheck compares on
        // every pass.
        @NgField("@Input() sessionIds: string[] = [];"),
        @NgField("private http = inject(HttpClient);"),
        @NgField("public restRows: any[] = [];"),
        @NgField("private _fetching: boolean = false;"),
        @NgField("private _lastSessionKey: string = '';"),
        @NgField("private _lastFilterKey: string = '';"),
        @NgField("private _lastFilterRaw: string = '';"),
})
@NgMethods({
        // sessionKey accepts an array or a single value, then trims, drops empties, sorts and
        // joins with commas. So [' b', 'a', ''] and ['a','b'] both give 'a,b', and reordering the
        // ids does not refetch; any exception gives ''. loadRows returns early on an empty key or
        // while a request is in flight. On success it copies dto.rows (a non-array counts as
        // empty) and sets rowData through setGridOption or setRowData. On error it only clears
        // _fetching, so the old rows stay shown.
        @NgMethod("""
          private sessionKey(arr: any): string {
            try { const a = Array.isArray(arr) ? arr : (arr ? [arr] : []); return a.map(x => (x??'').toString().trim()).filter(x=>!!x).sort().join(','); } catch { return ''; }
          }
        """),
        @NgMethod("""
          private loadRows(): void {
            try {
              const key = this.sessionKey(this.sessionIds);
              if (!key || !this.http) return;
              if (this._fetching) return;
              this._fetching = true;
              const url = `/rest/season/current/packout/scale?sessionIds=${encodeURIComponent(key)}`;
              this.http.get<any>(url).subscribe({
                next: (dto: any) => {
                  this._fetching = false;
                  const rows = Array.isArray(dto?.rows) ? dto.rows : [];
                  this.restRows = rows.slice();
                  try {
                    const api: any = this.seasonScalePackoutRestGrid?.api;
                    if (api?.setGridOption) {
                      api.setGridOption('rowData', this.restRows);
                    } else if (api?.setRowData) {
                      api.setRowData(this.restRows);
                    }
                  } catch {}
                  // Apply any active instruction filter to the freshly loaded rows
                  try { this._lastFilterKey = ''; this.applyInstructionFilter(); } catch {}
                },
                error: () => { this._fetching = false; }
              });
            } catch { this._fetching = false; }
          }
        """),
        @NgMethod("""
          private parseSelectedInstructionList(raw: any): string[] {
            try {
              const v = (raw ?? '').toString().trim();
              if (!v) return [];
              if (v.startsWith('[')) {
                const parsed = JSON.parse(v);
                if (Array.isArray(parsed)) {
                  const out: string[] = [];
                  const seen: Record<string, boolean> = Object.create(null);
                  for (const item of parsed) {
                    const s = (item ?? '').toString().trim();
                    if (!s) continue;
                    const k = s.toLowerCase();
                    if (seen[k]) continue;
                    seen[k] = true;
                    out.push(s);
                  }
                  return out;
                }
              }
              return [v];
            } catch { return []; }
          }
        """),
        @NgMethod("""
          private applyInstructionFilter(): void {
            try {
              const sel = this.parseSelectedInstructionList(this.app?.selectedSeasonInstruction);
              const key = (sel && sel.length > 0) ? sel.map(s => (s||'').toString().trim().toLowerCase()).sort().join('|') : '';
              if (key === this._lastFilterKey) return;
              this._lastFilterKey = key;

              const api: any = this.seasonScalePackoutRestGrid?.api;
              const allRows: any[] = Array.isArray(this.restRows) ? this.restRows : [];
              let view: any[] = allRows;
              if (sel && sel.length > 0) {
                const set = new Set(sel.map(s => (s||'').toString().trim().toLowerCase()));
                // Inclusive filtering: keep only rows whose instruction is in the selected set
                view = allRows.filter(r => set.has(((r?.packInstructionName ?? r?.instruction ?? r?.name ?? '')+'').trim().toLowerCase()));
              }
              try {
                if (api?.setGridOption) {
                  api.setGridOption('rowData', view);
                } else if (api?.setRowData) {
                  api.setRowData(view);
                }
              } catch {}
              // Track the raw filter string to prevent repeated re-application loops in ngDoCheck
              try { this._lastFilterRaw = ((this.app?.selectedSeasonInstruction ?? '') + '').trim(); } catch {}
            } catch {}
          }
        """),
        @NgMethod("""
          ngDoCheck(): void {
            try {
              const key = this.sessionKey(this.sessionIds);
              if (key !== this._lastSessionKey && !this._fetching) { this._lastSessionKey = key; this.loadRows(); }
              // Track instruction filter changes from AppProvider and re-apply on-the-fly
              const f = (this.app?.selectedSeasonInstruction ?? '') + '';
              const fKey = f.trim();
              // Compare using the raw string to avoid mismatch with the normalized _lastFilterKey signature
              if (fKey !== this._lastFilterRaw) { this.applyInstructionFilter(); }
            } catch {}
          }
        """),
})
public class SeasonScalePackoutRestGrid
        extends AgGridEnterprise<SeasonScalePackoutRestGrid>
        implements INgComponent<SeasonScalePackoutRestGrid> {

  //Once this class IS constructed this creates the ag grid config
  public SeasonScalePackoutRestGrid() {
    // The same name is used in the component annotation and as this.seasonScalePackoutRestGrid in
    // the methods, which read its api to push rows, so these names have to stay in step.
    super("seasonScalePackoutRestGrid");

    // With autoHeight the grid grows with its rows instead of needing a fixed height, and the
    // width style fills the container.
    addAttribute("domLayout", "autoHeight");
    addStyle("width", "100%");

    // The group panel stays visible so users can drag columns in to regroup. Suppressing the
    // aggregation name keeps headers such as "Units" instead of showing the sum function.
    getOptions().configureRowGrouping()
      .setRowGroupPanelShow("always")
      .setSuppressAggFuncInHeader(true);
    // rowData is bound to the restRows expression, so the first render shows the unfiltered rows.
    // Filtered views are then pushed through the grid api, which leaves restRows whole.
    getOptions().setRowDataRaw("restRows");

    // Core identifiers
    addColumnDef(new AgGridEnterpriseColumnDef("sessionName", "Session")
        .setFilter(true)
        .setSortable(true)
        .setEnableRowGroup(true));

    // Line and pack instruction are both hidden row groups, so rows nest as line, then pack
    // instruction, in column order. Their values appear in the group rows rather than as columns.
    addColumnDef(new AgGridEnterpriseColumnDef("lineName", "Line")
        .setFilter(true)
        .setSortable(true)
        .setEnableRowGroup(true)
        .setRowGroup(true)
        .setHide(true));

    // Station is groupable on demand but not grouped by default, so each leaf row under a pack
    // instruction is one station.
    addColumnDef(new AgGridEnterpriseColumnDef("stationName", "Station")
        .setFilter(true)
        .setSortable(true)
        .setEnableRowGroup(true));

    // Besides grouping, this field is the first one applyInstructionFilter compares against the
    // selected instructions.
    addColumnDef(new AgGridEnterpriseColumnDef("packInstructionName", "Pack Instruction")
        .setFilter(true)
        .setSortable(true)
        .setEnableRowGroup(true)
        .setRowGroup(true)
        .setHide(true));

    // Units are plain sums across each group and use the weighed EKW count renderer for display.
    addColumnDef(new AgGridEnterpriseColumnDef("units", "Units")
        .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
        .setSortable(true)
        .setCellRenderer(new WeighedEkwCountCellRenderer())
        .setAggFunc(AgGridEnterpriseColumnDef.AggFunc.SUM));

    // Boxes, pallets and weight below all sum per group and display through the zero-padded
    // two-decimal renderer.
    addColumnDef(new AgGridEnterpriseColumnDef("boxes", "Boxes")
        .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
        .setSortable(true)
        .setCellRenderer(new ZeroPaddedTwoDecimalRenderer())
        .setAggFunc(AgGridEnterpriseColumnDef.AggFunc.SUM));

    addColumnDef(new AgGridEnterpriseColumnDef("pallets", "Pallets")
        .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
        .setSortable(true)
        .setCellRenderer(new ZeroPaddedTwoDecimalRenderer())
        .setAggFunc(AgGridEnterpriseColumnDef.AggFunc.SUM));

    // The weight values summed here are also the denominator that the Waste % aggregation
    // recomputes from the leaf rows.
    addColumnDef(new AgGridEnterpriseColumnDef("weight", "kg")
        .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
        .setSortable(true)
        .setCellRenderer(new ZeroPaddedTwoDecimalRenderer())
        .setAggFunc(AgGridEnterpriseColumnDef.AggFunc.SUM));

    // EKW metrics
    addColumnDef(new AgGridEnterpriseColumnDef("ekwCount", "@4.5")
        .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
        .setSortable(true)
        .setCellRenderer(new WeighedEkwCountCellRenderer())
        .setAggFunc(AgGridEnterpriseColumnDef.AggFunc.SUM));

    // ekwEquivalent, shown under the "@kg" header, sums like the weights.
    addColumnDef(new AgGridEnterpriseColumnDef("ekwEquivalent", "@kg")
        .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
        .setSortable(true)
        .setCellRenderer(new ZeroPaddedTwoDecimalRenderer())
        .setAggFunc(AgGridEnterpriseColumnDef.AggFunc.SUM));

    // Target EKW is summed per group like the other numeric columns.
    addColumnDef(new AgGridEnterpriseColumnDef("targetEkw", "Target EKW")
        .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
        .setSortable(true)
        .setCellRenderer(new ZeroPaddedTwoDecimalRenderer())
        .setAggFunc(AgGridEnterpriseColumnDef.AggFunc.SUM));

    // Waste and percentages: follow weights approach and de-dup by station
    addColumnDef(new AgGridEnterpriseColumnDef("wasteKg", "Waste kg")
        .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
        .setCellRenderer(new ZeroPaddedTwoDecimalRenderer())
        .setSortable(true)
        .setAggFuncRaw("(params: any) => { try {\n  const collectLeaves = (n: any): any[] => { const out: any[] = []; const kids = (n?.childrenAfterFilter && n.childrenAfterFilter.length ? n.childrenAfterFilter : n?.childrenAfterGroup) || []; if (!kids.length) { if (n?.data) out.push(n); return out; } for (const c of kids) out.push(...collectLeaves(c)); return out; };\n  const node = params?.rowNode;\n  if (!node) { const vals = Array.isArray(params?.values) ? params.values : []; const s = vals.reduce((a:number,b:any)=>a + (Number(b)||0), 0); return Number.isFinite(s) ? s : 0; }\n  const leaves = collectLeaves(node);\n  const seen: Record<string, number> = Object.create(null);\n  for (const ln of leaves) { const d = ln?.data || {}; const st = ((d.lineName ?? '') + '|' + (d.stationName ?? '')) + ''; const wk = Number(d.wasteKg || 0); if (!isFinite(wk)) continue; if (!(st in seen) || wk > seen[st]) { seen[st] = wk; } }\n  const sum = Object.values(seen).reduce((a:any,b:any)=>a + (Number(b)||0), 0);\n  return Number.isFinite(sum) ? sum : 0;\n} catch { return 0; }}"));

    // wasteKg above and Waste % here both collect each group's leaf rows through
    // childrenAfterFilter when it is non-empty, otherwise through childrenAfterGroup. They keep
    // the largest wasteKg per lineName|stationName and sum those values, so a station's waste
    // counts once. Waste % divides that by the summed weight of all leaves. For example, station S
    // on line L with rows weighing 600 and 400, each carrying waste 50, gives 50/1000 = 5%. Zero
    // weight gives 0. Without a rowNode, wasteKg sums the raw values and Waste % averages them.
    addColumnDef(new AgGridEnterpriseColumnDef("wastePercentageVsScale", "Waste %")
        .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
        .setCellRenderer(new WastePercentageVsScaleCellRenderer())
        .setAggFuncRaw("(params: any) => { try {\n  const collectLeaves = (n: any): any[] => { const out: any[] = []; const kids = (n?.childrenAfterFilter && n.childrenAfterFilter.length ? n.childrenAfterFilter : n?.childrenAfterGroup) || []; if (!kids.length) { if (n?.data) out.push(n); return out; } for (const c of kids) out.push(...collectLeaves(c)); return out; };\n  const node = params?.rowNode;\n  if (!node) {\n    // Fallback when AG Grid passes only raw values: compute numeric average defensively\n    const vals = Array.isArray(params?.values) ? params.values : [];\n    const nums = vals.map((v:any)=>Number(v)).filter((x:any)=>isFinite(x));\n    if (!nums.length) return 0;\n    const avg = nums.reduce((a:number,b:number)=>a+b,0)/nums.length;\n    return Number.isFinite(avg) ? avg : 0;\n  }\n  const leaves = collectLeaves(node);\n  // Sum weight across all leaves (per-PI weights sum to station total)\n  let weightSum = 0;\n  for (const ln of leaves) { const d = ln?.data || {}; const w = Number(d.weight || 0); if (isFinite(w)) weightSum += w; }\n  // Sum distinct-station waste as max per (line|station) to avoid multiplying per-PI\n  const seen: Record<string, number> = Object.create(null);\n  for (const ln of leaves) { const d = ln?.data || {}; const st = ((d.lineName ?? '') + '|' + (d.stationName ?? '')) + ''; const wk = Number(d.wasteKg || 0); if (!isFinite(wk)) continue; if (!(st in seen) || wk > seen[st]) { seen[st] = wk; } }\n  const wasteSum = Object.values(seen).reduce((a:any,b:any)=>a + (Number(b)||0), 0);\n  if (!isFinite(weightSum) || weightSum <= 0) return 0;\n  const pct = (wasteSum / weightSum) * 100;\n  return Number.isFinite(pct) ? pct : 0;\n} catch { return 0; }}"));

    // Flex 1 on the default column lets the visible columns share the width equally.
    getOptions().getDefaultColDef().setFlex(1);
  }

  // Rows are loaded in the browser by loadRows, so no server-side collection is supplied here.
  @Override
  public <T extends Collection<T> & IJsonRepresentation<T>> T fetchData() {
    return null;
  }

  // Names the row property the grid uses as row identity when rowData is replaced, so each REST
  // row is expected to carry it.
  @Override
  public String getRowIdFieldName() {
    return "rowId";
  }
}
