/*
 * Defines an ag-Grid Enterprise table of waterings whose row data is bound to the component field
 * wateringRows, which it fills itself from /rest/waterings on init. Init also installs a global
 * window.UWE_WateringTableRefresh hook. The hook either replaces the rows with an array it is
 * given or fetches them again. Single-row selection is copied into the shared app provider, which
 * the actions header's edit button reads. Excel export uses a sheet and file name built once when
 * the component is created.
 */
package za.co.seltavia.web.assist.pages.tables.watering;

import com.guicedee.services.jsonrepresentation.IJsonRepresentation;
import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.functions.NgOnInit;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgFields;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.plugins.aggrid.options.enums.RowSelectionMode;
import com.jwebmp.plugins.aggridenterprise.AgGridEnterprise;
import com.jwebmp.plugins.aggridenterprise.options.AgGridEnterpriseColumnDef;

import java.util.Collection;
import java.util.List;

import za.co.seltavia.web.assist.providers.app.AppProvider;

/**
 * On init, a non-OK response or a non-array body leaves the table empty, and fetch errors are
 * swallowed. Passing an array to the refresh hook, such as UWE_WateringTableRefresh([]), sets the
 * rows with no request. Any other argument, or none, triggers a new GET. Because the hook is a
 * single window property, the last table instance to initialise receives every refresh.
 */
@NgComponent(value = "wateringTable", providedIn = "any")
@NgComponentReferences(value = {
        @NgComponentReference(value = AppProvider.class, referenceOnly = true),
        @NgComponentReference(value = WateringActionsHeaderRenderer.class, referenceOnly = true)
})
@NgImportReference(value = "Injectable", reference = "@angular/core")
@NgFields({
        // Rows start as an empty array, so the grid shows nothing until the fetch resolves. In the
        // export file name, pad turns 3 into "03", getMonth is zero-based and so gets +1, and the
        // time is joined with a hyphen, so 9:07 becomes 09-07.
        @NgField(value = "public wateringRows: any[] = [];"),
        @NgField(value = """
excelExportParams = (() => {
  const pad = (n:number) => n.toString().padStart(2, '0');
  const now = new Date();
  const dateTime = `${now.getFullYear()}-${pad(now.getMonth()+1)}-${pad(now.getDate())} ${pad(now.getHours())}-${pad(now.getMinutes())}`;
  return { sheetName: 'Waterings', fileName: `Waterings Export - ${dateTime}` } as any;
})();
""")
})
@NgOnInit(value = """
  // Load Waterings from REST and bind locally (do not rely on app.farm)
  try {
    fetch('/rest/waterings', { headers: { 'Accept': 'application/json' }})
      .then(r => r.ok ? r.json() : Promise.resolve([]))
      .then(list => { (this as any).wateringRows = Array.isArray(list) ? list : []; })
      .catch(() => { /* no-op */ });
  } catch { /* no-op */ }

  // Expose a global refresh hook so dialogs/actions can request a table refresh after saves
  try {
    (window as any).UWE_WateringTableRefresh = (list?: any[]) => {
      try {
        if (Array.isArray(list)) {
          (this as any).wateringRows = list;
          return;
        }
      } catch { /* ignore */ }
      try {
        fetch('/rest/waterings', { headers: { 'Accept': 'application/json' }})
          .then(r => r.ok ? r.json() : Promise.resolve([]))
          .then(l => { (this as any).wateringRows = Array.isArray(l) ? l : []; })
          .catch(() => { /* no-op */ });
      } catch { /* no-op */ }
    };
  } catch { /* no-op */ }
""")
public class WateringTable extends AgGridEnterprise<WateringTable> implements INgComponent<WateringTable>
{

    public WateringTable()
    {
        super("wateringTable");
        // With ag-Grid's autoHeight layout, the grid grows to fit all its rows instead of
        // scrolling inside a fixed height.
        addAttribute("domLayout", "autoHeight");
        addAttribute("[defaultExcelExportParams]", "excelExportParams");

        // Single selection means the selection handler sees at most one row.
        getOptions().configureSelection()
                    .setRowSelection(RowSelectionMode.SINGLE);

        // Columns
        addColumnDef(new AgGridEnterpriseColumnDef("name", "Name")
                .setFilter(true).setSortable(true));
        addColumnDef(new AgGridEnterpriseColumnDef("active", "Active")
                .setFilter(true).setSortable(true));
        addColumnDef(new AgGridEnterpriseColumnDef("notes", "Notes")
                .setFilter(true).setSortable(true));

        // Data source from local array
        getOptions().setRowDataRaw("this.wateringRows");

        // Actions column with header buttons
        addColumnDef(new AgGridEnterpriseColumnDef("actions", "Actions")
                .setPinned("right")
                .setMinWidth(160)
                .setHeaderComponent(new WateringActionsHeaderRenderer()));
    }

    // Rows are identified by their id property.
    public String getRowIdFieldName()
    {
        return "id";
    }

    // No server-side collection is supplied here; the rows come from the client-side fetch in the
    // init hook.
    public <T extends Collection<T> & IJsonRepresentation<T>> T fetchData()
    {
        return null;
    }

    @Override
    public List<String> onRowSelectJS()
    {
        // The selection statements are appended after whatever the parent class already emits.
        List<String> s = super.onRowSelectJS();
        s.add(" const nodes = $event.api.getSelectedNodes();");
        s.add("const selected = $event.api.getSelectedRows();");
        // Every selection change overwrites selectedWaterings, so the provider always reflects the
        // grid's current selection.
        s.add("this.app.selectedWaterings = selected; ");
        // An empty selection leaves selectedWatering undefined, which disables the header's edit
        // button again.
        s.add("if (selected.length === 1) { this.app.selectedWatering = selected[0]; } else { this.app.selectedWatering = undefined; }");
        return s;
    }
}
