/*
 * Shows current-season barcode packout rows in an ag-grid Enterprise grid, grouped by line and
 * then by pack instruction, with numeric columns summed per group. The Java constructor declares
 * only grid options and column definitions. Rows come from the component's restRows field, which
 * the TypeScript loadRows fills from a REST GET keyed by the sessionIds input and then pushes into
 * the grid api. The waste columns use custom aggregations that count each line and station pair
 * once. fetchData returns null, so loading is left entirely to that client-side request.
 */
package za.co.seltavia.web.assist.pages.tables.packout;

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
import za.co.seltavia.web.assist.pages.tables.stations.renderers.StationNumberCellRenderer;
import za.co.seltavia.web.assist.pages.tables.stations.renderers.WastePercentageVsScaleCellRenderer;
import za.co.seltavia.web.assist.pages.tables.stations.renderers.WeighedEkwCountCellRenderer;
import za.co.seltavia.web.assist.providers.app.AppProvider;

/**
 * providedIn "any" lets Angular create a separate instance of the component in each injector that
 * requests it.
 */
@NgComponent(value = "seasonBarcodePackoutRestGrid", providedIn = "any")
@NgImportReferences({
    // HttpClient feeds loadRows, and Input exposes sessionIds to the parent. ngDoCheck normalises
    // sessionIds on every change detection pass and fetches only when the key changes. For
    // example, [' b', 'a', null] and ['a', 'b'] both give 'a,b', so reordering or padding the ids
    // sends no request. An empty key sends nothing and leaves the current rows in place. A call
    // made while a request is in flight is held until that request ends, then the current key is fetched.
    @NgImportReference(value = "HttpClient", reference = "@angular/common/http"),
    @NgImportReference(value = "inject", reference = "@angular/core"),
    @NgImportReference(value = "Input", reference = "@angular/core"),
    @NgImportReference(value = "Injectable", reference = "@angular/core")
})
@NgComponentReferences({
    // Each renderer listed here is one that the column definitions below instantiate.
    @NgComponentReference(value = AppProvider.class, referenceOnly = true),
    @NgComponentReference(value = ZeroPaddedTwoDecimalRenderer.class, referenceOnly = true),
    @NgComponentReference(value = StationNumberCellRenderer.class, referenceOnly = true),
    @NgComponentReference(value = WastePercentageVsScaleCellRenderer.class, referenceOnly = true),
    @NgComponentReference(value = WeighedEkwCountCellRenderer.class, referenceOnly = true)
})
@NgFields(value = {
    @NgField("@Input() sessionIds: string[] = [];"),
    @NgField("private http = inject(HttpClient);"),
    @NgField("public restRows: any[] = [];"),
    @NgField("private _fetching: boolean = false;"),
    @NgField("private _lastSessionKey: string = '';")
})
@NgMethods(value = {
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
      const url = `/rest/season/current/packout/barcode?sessionIds=${encodeURIComponent(key)}`;
      this.http.get<any>(url).subscribe({
        next: (dto: any) => {
          this._fetching = false;
          if (this._lastSessionKey !== key) { this.loadRows(); return; }
          const rows = Array.isArray(dto?.rows) ? dto.rows : [];
          this.restRows = rows.slice();
          try {
            const api: any = this.seasonBarcodePackoutRestGrid?.api;
            if (api?.setGridOption) {
              api.setGridOption('rowData', this.restRows);
            } else if (api?.setRowData) {
              api.setRowData(this.restRows);
            }
          } catch {}
        },
        error: () => { this._fetching = false; if (this._lastSessionKey !== key) this.loadRows(); }
      });
    } catch { this._fetching = false; }
  }
"""),
    @NgMethod("""
  ngDoCheck(): void {
    try {
      const key = this.sessionKey(this.sessionIds);
      if (key !== this._lastSessionKey) { this._lastSessionKey = key; this.loadRows(); }
    } catch {}
  }
""")
})
@NgAfterViewInit("")
public class SeasonBarcodePackoutRestGrid extends AgGridEnterprise<SeasonBarcodePackoutRestGrid>
    implements INgComponent<SeasonBarcodePackoutRestGrid>
{

  // Column order here sets the order of the visible columns, and the grouped, hidden columns set
  // the group hierarchy.
  public SeasonBarcodePackoutRestGrid()
  {
    // The grid name matches the selector, and loadRows reaches the grid api through
    // this.seasonBarcodePackoutRestGrid, the same name.
    super("seasonBarcodePackoutRestGrid");

    // autoHeight makes the grid grow to fit its rows, so no fixed height is needed, and the width
    // fills the parent.
    addAttribute("domLayout", "autoHeight");
    addStyle("width", "100%");
    // The group panel always shows, so users can drag groupable columns in or out.
    // suppressAggFuncInHeader keeps headers as given, for example "Units" rather than
    // "sum(Units)". For the waste columns, take a group whose leaves are A|S1 with waste 3 kg and
    // weight 100, A|S1 with waste 5 and weight 100, and A|S2 with waste 2 and weight 50. Waste kg
    // keeps the per-station maximum, giving 5 + 2 = 7. Waste % is 7 / 250 * 100 = 2.8.
    getOptions()
      .configureRowGrouping()
      .setRowGroupPanelShow("always")
      .setSuppressAggFuncInHeader(true);
    // rowData is bound to the restRows field, which starts empty. loadRows replaces it with a copy
    // of the response rows and also pushes those rows through the grid api, using setGridOption
    // when present and setRowData otherwise. A response without a rows array yields an empty grid.
    getOptions().setRowDataRaw("restRows");
    // Session can be filtered, sorted and dragged into grouping, but it is not grouped by default.
    addColumnDef(new AgGridEnterpriseColumnDef("sessionName", "Session")
        .setFilter(true)
        .setSortable(true)
        .setEnableRowGroup(true));
    // Line is grouped and hidden, because the group column already shows its value. It is declared
    // before pack instruction, so ag-grid makes lines the outer grouping level.
    addColumnDef(new AgGridEnterpriseColumnDef("lineName", "Line")
        .setFilter(true)
        .setSortable(true)
        .setEnableRowGroup(true)
        .setRowGroup(true)
        .setHide(true));
    // Station stays a plain column. Its pairing with line is the key the waste aggregations use to
    // count waste once per station.
    addColumnDef(new AgGridEnterpriseColumnDef("stationName", "Station")
        .setFilter(true)
        .setSortable(true)
        .setEnableRowGroup(true));
    // Pack instruction forms the inner grouping level and is hidden for the same reason as line.
    addColumnDef(new AgGridEnterpriseColumnDef("packInstructionName", "Pack Instruction")
        .setFilter(true)
        .setSortable(true)
        .setEnableRowGroup(true)
        .setRowGroup(true)
        .setHide(true));
    // Units are summed per group and drawn with the same renderer as the ekwCount column.
    addColumnDef(
        new AgGridEnterpriseColumnDef("units", "Units")
          .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
          .setSortable(true)
          .setCellRenderer(new WeighedEkwCountCellRenderer())
          .setAggFunc(AgGridEnterpriseColumnDef.AggFunc.SUM)
      );
    // Boxes are summed per group and shown through the two-decimal renderer.
    addColumnDef(
        new AgGridEnterpriseColumnDef("boxes", "Boxes")
          .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
          .setSortable(true)
          .setCellRenderer(new ZeroPaddedTwoDecimalRenderer())
          .setAggFunc(AgGridEnterpriseColumnDef.AggFunc.SUM)
      );
    // Pallets are summed and formatted the same way as boxes.
    addColumnDef(
        new AgGridEnterpriseColumnDef("pallets", "Pallets")
          .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
          .setSortable(true)
          .setCellRenderer(new ZeroPaddedTwoDecimalRenderer())
          .setAggFunc(AgGridEnterpriseColumnDef.AggFunc.SUM)
      );
    // Weight in kg is summed per group. The Waste % aggregation also totals the same weight field
    // itself, over the filtered leaves.
    addColumnDef(
        new AgGridEnterpriseColumnDef("weight", "kg")
          .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
          .setSortable(true)
          .setCellRenderer(new ZeroPaddedTwoDecimalRenderer())
          .setAggFunc(AgGridEnterpriseColumnDef.AggFunc.SUM)
      );
    // Summed per group and drawn with the same renderer as units.
    addColumnDef(
        new AgGridEnterpriseColumnDef("ekwCount", "@4.5")
          .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
          .setSortable(true)
          .setCellRenderer(new WeighedEkwCountCellRenderer())
          .setAggFunc(AgGridEnterpriseColumnDef.AggFunc.SUM)
      );
    // Summed per group and shown with two decimals.
    addColumnDef(
        new AgGridEnterpriseColumnDef("ekwEquivalent", "@kg")
          .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
          .setSortable(true)
          .setCellRenderer(new ZeroPaddedTwoDecimalRenderer())
          .setAggFunc(AgGridEnterpriseColumnDef.AggFunc.SUM)
      );
    // Target values are summed per group like the other numeric columns.
    addColumnDef(
        new AgGridEnterpriseColumnDef("targetEkw", "Target EKW")
          .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
          .setSortable(true)
          .setCellRenderer(new ZeroPaddedTwoDecimalRenderer())
          .setAggFunc(AgGridEnterpriseColumnDef.AggFunc.SUM)
      );
    // Waste kg: aggFunc sums unique (lineName|stationName) values by max wasteKg on detail nodes
    addColumnDef(
        new AgGridEnterpriseColumnDef("wasteKg", "Waste kg")
          .setCellRenderer(new ZeroPaddedTwoDecimalRenderer())
          .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
          .setSortable(true)
          .setAggFuncRaw("(params: any) => { try {\n" +
            "  const collectLeaves = (n: any): any[] => { const out: any[] = []; const kids = (n?.childrenAfterFilter && n.childrenAfterFilter.length ? n.childrenAfterFilter : n?.childrenAfterGroup) || []; if (!kids.length) { if (n?.data) out.push(n); return out; } for (const c of kids) out.push(...collectLeaves(c)); return out; };\n" +
            "  const node = params?.rowNode;\n" +
            "  if (!node) { const vals = Array.isArray(params?.values) ? params.values : []; const s = vals.reduce((a:number,b:any)=>a + (Number(b)||0), 0); return Number.isFinite(s) ? s : 0; }\n" +
            "  const leaves = collectLeaves(node);\n" +
            "  const seen: Record<string, number> = Object.create(null);\n" +
            "  for (const ln of leaves) { const d = ln?.data || {}; const st = (((d.lineName ?? '') + '|' + (d.stationName ?? '')) + ''); const wk = Number(d.wasteKg || 0); if (!isFinite(wk)) continue; if (!(st in seen) || wk > seen[st]) { seen[st] = wk; } }\n" +
            "  const sum = Object.values(seen).reduce((a:any,b:any)=>a + (Number(b)||0), 0);\n" +
            "  return Number.isFinite(sum) ? sum : 0;\n" +
            "} catch { return 0; }}")
      );
    // Waste %: group.sum(wasteKg_unique) / group.sum(weight) * 100
    addColumnDef(
        new AgGridEnterpriseColumnDef("wastePercentageBarcode", "Waste %")
          .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
          .setCellRenderer(new WastePercentageVsScaleCellRenderer())
          .setAggFuncRaw("(params: any) => { try {\n" +
            "  const collectLeaves = (n: any): any[] => { const out: any[] = []; const kids = (n?.childrenAfterFilter && n.childrenAfterFilter.length ? n.childrenAfterFilter : n?.childrenAfterGroup) || []; if (!kids.length) { if (n?.data) out.push(n); return out; } for (const c of kids) out.push(...collectLeaves(c)); return out; };\n" +
            "  const node = params?.rowNode;\n" +
            "  if (!node) { const vals = Array.isArray(params?.values) ? params.values : []; const nums = vals.map((v:any)=>Number(v)).filter((x:any)=>isFinite(x)); if (!nums.length) return 0; const avg = nums.reduce((a:number,b:number)=>a+b,0)/nums.length; return Number.isFinite(avg) ? avg : 0; }\n" +
            "  const leaves = collectLeaves(node);\n" +
            "  let weightSum = 0;\n" +
            "  for (const ln of leaves) { const d = ln?.data || {}; const w = Number(d.weight || 0); if (isFinite(w)) weightSum += w; }\n" +
            "  const seen: Record<string, number> = Object.create(null);\n" +
            "  for (const ln of leaves) { const d = ln?.data || {}; const st = (((d.lineName ?? '') + '|' + (d.stationName ?? '')) + ''); const wk = Number(d.wasteKg || 0); if (!isFinite(wk)) continue; if (!(st in seen) || wk > seen[st]) { seen[st] = wk; } }\n" +
            "  const wasteSum = Object.values(seen).reduce((a:any,b:any)=>a + (Number(b)||0), 0);\n" +
            "  if (!isFinite(weightSum) || weightSum <= 0) return 0;\n" +
            "  const pct = (wasteSum / weightSum) * 100;\n" +
            "  return Number.isFinite(pct) ? pct : 0;\n" +
            "} catch { return 0; }}")
      );

    // Defaults
    getOptions().getDefaultColDef().setFlex(1);
  }

  // Row identity comes from each response row's rowId, so rows with the same rowId would be
  // treated as one row by the grid.
  @Override
  public String getRowIdFieldName()
  {
    return "rowId";
  }

  // Returns no data, because rows arrive through the component's own HTTP request rather than
  // through this method.
  @Override
  public <T extends Collection<T>  & IJsonRepresentation<T>> T fetchData()
  {
    return null;
  }
}
