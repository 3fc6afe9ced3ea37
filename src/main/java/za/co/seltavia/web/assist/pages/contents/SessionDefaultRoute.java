/*
 * Default child route of SessionPage, matched by the empty path. It only marks the session tab as
 * selected in the shared app state and adds no content of its own.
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

/**
 * The empty path makes this the route used when nothing follows the session page's own path.
 */
@NgComponent(value  = "uwe-assist-session-default")
@NgRoutable(path = "", parent = SessionPage.class)
@NgComponentReference(AppProvider.class)
@NgConstructorBody(value = {
		"this.app.selectedSessionTab = 'session';"
})
public class SessionDefaultRoute
		extends DivSimple<SessionDefaultRoute>
		implements INgComponent<SessionDefaultRoute>
{

}
