/*
 * Abstract base for the routed content pages. It is a div that fills its container. Its three
 * subscriptions copy farm, staff and packing session updates onto the shared `app` object,
 * skipping null emissions.
 */
package za.co.seltavia.web.assist.pages;

import com.jwebmp.core.base.angular.client.annotations.constructors.NgConstructorBody;
import com.jwebmp.core.base.angular.client.annotations.constructors.NgConstructorBodys;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.html.DivSimple;

import za.co.seltavia.web.assist.providers.FarmDTOProvider;
import za.co.seltavia.web.assist.providers.PackingSessionDTOProvider;
import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.seltavia.web.assist.providers.staff.StaffListProvider;

/**
 * Each subscription assigns only when the emitted value is truthy, so a null emission never clears
 * the stored value. Staff is read from `staffList.staff`, not from the emitted value.
 */
@NgComponentReferences({@NgComponentReference(FarmDTOProvider.class),
@NgComponentReference(StaffListProvider.class),
		@NgComponentReference(PackingSessionDTOProvider.class),
		@NgComponentReference(AppProvider.class)})
@NgConstructorBodys({@NgConstructorBody("this.farmProvider.onUpdate.subscribe(farm => {\n                      if(farm)\n                          this.app.farm = this.farmProvider.farm;\n                  })"),
		@NgConstructorBody("this.staffList.onUpdate.subscribe(staff => {\n            if(staff)\n                this.app.staffs = this.staffList.staff;\n        })"),
		@NgConstructorBody("this.sessionProvider.onUpdate.subscribe(session => {\n          \t\t            if(session)\n          \t\t                this.app.packingSession = this.sessionProvider.packingSession;\n          \t\t        })")})
public abstract class DefaultPage<J extends DefaultPage<J>> extends DivSimple<J>
{
	public DefaultPage()
	{
		// The constructor runs before any subclass constructor adds children or overrides the
		// styles.
		addStyle("height:100%");
		addStyle("width:100%");
	}
}
