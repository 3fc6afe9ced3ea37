/*
 * Renders a staff cell as an outlined badge reading "staff / entries", coloured 'danger' when
 * unallocated values exist and 'neutral' otherwise. Three TypeScript helpers declared on the
 * component feed the template. Each first returns the group node's aggregated field when it is
 * set, and otherwise scans the node's children (allLeafChildren, then childrenAfterGroup, then an
 * empty list). Staff are counted as distinct non-blank staff numbers, plus one if a row with the
 * UNALLOCATED_ID staff number has unallocatedHasValues. Entries are distinct non-blank timesheet
 * ids, skipping unallocated rows. An exception inside a helper returns 0, or false for the flag.
 */
package za.co.seltavia.web.assist.pages.tables.stations.renderers;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportModule;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.plugins.aggrid.cellrenderers.DefaultCellRenderer;
import com.jwebmp.webawesome.components.badge.WaBadge;
import com.jwebmp.webawesome.components.button.Appearance;

/**
 * Cell renderer for Staff count (x/y format) with badge styling.
 * Left value shows staff count at station; right shows entries count at station.
 */
@NgComponent("stations-staff-count-cell-renderer")
@NgImportReference(value = "DecimalPipe", reference = "@angular/common")
@NgImportModule("DecimalPipe")
@NgField("  calcGroupStaffCount = (params: any) => {\n" +
        "    try {\n" +
        "      const UNALLOCATED_ID = -10111;\n" +
        "      const n = params?.node;\n" +
        "      const ad = n?.aggData;\n" +
        "      if (ad && ad.staffCountAtStation != null) { return ad.staffCountAtStation; }\n" +
        "      const kids: any[] = (n?.allLeafChildren || n?.childrenAfterGroup || []);\n" +
        "      const staffSet = new Set<string>();\n" +
        "      let hasUnalloc = false;\n" +
        "      for (const k of kids) {\n" +
        "        const d = k?.data;\n" +
        "        if (!d) continue;\n" +
        "        const sn = d.staffNumber;\n" +
        "        const hasVal = !!d.unallocatedHasValues;\n" +
        "        if (sn != null && !Number.isNaN(+sn) && +sn === UNALLOCATED_ID) {\n" +
        "          if (hasVal) { hasUnalloc = true; }\n" +
        "        } else if (sn != null && String(sn).trim().length) {\n" +
        "          staffSet.add(String(sn));\n" +
        "        }\n" +
        "      }\n" +
        "      return staffSet.size + (hasUnalloc ? 1 : 0);\n" +
        "    } catch { return 0; }\n" +
        "  };\n" +
        "  calcGroupEntriesCount = (params: any) => {\n" +
        "    try {\n" +
        "      const UNALLOCATED_ID = -10111;\n" +
        "      const n = params?.node;\n" +
        "      const ad = n?.aggData;\n" +
        "      if (ad && ad.entriesCountAtStation != null) { return ad.entriesCountAtStation; }\n" +
        "      const kids: any[] = (n?.allLeafChildren || n?.childrenAfterGroup || []);\n" +
        "      if (!kids.length) { return null; }\n" +
        "      const tsSet = new Set<string>();\n" +
        "      for (const k of kids) {\n" +
        "        const d = k?.data;\n" +
        "        if (!d) continue;\n" +
        "        const sn = d.staffNumber;\n" +
        "        const tsId = d.timesheetId;\n" +
        "        if (!tsId || String(tsId).trim().length === 0) continue; // ignore synthetic rows\n" +
        "        if (sn != null && !Number.isNaN(+sn) && +sn === UNALLOCATED_ID) continue; // exclude unallocated\n" +
        "        tsSet.add(String(tsId));\n" +
        "      }\n" +
        "      return tsSet.size;\n" +
        "    } catch { return 0; }\n" +
        "  };\n" +
        "  calcGroupHasUnalloc = (params: any) => {\n" +
        "    try {\n" +
        "      const n = params?.node;\n" +
        "      const ad = n?.aggData;\n" +
        "      if (ad && ad.unallocatedHasValues != null) { return !!ad.unallocatedHasValues; }\n" +
        "      const kids: any[] = (n?.allLeafChildren || n?.childrenAfterGroup || []);\n" +
        "      return kids?.some(k => !!k?.data?.unallocatedHasValues) || false;\n" +
        "    } catch { return false; }\n" +
        "  };\n" +
        "")
public class StaffCountCellRenderer extends DefaultCellRenderer<StaffCountCellRenderer>
{
    public StaffCountCellRenderer()
    {
        // Each side falls back in order until a non-null value appears, then "|| 0" turns a
        // missing result into 0 before '1.0-0' formats a whole number with en-US comma grouping.
        // The left side tries the cell value, then the aggregated staff count, the computed count
        // and the row's own field. The right side starts at the aggregate, and an empty child list
        // makes its helper return null, so the row's entriesCountAtStation is used. Example:
        // children with staff numbers 12, 12 and 7, timesheet ids a, b and b, plus an unallocated
        // row with values, show "3 / 2" in a danger badge.
        add(new WaBadge()
                .setAppearance(Appearance.Outlined)
                .addAttribute("[variant]", "(calcGroupHasUnalloc(params) || params?.data?.unallocatedHasValues) ? 'danger' : 'neutral'")
                .setText(
                        "{{ ((params?.value != null ? params?.value : (params?.node?.aggData?.staffCountAtStation != null ? params?.node?.aggData?.staffCountAtStation : (calcGroupStaffCount(params) != null ? calcGroupStaffCount(params) : params?.data?.staffCountAtStation))) || 0) | number: '1.0-0' : 'en-US' }} / " +
                                "{{ (((params?.node?.aggData?.entriesCountAtStation != null ? params?.node?.aggData?.entriesCountAtStation : (calcGroupEntriesCount(params) != null ? calcGroupEntriesCount(params) : params?.data?.entriesCountAtStation)) || 0) | number: '1.0-0' : 'en-US') }}"
                )
        );
    }
}
