/*
 * Renders a session's intake per block as an AG Grid Enterprise table inside an Angular component
 * whose client-side logic is supplied as TypeScript strings. The grid's row data is bound to the
 * intakePackedRows getter. That getter turns app.intakeBlocksData into rows holding each block's
 * intake, its share of total intake, and its share of the session packed total read from
 * app.totalPackedKgForSession. When the grid reports ready, gridReady pins a bottom row showing
 * that packed total. Rows start grouped by block, with one level expanded, and are keyed by the
 * _rowId each row carries.
 */
package za.co.seltavia.web.assist.pages.tables.session;

import com.guicedee.services.jsonrepresentation.IJsonRepresentation;
import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.constructors.NgConstructorBody;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportModule;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReferences;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgFields;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.plugins.aggridenterprise.AgGridEnterprise;
import com.jwebmp.plugins.aggridenterprise.options.AgGridEnterpriseColumnDef;

import java.util.Collection;

import za.co.seltavia.web.assist.providers.app.AppProvider;

/**
 * AgGridAngular and themeQuartz are imported into the generated component, so the template can
 * host the grid and the theme field can extend the Quartz theme.
 */
@NgComponent("uwe-intake-details-grid")
@NgImportReferences(value = {
        @NgImportReference(value = "AgGridAngular", reference = "ag-grid-angular")
        , @NgImportReference(value = "themeQuartz", reference = "ag-grid-community")
})
@NgImportModule(value = {"AgGridAngular"})
@NgComponentReference(AppProvider.class)
@NgFields({
        // intakePackedRows builds a new array on every read. Missing or non-numeric values become
        // 0, and a blank block becomes 'Unassigned'. Rows with zero or negative intake are
        // dropped, and the rest are sorted largest first. _rowId uses the index from before
        // filtering, so it stays distinct when block and session repeat. For example, values 30
        // and 10 with a packed total of 50 give 75% and 60% for the first row, and 25% and 20% for
        // the second. Any thrown error yields an empty grid. The export timestamp is fixed when
        // the field initialises, not at export time.
        @NgField("  // Build rows from app.intakeBlocksData\n" +
                "  public get intakePackedRows(): any[] {\n" +
                "    try {\n" +
                "      const blocks = Array.isArray(this.app.intakeBlocksData) ? this.app.intakeBlocksData : [];\n" +
                "      const totalPackedFromApp = Number(this.app.totalPackedKgForSession || 0);\n" +
                "      const totalPackedAll = (isFinite(totalPackedFromApp) && totalPackedFromApp > 0) ? totalPackedFromApp : 0;\n" +
                "      const totalIntakeAll = blocks.reduce((s: number, d: any) => s + (Number(d?.value)||0), 0);\n" +
                "      return blocks\n" +
                "        .map((d: any, idx: number) => {\n" +
                "          const block = ('' + (d?.block ?? 'Unassigned')).trim() || 'Unassigned';\n" +
                "          const session = ('' + (d?.session ?? '')).trim();\n" +
                "          const intake = Number(d?.value) || 0;\n" +
                "          const intakePct = totalIntakeAll > 0 ? (intake / totalIntakeAll) * 100 : 0;\n" +
                "          const packedPct = totalPackedAll > 0 ? (intake / totalPackedAll) * 100 : 0;\n" +
                "          return { _rowId: block + '_' + session + '_' + idx, block, session, intake, intakePct, packedPct };\n" +
                "        })\n" +
                "        .filter((r: any) => r.intake > 0)\n" +
                "        .sort((a: any, b: any) => Number(b.intake) - Number(a.intake));\n" +
                "    } catch { return []; }\n" +
                "  }\n" +
                "\n" +
                "  // Timestamped excel export filename\n" +
                "  excelExportParams = (() => {\n" +
                "    const pad = (n:number) => n.toString().padStart(2, '0');\n" +
                "    const now = new Date();\n" +
                "    const dateTime = `${now.getFullYear()}-${pad(now.getMonth()+1)}-${pad(now.getDate())} ${pad(now.getHours())}-${pad(now.getMinutes())}`;\n" +
                "    return { sheetName: 'Intake Details', fileName: `Intake Details - ${dateTime}` } as any;\n" +
                "  })();\n"),
        @NgField("selection: string = '';"),
        @NgField("theme = themeQuartz.withParams({\n" +
                "    wrapperBorder: false,\n" +
                "    headerRowBorder: true,\n" +
                "    rowBorder: { style: 'solid', width: 1, color: 'var(--wa-color-border-quiet)' }\n" +
                "});\n"),
        @NgField("  gridReady(params: any) {\n" +
                "    try {\n" +
                "      const api = params?.api || params?.api?.gridApi || params?.apiRef || params;\n" +
                "      // Totals row should reflect the fixed session packed total, not the sum of per-row values\n" +
                "      const totalPackedFromApp = Number(this.app.totalPackedKgForSession || 0);\n" +
                "      const totalPacked = (isFinite(totalPackedFromApp) && totalPackedFromApp > 0) ? totalPackedFromApp : 0;\n" +
                "      const pinned = [{ block: `Session Packed (kg): ${Number(totalPacked).toFixed(1)}`, intakePct: null, packedPct: null }];\n" +
                "      if (api?.setPinnedBottomRowData) {\n" +
                "        api.setPinnedBottomRowData(pinned);\n" +
                "      } else if (api?.setGridOption) {\n" +
                "        api.setGridOption('pinnedBottomRowData', pinned);\n" +
                "      }\n" +
                "    } catch {}\n" +
                "  }\n")
})
@NgConstructorBody(value = "this.selection = (this as any).selection || '';")
public class IntakeDetailsGrid extends AgGridEnterprise<IntakeDetailsGrid> implements INgComponent<IntakeDetailsGrid> {

    // [theme] and [defaultExcelExportParams] name the theme and excelExportParams fields declared
    // in the annotations, so those names must stay in step with the fields.
    public IntakeDetailsGrid() {
        super("intakeDetailsGrid");
        addAttribute("domLayout", "autoHeight");
        addAttribute("[theme]", "theme");
        addAttribute("[defaultExcelExportParams]", "excelExportParams");
        addStyle("width", "100%");
        addStyle("display", "block");
        // The group panel is always shown, so users can drag other groupable columns such as
        // session into it. Suppressing the aggregation name keeps the header labels exactly as set
        // below.
        getOptions().configureRowGrouping().setRowGroupPanelShow("always").setSuppressAggFuncInHeader(true);
        // The row data is the expression intakePackedRows, so the grid reads the TypeScript getter
        // rather than anything fetched on the server side.
        getOptions().setRowDataRaw("intakePackedRows");
        // Expanding one level opens each block group, so its rows show without a click.
        getOptions().configureRowGrouping().setGroupDefaultExpanded(1);
        // Block is the default row-group column, which is why the grid starts grouped by block.
        addColumnDef(new AgGridEnterpriseColumnDef("block", "Block")
                .setSortable(true)
                .setFilter(true)
                .setEnableRowGroup(true)
                .setRowGroup(true))
        ;
        addColumnDef(new AgGridEnterpriseColumnDef("session", "Session")
                .setSortable(true)
                .setFilter(true)
                .setEnableRowGroup(true))
        ;
        // Null, undefined and non-finite values show blank, which keeps the pinned totals row
        // empty here because it has no intake. A value of 30 renders as 30.0.
        addColumnDef(new AgGridEnterpriseColumnDef("intake", "Intake Kg")
                .setSortable(true)
                .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
                .setValueFormatter("p => { const v = p?.value; if (v === null || v === undefined || !isFinite(v)) return ''; return Number(v).toFixed(1); }"))
        ;
        // Percentages round to whole numbers, so 74.6 shows as 75%. The pinned row's null shows
        // blank.
        addColumnDef(new AgGridEnterpriseColumnDef("intakePct", "% of Intake (session)")
                .setSortable(true)
                .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
                .setValueFormatter("p => { const v = p?.value; if (v === null || v === undefined || !isFinite(v)) return ''; return Number(v).toFixed(0) + '%'; }"))
        ;
        addColumnDef(new AgGridEnterpriseColumnDef("packedPct", "% of Packed (session)")
                .setSortable(true)
                .setCellDataType(AgGridEnterpriseColumnDef.CellDataType.NUMBER)
                .setValueFormatter("p => { const v = p?.value; if (v === null || v === undefined || !isFinite(v)) return ''; return Number(v).toFixed(0) + '%'; }"))
        ;
        getOptions().getDefaultColDef().setFlex(1);
        // The pinned packed-total row appears only through this handler. It uses whichever of
        // setPinnedBottomRowData or setGridOption the API offers. It shows 0.0 when the packed
        // total is missing, not finite or not positive.
        addAttribute("(gridReady)", "gridReady($event)");
    }

    // Returns null; the rows come from the client-side getter bound in the constructor.
    @Override
    public <T extends Collection<T> & IJsonRepresentation<T>> T fetchData() {
        return null;
    }

    // Must match the _rowId key that intakePackedRows writes into each row.
    @Override
    public String getRowIdFieldName() {
        return "_rowId";
    }
}
