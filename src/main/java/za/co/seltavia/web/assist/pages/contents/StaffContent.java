/*
 * Container whose only child is the staff table, with AppProvider referenced by the generated
 * component.
 */
package za.co.seltavia.web.assist.pages.contents;

import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.html.DivSimple;

import za.co.seltavia.web.assist.pages.tables.staff.StaffTable;
import za.co.seltavia.web.assist.providers.app.AppProvider;

@NgComponentReference(AppProvider.class)
public class StaffContent extends DivSimple<StaffContent>
{
    public StaffContent()
    {
        add(new StaffTable());
    }
}
