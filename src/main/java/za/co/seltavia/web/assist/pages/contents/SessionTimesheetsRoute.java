/*
 * Angular route component for the "timesheets" child path under the session page, wrapping
 * SessionTimesheetsContent. Its constructor script sets app.selectedSessionTab to 'timesheets' on
 * the client, so the shared app state records this tab whenever the route's component is built.
 */
package za.co.seltavia.web.assist.pages.contents;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.constructors.NgConstructorBody;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.routing.NgRoutable;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.html.DivSimple;

import za.co.seltavia.web.assist.pages.SessionPage;
import za.co.seltavia.web.assist.providers.app.AppProvider;

@NgComponent("uwe-assist-session-timesheets")
@NgRoutable(path = "timesheets", parent = SessionPage.class)
@NgConstructorBody({"this.app.selectedSessionTab = 'timesheets';"})
@NgComponentReference(AppProvider.class)
public class SessionTimesheetsRoute
		extends DivSimple<SessionTimesheetsRoute>
		implements INgComponent<SessionTimesheetsRoute>
{

	// Builds only the server-side content tree; the tab selection happens in the client
	// constructor declared above.
	public SessionTimesheetsRoute()
	{
		add(new SessionTimesheetsContent());
	}

}
