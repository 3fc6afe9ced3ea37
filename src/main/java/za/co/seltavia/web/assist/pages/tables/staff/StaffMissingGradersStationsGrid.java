/*
 * Defines an AG Grid Enterprise table for one staff member's station-level missing-grader entries,
 * shown inside StaffGradersMissingRenderer's dialog. Rows come from the details Angular input. The
 * constructor binds rowData to details() with an empty-array fallback, and NgInput declares
 * details as an array of StaffMissingGraderDetailsDTO whose default expression reads
 * params.data.missingGraderInformation. Five data columns sit beside a right-pinned actions column
 * drawn by StaffMissingGradersActionsCellRenderer, and getRowIdFieldName names stationNumber as
 * the row key field.
 */
package za.co.seltavia.web.assist.pages.tables.staff;

import com.guicedee.services.jsonrepresentation.IJsonRepresentation;
import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.components.NgInput;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportModule;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.plugins.aggrid.options.AgGridColumnDef;
import com.jwebmp.plugins.aggrid.options.RowSelectionOptions;
import com.jwebmp.plugins.aggrid.options.enums.RowSelectionMode;
import com.jwebmp.plugins.aggridenterprise.AgGridEnterprise;
import com.jwebmp.plugins.aggridenterprise.options.AgGridEnterpriseColumnDef;
import com.jwebmp.plugins.aggridenterprise.options.AgGridEnterpriseOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.dto.StaffMissingGraderDetailsDTO;

@NgComponent("uwe-staff-missing-graders-stations-grid")
@NgComponentReferences({
        @NgComponentReference(value = AppProvider.class),
        @NgComponentReference(value = StaffMissingGradersActionsCellRenderer.class, referenceOnly = true)
})
@NgImportModule("CommonModule")
@NgImportReference(value = "CommonModule", reference = "@angular/common")
@NgInput(value = "details", attributeReference = "params!.data!.missingGraderInformation || []",type = StaffMissingGraderDetailsDTO.class, array = true)
public class StaffMissingGradersStationsGrid extends AgGridEnterprise<StaffMissingGradersStationsGrid>
{
    public StaffMissingGradersStationsGrid()
    {
        setID("staffMissingGradersStationsGrid");
        // autoHeight lets the grid grow to fit its rows instead of scrolling inside a fixed
        // height, so it sizes itself within the dialog.
        addAttribute("domLayout", "autoHeight");
        addStyle("width","100%");

        AgGridEnterpriseOptions<?> opts = getOptions();
        opts.setSuppressAggFuncInHeader(true)
            .setSuppressDragLeaveHidesColumns(true)
            .setAnimateRows(false);
        // Multiple rows can be selected, either with checkboxes or by clicking a row.
        opts.setRowSelection(new RowSelectionOptions()
            .setMode(RowSelectionMode.MULTIPLE)
            .setCheckboxes(true)
            .setEnableClickSelection(true));
        // Every column defaults to flex 1. The note column's flex 2 gives it twice the line
        // column's share of the spare width, while the station and grader columns stop at 120px.
        opts.getDefaultColDef()
            .setFlex(1);
        // row data is bound to the details input
        opts.setRowDataRaw("(details() || [])");

        List<AgGridColumnDef<?>> cols = new ArrayList<>();
        cols.add(new AgGridEnterpriseColumnDef("stationNumber", "Station #").setSortable(true).setMaxWidth(120));
        cols.add(new AgGridEnterpriseColumnDef("lineName", "Line").setSortable(true).setFlex(1));
        cols.add(new AgGridEnterpriseColumnDef("graderNumber", "Grader #").setSortable(true).setMaxWidth(120));
        // Status uses the default flex 1 and stays sortable; the note column below is the only
        // data column that cannot be sorted.
        cols.add(new AgGridEnterpriseColumnDef("status", "Status").setSortable(true));
        cols.add(new AgGridEnterpriseColumnDef("note", "Note").setSortable(false).setFlex(2));

        // Actions for staff context
        var actionsCol = new AgGridEnterpriseColumnDef(".", "Actions")
                .setPinned("right")
                .setMaxWidth(220);
        // A new renderer instance is set as the cell renderer. Pinned right and capped at 220px,
        // the actions column stays visible when the other columns scroll.
        actionsCol.setCellRenderer(new StaffMissingGradersActionsCellRenderer());


        cols.add(actionsCol);

        // The five data columns come first and actions last, in the list order given to the grid
        // options.
        opts.setColumnDefs(cols);
    }

    public <T extends Collection<T> & IJsonRepresentation<T>> T fetchData()
    {
        return null;
    }

    public String getRowIdFieldName()
    {
        return "stationNumber";
    }

    @Override
    public AgGridEnterpriseOptions<?> getOptions()
    {
        return super.getOptions();
    }
}
