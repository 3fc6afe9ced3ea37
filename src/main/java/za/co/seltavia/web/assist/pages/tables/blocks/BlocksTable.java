/*
 * Renders a multi-select ag-Grid Enterprise table of blocks in Angular, with the TypeScript
 * fields, lifecycle hooks and methods carried in the annotations and the grid attributes and
 * columns added by the constructor. Rows come from the data signal of BlockListRestClient:
 * ngOnInit starts polling every 3000 ms, an effect set up in the constructor calls refreshFromFarm
 * whenever that signal changes, and ngOnDestroy stops polling. Both the initial rowData expression
 * and refreshFromFarm pass through __reconcileIntoCache, which keeps rowsCache, rowsById and
 * rowFingerprints in step so only added, changed or removed rows reach the grid. Selection changes
 * are copied into the app's selectedBlocks and selectedBlock.
 */
package za.co.seltavia.web.assist.pages.tables.blocks;

import com.guicedee.services.jsonrepresentation.IJsonRepresentation;
import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.constructors.NgConstructorBody;
import com.jwebmp.core.base.angular.client.annotations.functions.NgOnDestroy;
import com.jwebmp.core.base.angular.client.annotations.functions.NgOnInit;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.plugins.aggrid.options.AgGridColumnDef;
import com.jwebmp.plugins.aggrid.options.enums.RowSelectionMode;
import com.jwebmp.plugins.aggridenterprise.AgGridEnterprise;
import com.jwebmp.plugins.aggridenterprise.options.AgGridEnterpriseColumnDef;

import java.util.Collection;
import java.util.List;

import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.seltavia.web.assist.services.BlockListRestClient;

/**
 * refreshFromFarm reconciles the signal's rows and returns early when nothing was added, changed
 * or removed. Otherwise it prefers applyTransaction with only the non-empty add, update and remove
 * lists. Without that API it falls back to setting rowData to the whole cache. For updated rows it
 * then looks up each grid node by its blockNumber string and calls refreshCells with force true,
 * because updated rows are the same cached objects mutated in place. Every grid call is
 * optional-chained, so a refresh before the grid exists changes only the cache.
 */
@NgComponent(value="blocksTable",providedIn="any")
@NgImportReference(value="effect", reference="@angular/core")
@NgImportReference(value="inject", reference="@angular/core")
@NgImportReference(value="Injectable", reference="@angular/core")
@NgComponentReference(BlockListRestClient.class)
@NgComponentReference(value = AppProvider.class, referenceOnly = true)
@NgComponentReference(value = BlockActionsCellRenderer.class, referenceOnly = true)
@NgComponentReference(value = BlockActionsHeaderRenderer.class, referenceOnly = true)
@NgComponentReference(value = BlockGradersMissingRenderer.class, referenceOnly = true)
@NgComponentReference(value = BlockMissingGradersActionsCellRenderer.class, referenceOnly = true)
@NgField("blockListRestClient = inject(BlockListRestClient);")
// Smart incremental refresh support (rows and cache)
@NgField("""
  rowsCache: any[] = [];
  rowsById: Map<string, any> = new Map();
  rowFingerprints: Map<string, string> = new Map();
""")
@NgField("blocksRows = [] as any[];")
// Predicate used in template bindings (avoid inline arrow functions in templates for NG9)
@NgField("""
// Predicate used in template bindings (avoid inline arrow functions in templates for NG9)
filterBlocks = (b: any) => !(b?.deleted);""")
@NgField("""
  isRowMaster = (dataItem: any): boolean => {
    return Array.isArray(dataItem?.missingGraderInformation) && dataItem.missingGraderInformation.length > 0;
  };
""")
// Detail cell renderer params for missing grader info
@NgField("""
  detailCellRendererParams = {
    detailGridOptions: {
      columnDefs: [
        { field: 'stationNumber', headerName: 'Station #', sortable: true, filter: 'agNumberColumnFilter', maxWidth: 120, valueFormatter: (p: any) => p.value != null ? String(p.value).padStart(3, '0') : '' },
        { field: 'lineName',      headerName: 'Line',      sortable: true, filter: 'agTextColumnFilter', flex: 1 },
        { field: 'graderNumber',  headerName: 'Grader #',  sortable: true, filter: 'agNumberColumnFilter', maxWidth: 120 },
        { field: 'status',        headerName: 'Status',    sortable: true, filter: 'agTextColumnFilter' },
        { field: 'note',          headerName: 'Note',      sortable: false, filter: 'agTextColumnFilter', flex: 2 },
        { headerName: 'Actions',  pinned: 'right' as any, maxWidth: 220, filter: false, cellRenderer: BlockMissingGradersActionsCellRenderer }
      ],
      defaultColDef: { flex: 1, resizable: true, filter: true, floatingFilter: true },
      rowSelection: { mode: 'multiRow' as any, checkboxes: true, headerCheckbox: true, enableClickSelection: true },
      pagination: true,
      paginationPageSize: 20,
      paginationPageSizeSelector: [10, 20, 50, 100] as any,
      domLayout: 'autoHeight' as any,
      headerHeight: 35,
      rowHeight: 32
    },
    getDetailRowData: (params: any) => {
      params.successCallback(params.data?.missingGraderInformation || []);
    }
  };
""")
// Excel export defaults with dated filename
@NgField("""
excelExportParams = (() => {
  const pad = (n:number) => n.toString().padStart(2, '0');
  const now = new Date();
  const dateTime = `${now.getFullYear()}-${pad(now.getMonth()+1)}-${pad(now.getDate())} ${pad(now.getHours())}-${pad(now.getMinutes())}`;
  return { sheetName: 'Blocks', fileName: `Blocks Export - ${dateTime}` } as any;
})();
""")
// Set up an effect to sync rest client data with table
@NgConstructorBody("""
  // Set up an effect to refresh the table when rest client data changes
  try {
    effect(() => {
      this.blockListRestClient.data(); // Access signal
      this.refreshFromFarm();
    });
  } catch (e) {
    console.error('Error in effect setup:', e);
  }
""")
// Lifecycle methods
@NgOnInit("""
    // Start polling when the table is open
    try { this.blockListRestClient.startPolling(3000); } catch (e) { console.error('Error starting polling:', e); }
""")
@NgOnDestroy("""
  // Stop polling when the table is closed
  try { this.blockListRestClient.stopPolling(); } catch (e) { console.error('Error stopping polling:', e); }
""")
@NgMethod("""
  refreshFromFarm(): void {
    try {
      const next = this.blockListRestClient?.data() || [];
      const idField = 'blockNumber';
      const diff = this.__reconcileIntoCache(Array.isArray(next) ? next : [], idField);

      const hasChanges = !!(diff.adds.length || diff.updates.length || diff.removes.length);
      if (!hasChanges) {
        return;
      }

      if (this.blocksTable?.api?.applyTransaction) {
        const tx: any = {};
        if (diff.adds.length) { tx.add = diff.adds; }
        if (diff.updates.length) { tx.update = diff.updates; }
        if (diff.removes.length) { tx.remove = diff.removes; }
        if (tx.add || tx.update || tx.remove) {
          this.blocksTable.api.applyTransaction(tx);
        }
      } else if (this.blocksTable?.api?.setGridOption) {
        this.blocksTable.api.setGridOption('rowData', diff.rows);
      }
      if (this.blocksTable?.api?.refreshCells && diff.updates.length) {
        const nodes: any[] = [];
        for (const row of diff.updates) {
          const rawId = row ? row[idField] : undefined;
          const id = rawId === undefined || rawId === null ? '' : String(rawId);
          if (!id) continue;
          const node = this.blocksTable.api.getRowNode(id);
          if (node) {
            nodes.push(node);
          }
        }
        if (nodes.length) {
          this.blocksTable.api.refreshCells({ rowNodes: nodes, force: true });
        }
      }
    } catch (e) {
      console.error('Error refreshing from farm:', e);
    }
  }

  reconcileRowsAndReturn(nextRows?: any[]): any[] {
    const idField = 'blockNumber';
    const diff = this.__reconcileIntoCache(Array.isArray(nextRows) ? nextRows : [], idField);
    return diff.rows;
  }

  __rowFingerprint(row: any): string {
    try {
      if (!row) return '';
      const missing = row.missingGraderInformation;
      let missingSig = '';
      if (Array.isArray(missing) && missing.length) {
        missingSig = missing
          .map((m: any) => `${m.stationNumber || ''}:${m.graderId || ''}:${m.graderNumber || ''}:${m.lineId || ''}:${m.lineName || ''}:${m.status || ''}:${m.note || ''}`)
          .join('|');
      }
      return [
        row.blockNumber || '',
        row.name || '',
        row.fileNumber || '',
        row.plantYear || '',
        row.year || '',
        row.variety || '',
        row.rootStock || '',
        row.betweenRow || '',
        row.inRow || '',
        row.totalStocks || '',
        row.area || '',
        row.wateringSystem || '',
        row.shade || '',
        row.deleted || '',
        row.checksum || '',
        row.missingGraders || '',
        missingSig
      ].join('|');
    } catch (e) {
      return '';
    }
  }

  __reconcileIntoCache(nextRows: any[], idField: string): any {
    if (!Array.isArray(this.rowsCache)) this.rowsCache = [];
    if (!(this.rowsById instanceof Map)) this.rowsById = new Map();
    if (!(this.rowFingerprints instanceof Map)) this.rowFingerprints = new Map();

    const adds: any[] = [];
    const updates: any[] = [];
    const removes: any[] = [];
    const seen = new Set<string>();

    for (const src of (nextRows || [])) {
      if (!src) continue;
      const rawId = src[idField];
      const id = rawId === undefined || rawId === null ? '' : String(rawId);
      if (!id) continue;
      seen.add(id);
      const nextFingerprint = this.__rowFingerprint(src);

      const existing = this.rowsById.get(id);
      if (existing) {
        const prevFingerprint = this.rowFingerprints.get(id);
        if (prevFingerprint === nextFingerprint) {
          continue;
        }
        this.__assignRow(existing, src);
        this.rowFingerprints.set(id, nextFingerprint);
        updates.push(existing);
      } else {
        const clone = { ...src };
        this.rowsCache.push(clone);
        this.rowsById.set(id, clone);
        this.rowFingerprints.set(id, nextFingerprint);
        adds.push(clone);
      }
    }

    for (let i = this.rowsCache.length - 1; i >= 0; i--) {
      const cur = this.rowsCache[i];
      const rawId = cur ? cur[idField] : '';
      const id = rawId === undefined || rawId === null ? '' : String(rawId);
      if (!seen.has(id)) {
        this.rowsById.delete(id);
        this.rowFingerprints.delete(id);
        this.rowsCache.splice(i, 1);
        removes.push(cur);
      }
    }

    return { rows: this.rowsCache, adds, updates, removes };
  }

  __assignRow(dst: any, src: any) {
    if (!dst || !src) return;
    for (const k in dst) {
      if (!(k in src)) delete dst[k];
    }
    for (const k in src) {
      dst[k] = src[k];
    }
  }
""")
@NgMethod("applyBlocksPayload(blocks: any[]) { this.blockListRestClient.data.set(blocks || []); }")
public class BlocksTable extends AgGridEnterprise<BlocksTable> implements INgComponent<BlocksTable>
{
    public BlocksTable()
    {
        // The grid id matches the component name and the this.blocksTable reference used by
        // refreshFromFarm.
        super("blocksTable");

        // autoHeight sizes the grid to its rows instead of scrolling inside a fixed height, as the
        // detail grids also do.
        addAttribute("domLayout", "autoHeight");

        // excelExportParams is built once, when the component is created, so the minute in the
        // export file name is the creation time, not the export time.
        addAttribute("[defaultExcelExportParams]", "excelExportParams");
        // Enable master detail
        addAttribute("[masterDetail]", "true");
        // isRowMaster marks a row as expandable only when missingGraderInformation is a non-empty
        // array. A row with an empty array or no such field gets no expand control.
        addAttribute("[isRowMaster]", "isRowMaster");
        // Each expanded row shows a nested grid fed by getDetailRowData, which passes the row's
        // missingGraderInformation, or an empty list, to successCallback. Station numbers are
        // padded to three digits, so 7 shows as 007.
        addAttribute("[detailCellRendererParams]", "detailCellRendererParams");
        // Lets each detail row grow to fit its autoHeight nested grid.
        addAttribute("[detailRowAutoHeight]", "true");

        // Configure row selection
        getOptions().configureSelection()
                .setRowSelection(RowSelectionMode.MULTIPLE);

        // Unbound column that holds only the selection checkboxes, with a header checkbox to
        // select all. It is fixed between 50 and 60 pixels wide and cannot be sorted, filtered or
        // resized.
        addColumnDef(new AgGridColumnDef((String) null, " ")
                .setCheckboxSelection(true)
                .setHeaderCheckboxSelection(true)
                .setMaxWidth(60)
                .setMinWidth(50)
                .setResizable(false)
                .setSortable(false)
                .setFilter(false)
        );
        // Define grid columns
        addColumnDef((AgGridEnterpriseColumnDef)new AgGridEnterpriseColumnDef("blockNumber", "Block #")
                .setFilter(true)
                .setSortable(true));
        // Each data column binds to a field of the same name in the cached row objects, so a field
        // renamed on the server must be renamed here and in __rowFingerprint.
        addColumnDef((AgGridEnterpriseColumnDef)new AgGridEnterpriseColumnDef("name", "Name")
                .setFilter(true)
                .setSortable(true));
        addColumnDef((AgGridEnterpriseColumnDef)new AgGridEnterpriseColumnDef("fileNumber", "File #")
                .setFilter(true)
                .setSortable(true));
        addColumnDef((AgGridEnterpriseColumnDef)new AgGridEnterpriseColumnDef("plantYear", "Plant Year")
                .setFilter(true)
                .setSortable(true));
        addColumnDef((AgGridEnterpriseColumnDef)new AgGridEnterpriseColumnDef("year", "Year")
                .setFilter(true)
                .setSortable(true));
        addColumnDef((AgGridEnterpriseColumnDef)new AgGridEnterpriseColumnDef("variety", "Variety")
                .setFilter(true)
                .setSortable(true));
        addColumnDef((AgGridEnterpriseColumnDef)new AgGridEnterpriseColumnDef("rootStock", "Root Stock")
                .setFilter(true)
                .setSortable(true));
        addColumnDef((AgGridEnterpriseColumnDef)new AgGridEnterpriseColumnDef("betweenRow", "Between Row")
                .setFilter(true)
                .setSortable(true));
        addColumnDef((AgGridEnterpriseColumnDef)new AgGridEnterpriseColumnDef("inRow", "In Row")
                .setFilter(true)
                .setSortable(true));
        addColumnDef((AgGridEnterpriseColumnDef)new AgGridEnterpriseColumnDef("totalStocks", "Total Stocks")
                .setFilter(true)
                .setSortable(true));
        addColumnDef((AgGridEnterpriseColumnDef)new AgGridEnterpriseColumnDef("area", "Area")
                .setFilter(true)
                .setSortable(true));
        addColumnDef((AgGridEnterpriseColumnDef)new AgGridEnterpriseColumnDef("wateringSystem", "Watering")
                .setFilter(true)
                .setSortable(true));
        addColumnDef((AgGridEnterpriseColumnDef)new AgGridEnterpriseColumnDef("shade", "Shade")
                .setFilter(true)
                .setSortable(true));
        // The count is drawn by BlockGradersMissingRenderer. The per-grader detail lives in the
        // expandable master-detail row instead.
        addColumnDef((AgGridEnterpriseColumnDef)((AgGridEnterpriseColumnDef)((AgGridEnterpriseColumnDef)new AgGridEnterpriseColumnDef("missingGraders", "Missing Graders")
                .setFilter(true)
                .setSortable(true))
                .setMaxWidth(120))
                .setCellRenderer(new BlockGradersMissingRenderer()));
        // This column and the next four are defined but start hidden. Of their fields only
        // checksum takes part in the row fingerprint.
        addColumnDef((AgGridEnterpriseColumnDef)((AgGridEnterpriseColumnDef)new AgGridEnterpriseColumnDef("berryWeight", "Berry Weight")
                .setFilter(true)
                .setSortable(true))
                .setHide(true));
        addColumnDef((AgGridEnterpriseColumnDef)((AgGridEnterpriseColumnDef)new AgGridEnterpriseColumnDef("lowLimit", "Low Limit")
                .setFilter(true)
                .setSortable(true))
                .setHide(true));
        addColumnDef((AgGridEnterpriseColumnDef)((AgGridEnterpriseColumnDef)new AgGridEnterpriseColumnDef("highLimit", "High Limit")
                .setFilter(true)
                .setSortable(true))
                .setHide(true));
        addColumnDef((AgGridEnterpriseColumnDef)((AgGridEnterpriseColumnDef)new AgGridEnterpriseColumnDef("tareLowLimit", "Tare Low Limit")
                .setFilter(true)
                .setSortable(true))
                .setHide(true));
        addColumnDef((AgGridEnterpriseColumnDef)((AgGridEnterpriseColumnDef)new AgGridEnterpriseColumnDef("checksum", "Checksum")
                .setFilter(true)
                .setSortable(true))
                .setHide(true));
        // The actions column is pinned to the right edge and uses custom header and cell
        // renderers. Its 260 pixel minimum keeps the buttons from being squeezed.
        addColumnDef(((AgGridEnterpriseColumnDef)((AgGridEnterpriseColumnDef)((AgGridEnterpriseColumnDef)new AgGridEnterpriseColumnDef("actions", "Actions")
                .setPinned("right"))
                .setMinWidth(260))
                .setHeaderComponent(new BlockActionsHeaderRenderer()))
                .setCellRenderer(new BlockActionsCellRenderer()));

        // The initial rowData expression calls reconcileRowsAndReturn, which seeds the cache and
        // hands the grid the rowsCache array itself. In __reconcileIntoCache rows are keyed by
        // String(blockNumber), and rows that are falsy or whose id is null, undefined or empty are
        // skipped. A new id is shallow-cloned and appended. A known id whose fingerprint differs
        // is overwritten in place by __assignRow, which first deletes keys missing from the new
        // row. A backward pass then splices out cached rows not seen this round, going from the
        // end so splicing does not skip the next row. Example: cache {1, 2} and next rows [2
        // changed, 3] give adds [3], updates [2] and removes [1].
        getOptions().setRowDataRaw("this.reconcileRowsAndReturn(this.blockListRestClient?.data() || [])");
    }

    // The lines added here run as the body of the grid's selection handler. $event is the grid
    // event and this.app is the component's app reference.
    @Override
    public List<String> onRowSelectJS()
    {

        // Starts from the base handler's lines so its behaviour is kept and these lines run after
        // it.
        java.util.List<String> s = super.onRowSelectJS();
        // nodes is collected but not read by the lines added here.
        s.add(" const nodes = $event.api.getSelectedNodes();");
        s.add("const selected = $event.api.getSelectedRows();");
        s.add("this.app.selectedBlocks = selected; ");
        // A single selection also sets selectedBlock. Zero or several selections clear it to
        // undefined, so code reading it can rely on exactly one block being chosen.
        s.add("if (selected.length === 1) { this.app.selectedBlock = selected[0]; }");
        s.add("else { this.app.selectedBlock = undefined; }");

        return s;
    }


    // Returns null; row data is supplied on the client by the rowData expression and
    // refreshFromFarm, not by this method.
    public <T extends Collection<T> & IJsonRepresentation<T>> T fetchData() {
        return null;
    }

    // blockNumber is also the idField in refreshFromFarm and reconcileRowsAndReturn, which use it
    // to key the cache and to find grid nodes with getRowNode. All three must agree, or updates
    // will not find their rows.
    public String getRowIdFieldName() {
        return "blockNumber";
    }

    public String onUpdateSetRowDataString() {
        // Same expression as the initial rowData, so an update reconciles into the existing cache
        // instead of replacing it. The fingerprint joins the listed block fields, checksum,
        // missingGraders and one station:grader:line:status:note entry per missing grader, all
        // separated by '|'. Each field is read with || '', so 0, false and an absent value all
        // give the same empty segment, and a change between them does not count as an update.
        return "this.reconcileRowsAndReturn(this.blockListRestClient?.data() || [])";
    }
}
