/*
 * Builds an Angular ag-Grid Enterprise table, from Java annotations, of intake, packed and waste
 * weights per session for the session ids passed in through the sessionIds input. ngDoCheck
 * reduces those ids to a sorted key, and when the key changes, loadRows fetches rows over HTTP and
 * stores them in restRows, which the constructor binds as the grid's row data. The constructor
 * sets the layout, theme, Excel export defaults and seven columns. The percentage columns are
 * recomputed from the rows left after filtering and sorting. The waste aggregates count each line
 * and station pair once, at its largest waste.
 */
package za.co.seltavia.web.assist.pages.tables;

import com.guicedee.services.jsonrepresentation.IJsonRepresentation;
import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.functions.NgAfterViewInit;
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
import za.co.seltavia.web.assist.providers.app.AppProvider;

/**
 * The same name is passed to super in the constructor and is the member loadRows reads the grid
 * API from, so keep all three aligned when renaming. The two references are marked referenceOnly,
 * so they are only linked, not rendered here.
 */
@NgComponent(value = "seasonSessionIntakeWasteTable", providedIn = "any")
@NgComponentReferences({@NgComponentReference(value = AppProvider.class, referenceOnly = true),
        @NgComponentReference(value = ZeroPaddedTwoDecimalRenderer.class, referenceOnly = true)})
@NgImportReferences({
        // themeQuartz backs the theme field, HttpClient and inject back the private http field,
        // and Input marks sessionIds, so each import here matches a field declared below.
        @NgImportReference(value = "themeQuartz", reference = "ag-grid-community"),
        @NgImportReference(value = "HttpClient", reference = "@angular/common/http"),
        @NgImportReference(value = "inject", reference = "@angular/core"),
        @NgImportReference(value = "Input", reference = "@angular/core"),
@NgImportReference(value = "Injectable", reference = "@angular/core")
})
@NgFields({
        // The theme drops the outer wrapper border but keeps the header border, and draws 1px
        // solid row lines in the page's quiet border colour. sessionKey accepts an array, a single
        // value or nothing, converts each entry to a trimmed string, drops empties, sorts and
        // comma-joins, so [' b', 'a', null] gives 'a,b'; any exception yields '', which loadRows
        // treats as nothing to fetch. excelExportParams is evaluated once when the component is
        // created, so the YYYY-MM-DD HH-mm stamp in the file name is the creation time, not the
        // export time.
        @NgField(value = """
          theme = themeQuartz.withParams({
              wrapperBorder: false,
              headerRowBorder: true,
              rowBorder: { style: 'solid', width: 1, color: 'var(--wa-color-border-quiet)' }
          });
        """),
        @NgField("@Input() sessionIds: string[] = [];"),
        @NgField("private http = inject(HttpClient);"),
        @NgField("public restRows: any[] = [];"),
        @NgField("private _fetching: boolean = false;"),
        @NgField("private _lastSessionKey: string = '';"),
        @NgField("""
          private sessionKey(arr: any): string {
            try { const a = Array.isArray(arr) ? arr : (arr ? [arr] : []); return a.map(x => (x??'').toString().trim()).filter(x=>!!x).sort().join(','); } catch { return ''; }
          }
        """),
        @NgField("""
        excelExportParams = (() => {
          const pad = (n:number) => n.toString().padStart(2, '0');
          const now = new Date();
          const dateTime = `${now.getFullYear()}-${pad(now.getMonth()+1)}-${pad(now.getDate())} ${pad(now.getHours())}-${pad(now.getMinutes())}`;
          return { sheetName: 'Session Intake Waste', fileName: `Session Intake Waste - ${dateTime}` } as any;
        })();
        """)
})
@NgMethods({
        // loadRows does nothing while the key is empty or a request is in flight; a response for a
        // key that is no longer current is dropped and the current key is fetched, and on error it
        // clears the rows. ngDoCheck runs on every
        // change-detection pass but fetches only when the normalised key changes, so reordering
        // the same ids or passing a new array with equal content does not refetch. The empty
        // initial key equals _lastSessionKey, so no request is made until ids arrive. After a
        // response, rows are pushed straight into the grid API: setGridOption where it exists,
        // otherwise setRowData.
        @NgMethod(value = """
          private loadRows(): void {
            try {
              const key = this.sessionKey(this.sessionIds);
              if (!key || !this.http) return;
              if (this._fetching) return;
              this._fetching = true;
              const url = `/rest/season/current/intake-waste?sessionIds=${encodeURIComponent(key)}`;
              this.http.get<any>(url).subscribe({
                next: (dto: any) => {
                  this._fetching = false;
                  if (key !== this.sessionKey(this.sessionIds)) { this.loadRows(); return; }
                  const rows = Array.isArray(dto?.rows) ? dto.rows : [];
                  this.restRows = rows.slice();
                  try {
                    const api: any = this.seasonSessionIntakeWasteTable?.api;
                    if (api?.setGridOption) {
                      api.setGridOption('rowData', this.restRows);
                    } else if (api?.setRowData) {
                      api.setRowData(this.restRows);
                    }
                  } catch {}
                },
                error: () => {
                  this._fetching = false;
                  if (key !== this.sessionKey(this.sessionIds)) { this.loadRows(); return; }
                  this.restRows = [];
                  try {
                    const api: any = this.seasonSessionIntakeWasteTable?.api;
                    if (api?.setGridOption) {
                      api.setGridOption('rowData', this.restRows);
                    } else if (api?.setRowData) {
                      api.setRowData(this.restRows);
                    }
                  } catch {}
                }
              });
            } catch { this._fetching = false; }
          }
        """),
        @NgMethod(value = """
          ngDoCheck(): void {
            try {
              const key = this.sessionKey(this.sessionIds);
              if (key !== this._lastSessionKey) { this._lastSessionKey = key; this.loadRows(); }
            } catch {}
          }
        """)
})
@NgAfterViewInit("")
public class SeasonSessionIntakeWasteTable extends AgGridEnterprise<SeasonSessionIntakeWasteTable> implements INgComponent<SeasonSessionIntakeWasteTable>
{

    // Reports rowId as the field that identifies a row, so each object the endpoint returns in
    // rows is expected to carry a rowId value.
    @Override
    public String getRowIdFieldName()
    {
        // The returned string must match the property name in the server's row objects exactly.
        return "rowId";
    }

    // Rows are not produced here; the grid's data comes from restRows, which loadRows fills from
    // the REST endpoint.
    @Override
    public <T extends Collection<T> & IJsonRepresentation<T>> T fetchData()
    {
        // Returning null leaves all row loading to the client-side request in loadRows.
        return null;
    }

    // Intake % divides a row's intakeKg by the sum of positive intakeKg over the rows left after
    // filtering, so rows of 30 and 70 show 30.0% and 70.0%, and filtering out the 70 row makes the
    // other show 100.0%. Packed % does the same with packedKg, but if every packedKg is zero it
    // divides by the intake total instead, while the numerator stays packedKg. A negative or
    // non-numeric weight gives 0 from the getter and a blank from the formatter, and a zero total
    // shows 0.0%. Each getter supplies the value used for sorting, and its formatter recomputes
    // the same figure for display.
    public SeasonSessionIntakeWasteTable()
    {
        // This id is the component name used in the annotations and the member that loadRows uses
        // to reach the grid API.
        super("seasonSessionIntakeWasteTable");
        // With autoHeight the grid grows to fit every row instead of scrolling inside a fixed box,
        // so a long session list lengthens the page.
        addAttribute("domLayout", "autoHeight");
        // Binds the theme field, so changes to the border parameters there reach the grid without
        // touching this constructor.
        addAttribute("[theme]", "theme");
        // Enable grid-level Excel export
        addAttribute("[defaultExcelExportParams]", "excelExportParams");
        // The host element is inline by default in Angular, so full width together with the block
        // display below lets the grid span its container.
        addStyle("width", "100%");
        // Without block display, width on the inline host element would not take effect.
        addStyle("display", "block");
        getOptions().setRowDataRaw("restRows");
        // Session
        addColumnDef(new AgGridEnterpriseColumnDef("sessionName", "Session").setFilter(true).setSortable(true));
        // Intake kg
        addColumnDef(new AgGridEnterpriseColumnDef("intakeKg", "Intake kg")
                .setCellRenderer(new ZeroPaddedTwoDecimalRenderer())
                .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
                .setSortable(true));
        // Intake % — live percentage of session total (reacts to filters/sorts)
        addColumnDef(new AgGridEnterpriseColumnDef("intakePct", "Tot. Intake %")
                .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
                .setSortable(true)
                .setValueGetterRaw(
                        "params => { try { const kg = Number(params?.data?.intakeKg || 0); if (!isFinite(kg) || kg < 0) return 0; const api = params?.api; if (!api) return 0; let total = 0; api.forEachNodeAfterFilterAndSort((n)=>{ const v = Number(n?.data?.intakeKg || 0); if (isFinite(v) && v > 0) total += v; }); if (!isFinite(total) || total <= 0) return 0; return (kg / total) * 100; } catch { return 0; } }")
                .setValueFormatter(
                        "p => { try { const api = p?.api; const d = p?.data; const kg = Number(d?.intakeKg || 0); if (!isFinite(kg) || kg < 0) return ''; let total = 0; if (api?.forEachNodeAfterFilterAndSort) { api.forEachNodeAfterFilterAndSort((n)=>{ const v = Number(n?.data?.intakeKg || 0); if (isFinite(v) && v > 0) total += v; }); } if (!isFinite(total) || total <= 0) return '0.0%'; const pct = (kg / total) * 100; return Number(pct).toFixed(1) + '%'; } catch { const v = p?.value; return (v === null || v === undefined || !isFinite(v)) ? '' : (Number(v).toFixed(1) + '%'); } }"));
        // Packed kg
        addColumnDef(new AgGridEnterpriseColumnDef("packedKg", "Packed kg")
                .setCellRenderer(new ZeroPaddedTwoDecimalRenderer())
                .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
                .setSortable(true));
        // Packed % — live percentage of session total (prefers packedKg, falls back to intakeKg)
        addColumnDef(new AgGridEnterpriseColumnDef("packedPct", "Tot. Packed %")
                .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
                .setSortable(true)
                .setValueGetterRaw(
                        "params => { try { const kg = Number(params?.data?.packedKg || 0); if (!isFinite(kg) || kg < 0) return 0; const api = params?.api; if (!api) return 0; let total = 0; api.forEachNodeAfterFilterAndSort((n)=>{ const v = Number(n?.data?.packedKg || 0); if (isFinite(v) && v > 0) total += v; }); if (!isFinite(total) || total <= 0) { api.forEachNodeAfterFilterAndSort((n)=>{ const v = Number(n?.data?.intakeKg || 0); if (isFinite(v) && v > 0) total += v; }); } if (!isFinite(total) || total <= 0) return 0; return (kg / total) * 100; } catch { return 0; } }")
                .setValueFormatter(
                        "p => { try { const api = p?.api; const d = p?.data; const kg = Number(d?.packedKg || 0); if (!isFinite(kg) || kg < 0) return ''; let total = 0; if (api?.forEachNodeAfterFilterAndSort) { api.forEachNodeAfterFilterAndSort((n)=>{ const v = Number(n?.data?.packedKg || 0); if (isFinite(v) && v > 0) total += v; }); } if (!isFinite(total) || total <= 0) { if (api?.forEachNodeAfterFilterAndSort) { api.forEachNodeAfterFilterAndSort((n)=>{ const v = Number(n?.data?.intakeKg || 0); if (isFinite(v) && v > 0) total += v; }); } } if (!isFinite(total) || total <= 0) return '0.0%'; const pct = (kg / total) * 100; return Number(pct).toFixed(1) + '%'; } catch { const v = p?.value; return (v === null || v === undefined || !isFinite(v)) ? '' : (Number(v).toFixed(1) + '%'); } }"));
        // Waste kg (aggregate by summing the per-station maximum)
        addColumnDef(new AgGridEnterpriseColumnDef("wasteKg", "Waste kg")
                .setCellRenderer(new ZeroPaddedTwoDecimalRenderer())
                .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
                .setSortable(true)
                .setAggFuncRaw("""
                    (params: any) => { try {
                      const collectLeaves = (n: any): any[] => { const out: any[] = []; const kids = (n?.childrenAfterFilter && n.childrenAfterFilter.length ? n.childrenAfterFilter : n?.childrenAfterGroup) || []; if (!kids.length) { if (n?.data) out.push(n); return out; } for (const c of kids) out.push(...collectLeaves(c)); return out; };
                      const node = params?.rowNode;
                      if (!node) { const vals = Array.isArray(params?.values) ? params.values : []; const s = vals.reduce((a:number,b:any)=>a + (Number(b)||0), 0); return Number.isFinite(s) ? s : 0; }
                      const leaves = collectLeaves(node);
                      const seen: Record<string, number> = Object.create(null);
                      for (const ln of leaves) { const d = ln?.data || {}; const st = ((d.lineName ?? '') + '|' + (d.stationName ?? '')) + ''; const wk = Number(d.wasteKg || 0); if (!isFinite(wk)) continue; if (!(st in seen) || wk > seen[st]) { seen[st] = wk; } }
                      const sum = Object.values(seen).reduce((a:any,b:any)=>a + (Number(b)||0), 0);
                      return Number.isFinite(sum) ? sum : 0;
                    } catch { return 0; }}"""));
        // Waste vs Intake % — per-row waste against packed or intake weight, falling back to the live total
        addColumnDef(new AgGridEnterpriseColumnDef("wastePct", "Waste vs Intake %")
                .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
                .setSortable(true)
                .setValueGetterRaw(
                        "params => { try { const d = params?.data || {}; const wk = Number(d?.wasteKg || 0); if (!isFinite(wk) || wk < 0) return 0; const denomRow = Number(d?.packedKg || d?.intakeKg || 0); if (isFinite(denomRow) && denomRow > 0) { return (wk / denomRow) * 100; } const api = params?.api; if (!api?.forEachNodeAfterFilterAndSort) return 0; let totalWeight = 0; api.forEachNodeAfterFilterAndSort((n)=>{ const nd = n?.data || {}; const denom = Number(nd?.packedKg || nd?.intakeKg || 0); if (isFinite(denom) && denom > 0) totalWeight += denom; }); if (!isFinite(totalWeight) || totalWeight <= 0) return 0; return (wk / totalWeight) * 100; } catch { return 0; } }")
                .setValueFormatter(
                        "p => { try { const d = p?.data || {}; const wk = Number(d?.wasteKg || 0); if (!isFinite(wk) || wk < 0) return ''; const denomRow = Number(d?.packedKg || d?.intakeKg || 0); if (isFinite(denomRow) && denomRow > 0) { const pct = (wk / denomRow) * 100; return Number(pct).toFixed(1) + '%'; } const api = p?.api; let totalWeight = 0; if (api?.forEachNodeAfterFilterAndSort) { api.forEachNodeAfterFilterAndSort((n)=>{ const nd = n?.data || {}; const denom = Number(nd?.packedKg || nd?.intakeKg || 0); if (isFinite(denom) && denom > 0) totalWeight += denom; }); } if (!isFinite(totalWeight) || totalWeight <= 0) { const v = p?.value; return (v === null || v === undefined || !isFinite(v)) ? '0.0%' : (Number(v).toFixed(1) + '%'); } const pct = (wk / totalWeight) * 100; return Number(pct).toFixed(1) + '%'; } catch { const v = p?.value; return (v === null || v === undefined || !isFinite(v)) ? '' : (Number(v).toFixed(1) + '%'); } }"
                )
                .setAggFuncRaw("""
                    (params: any) => { try {
                      const collectLeaves = (n: any): any[] => { const out: any[] = []; const kids = (n?.childrenAfterFilter && n.childrenAfterFilter.length ? n.childrenAfterFilter : n?.childrenAfterGroup) || []; if (!kids.length) { if (n?.data) out.push(n); return out; } for (const c of kids) out.push(...collectLeaves(c)); return out; };
                      const node = params?.rowNode;
                      if (!node) { const vals = Array.isArray(params?.values) ? params.values : []; const nums = vals.map((v:any)=>Number(v)).filter((x:any)=>isFinite(x)); if (!nums.length) return 0; const avg = nums.reduce((a:number,b:number)=>a+b,0)/nums.length; return Number.isFinite(avg) ? avg : 0; }
                      const leaves = collectLeaves(node);
                      // Sum weight across all leaves (packedKg if available, else weight/intake fallback)
                      let weightSum = 0;
                      for (const ln of leaves) { const d = ln?.data || {}; const w = Number(d.packedKg ?? d.weight ?? d.totalWeight ?? 0); if (isFinite(w)) weightSum += w; }
                      // Sum distinct-station waste as max per (line|station)
                      const seen: Record<string, number> = Object.create(null);
                      for (const ln of leaves) { const d = ln?.data || {}; const st = ((d.lineName ?? '') + '|' + (d.stationName ?? '')) + ''; const wk = Number(d.wasteKg || 0); if (!isFinite(wk)) continue; if (!(st in seen) || wk > seen[st]) { seen[st] = wk; } }
                      const wasteSum = Object.values(seen).reduce((a:any,b:any)=>a + (Number(b)||0), 0);
                      if (!isFinite(weightSum) || weightSum <= 0) return 0;
                      const pct = (wasteSum / weightSum) * 100;
                      return Number.isFinite(pct) ? pct : 0;
                    } catch { return 0; }}"""));
        // No column sets a width, so flex 1 on the default column splits the grid width equally
        // among all seven columns and refits them when the container resizes.
        getOptions().getDefaultColDef().setFlex(1);
    }
}
