/*
 * Angular route component for the packout child path under SessionPage, rendering PackoutContent.
 */
package za.co.seltavia.web.assist.pages.contents;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.routing.NgRoutable;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.html.DivSimple;

import za.co.seltavia.web.assist.pages.SessionPage;
import za.co.seltavia.web.assist.providers.app.AppProvider;

/**
 * Unlike the other session routes here, it has no constructor body, so opening it leaves
 * app.selectedSessionTab unchanged.
 */
@NgComponent(value  = "uwe-assist-session-packout")
@NgRoutable(path = "packout", parent = SessionPage.class)
@NgComponentReference(AppProvider.class)
public class SessionPackoutRoute
		extends DivSimple<SessionPackoutRoute>
		implements INgComponent<SessionPackoutRoute>
{

	/**
	 * Instantiates a new Div
	 */
	public SessionPackoutRoute()
	{
		add(new PackoutContent());
	}
}
