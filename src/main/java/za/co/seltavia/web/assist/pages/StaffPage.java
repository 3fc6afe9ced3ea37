/*
 * Routes `staff` to a page showing the staff content. The page also joins the `LoadStaffToWeb`
 * WebSocket group.
 */
package za.co.seltavia.web.assist.pages;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.routing.NgRoutable;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.angular.modules.services.angular.WebSocketGroupsDirective;

import za.co.seltavia.web.assist.pages.contents.StaffContent;

@NgRoutable(path = "staff")
@NgComponent("uwe-assist-staff")
public class StaffPage extends DefaultPage<StaffPage> implements INgComponent<StaffPage>
{
	public StaffPage()
	{
		// The group is joined before the content is added. `MainPage` joins the same group too.
		WebSocketGroupsDirective.addGroup(this, "LoadStaffToWeb");
		add(new StaffContent());
	}
	
}
