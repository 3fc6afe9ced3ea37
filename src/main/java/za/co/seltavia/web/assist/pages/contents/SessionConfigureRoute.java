/*
 * Angular route component for the configure child path under SessionPage. On construction it marks
 * the configure tab as selected in the shared app state, then renders the configuration form.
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

@NgComponent(value  = "uwe-assist-session-configure")
@NgRoutable(path = "configure", parent = SessionPage.class)
@NgConstructorBody(value = {
		"this.app.selectedSessionTab = 'configure';"
})
@NgComponentReference(AppProvider.class)
public class SessionConfigureRoute
		extends DivSimple<SessionConfigureRoute>
		implements INgComponent<SessionConfigureRoute>
{

	/**
	 * Instantiates a new Div
	 */
	public SessionConfigureRoute()
	{
		// Until app.packingSession is set this route shows nothing, because the form's own NgIf
		// guard hides everything inside it.
		add(new SessionConfigureContent());
	}
}
