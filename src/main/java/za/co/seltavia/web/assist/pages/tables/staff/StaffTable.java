/*
 * Builds an Angular ag-Grid component that lists staff records from a mandatory staff array input,
 * with checkbox multi-row selection and pagination. The constructor sets the grid options and the
 * seven columns, and two of those columns draw their header and cells with custom renderers. The
 * selection handler copies the selected rows into shared app state, which leaves one staff member,
 * a list of several, or nothing.
 */
package za.co.seltavia.web.assist.pages.tables.staff;

import com.guicedee.services.jsonrepresentation.IJsonRepresentation;
import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.components.NgInput;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.plugins.aggrid.options.AgGridColumnDef;
import com.jwebmp.plugins.aggrid.options.RowSelectionOptions;
import com.jwebmp.plugins.aggrid.options.enums.RowSelectionMode;
import com.jwebmp.plugins.aggridenterprise.options.AgGridEnterpriseOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import za.co.seltavia.web.assist.pages.tables.DefaultTable;
import za.co.seltavia.web.assist.pages.tables.instructions.InstructionGradersHeaderRenderer;
import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.dto.StaffDTO;

/**
 * The staff input must be given, holds an array of StaffDTO, and is bound to staffList.staff.
 */
@NgComponent("uwe-staff-table")
@NgInput(
        value = "staff",
        attributeReference = "staffList.staff",
        type = StaffDTO.class,
        array = true,
        mandatory = true
)
@NgComponentReferences({
        @NgComponentReference(StaffDTO.class),
        @NgComponentReference(AppProvider.class),
        @NgComponentReference(value = StaffHeaderActionsRenderer.class, referenceOnly = true),
        @NgComponentReference(value = StaffActionsCellRenderer.class, referenceOnly = true),
        @NgComponentReference(value = StaffGradersMissingRenderer.class, referenceOnly = true),
        @NgComponentReference(value = InstructionGradersHeaderRenderer.class, referenceOnly = true)
})
public class StaffTable
        extends DefaultTable<StaffTable> {
    // The row data falls back to an empty array when the staff input is undefined or null.
    public StaffTable() {
        // With domLayout autoHeight the grid grows to fit its rows instead of scrolling inside a
        // fixed height, so each page of 20 rows sets the table height unless the user picks
        // another size in the page size selector.
        setID("staffTable");
        addAttribute("domLayout", "autoHeight");

        ((AgGridEnterpriseOptions) ((AgGridEnterpriseOptions) ((AgGridEnterpriseOptions) ((AgGridEnterpriseOptions) ((AgGridEnterpriseOptions) getOptions()
                .setRowSelection(new RowSelectionOptions()
                        .setMode(RowSelectionMode.MULTIPLE)
                        .setCheckboxes(true)
                        .setEnableClickSelection("enableSelection")
                ))
                .setRowDataRaw("(this.staff() || [])"))
                .setPagination(true))
                .setPaginationPageSize(20))
                .setSuppressPaginationPanel(false))
                .setPaginationPageSizeSelector(true)
        ;

        // Columns are added in display order from left to right.
        List<AgGridColumnDef<?>> columns = new ArrayList<>();
        // Staff number is capped at 120 px and can be filtered, but it is not marked sortable.
        columns.add(new AgGridColumnDef("staffId", "Staff #")
                .setMaxWidth(120)
                .setFilter(true)
        );
        // Last and first name each get flex 2, so they split the free width equally between them.
        columns.add(new AgGridColumnDef("lastName", "Last")
                .setFlex(2)
                .setSortable(true)
                .setFilter(true)
        );
        columns.add(new AgGridColumnDef("firstName", "First Name")
                .setFlex(2)
                .setSortable(true)
                .setFilter(true)
        );

        columns.add(new AgGridColumnDef("startingStationNumber", "Station")
                .setSortable(true)
                .setFilter(true)
        );
        // RFID is shown only, with no sort or filter set.
        columns.add(new AgGridColumnDef("rfid", "RFID"));
        // The Missing column swaps both the default header and the default cell for custom
        // renderers, and it keeps at least 120 px.
        columns.add(new AgGridColumnDef("missingGraders", "Missing")
                .setMinWidth(120)
                .setSortable(true)
                .setFilter(true)
                .setHeaderComponent(new InstructionGradersHeaderRenderer())
                .setCellRenderer(new StaffGradersMissingRenderer())
        );

        // Pinned right with at least 350 px, so the actions stay in view when the other columns
        // scroll sideways.
        columns.add(new AgGridColumnDef(".", "Actions")
                .setPinned("right")
                .setMinWidth(350)
                .setHeaderComponent(new StaffHeaderActionsRenderer())
                .setCellRenderer(new StaffActionsCellRenderer())
        );
        // After the columns are set, animation frames are suppressed and row animation is turned
        // off.
        getOptions().setColumnDefs(columns);

        ((AgGridEnterpriseOptions) getOptions()
                .setSuppressAnimationFrame(true))
                .setAnimateRows(false)
        ;
    }

    public <T extends Collection<T> & IJsonRepresentation<T>> T fetchData() {
        return null;
    }

    // Names staffId as the row id field, the same field the selection handler checks for the
    // placeholder row.
    public String getRowIdFieldName() {
        return "staffId";
    }

    // Adds to the parent's selection lines. The placeholder row is cleared before getSelectedRows
    // runs, so it never reaches app state.
    @Override
    public List<String> onRowSelectJS() {
        var s = super.onRowSelectJS();
        // -10111 marks a placeholder row that must never stay selected
        s.add("$event.api.getSelectedNodes()?.forEach(n=>{ if(n?.data?.staffId === -10111){ n.setSelected(false); } });");
        s.add("const selected = $event.api.getSelectedRows();");
        s.add("this.app.selectedStaffs = selected; ");
        // For example, one selected row sets selectedStaff to that row, two rows leave
        // selectedStaffs with two entries and selectedStaff undefined, and no rows reset both.
        s.add("if (selected.length === 1) { this.app.selectedStaff = selected[0];}");
        s.add("else if (selected.length > 1) { this.app.selectedStaff = undefined; }");
        s.add("else { this.app.selectedStaff = undefined; this.app.selectedStaffs = []; }");
        return s;
    }


}
