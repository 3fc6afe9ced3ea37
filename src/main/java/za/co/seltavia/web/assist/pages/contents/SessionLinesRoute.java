/*
 * Angular route component for the lines child path under SessionPage. On construction it marks the
 * lines tab as selected in the shared app state, then renders the lines page.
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

@NgComponent(value  = "uwe-assist-session-lines")
@NgRoutable(path = "lines", parent = SessionPage.class)
@NgComponentReference(AppProvider.class)
@NgConstructorBody(value = {
		"this.app.selectedSessionTab = 'lines';"
})
public class SessionLinesRoute
		extends DivSimple<SessionLinesRoute>
		implements INgComponent<SessionLinesRoute>
{

	/**
	 * Instantiates a new Div
	 */
	public SessionLinesRoute()
	{
		// Every button, dialog and row comes from SessionLinesContent; this route itself adds only
		// the tab selection.
		add(new SessionLinesContent());
	}
}
