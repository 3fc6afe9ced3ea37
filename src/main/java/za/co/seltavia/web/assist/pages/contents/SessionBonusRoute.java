/*
 * Angular route component for the bonus child path under SessionPage. On construction it marks the
 * bonus tab as selected in the shared app state, then renders the bonus content.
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

@NgComponent(value  = "uwe-assist-session-bonus")
@NgRoutable(path = "bonus", parent = SessionPage.class)
@NgComponentReference(AppProvider.class)
@NgConstructorBody(value = {
		"this.app.selectedSessionTab = 'bonus';"
})
public class SessionBonusRoute
		extends DivSimple<SessionBonusRoute>
		implements INgComponent<SessionBonusRoute>
{

	/**
	 * Instantiates a new Div
	 */
	public SessionBonusRoute()
	{
		// Angular's ng-container adds no element of its own, so the bonus content sits straight
		// inside whatever hosts this route.
		setTag("ng-container");
		add(new SessionBonusContent());
	}
}
