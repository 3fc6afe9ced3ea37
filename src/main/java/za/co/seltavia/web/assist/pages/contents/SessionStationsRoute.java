/*
 * Angular route component mounted at the "stations" child path under the session page, whose whole
 * body is a SessionsContent form. It references AppProvider, and the nested conditions read their
 * values from app; unlike the timesheets route it sets no selectedSessionTab when constructed.
 */
package za.co.seltavia.web.assist.pages.contents;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.routing.NgRoutable;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.html.DivSimple;

import za.co.seltavia.web.assist.pages.SessionPage;
import za.co.seltavia.web.assist.providers.app.AppProvider;

@NgComponent("uwe-assist-session-stations")
@NgRoutable(path = "stations", parent = SessionPage.class)
@NgComponentReference(AppProvider.class)
public class SessionStationsRoute
		extends DivSimple<SessionStationsRoute>
		implements INgComponent<SessionStationsRoute>
{

	public SessionStationsRoute()
	{
		add(new SessionsContent());
	}

}
