/*
 * Routes `session` to a router outlet, mirroring `SeasonPage` but with the tab value 'session'.
 * The element tag is changed to `ng-container`.
 */
package za.co.seltavia.web.assist.pages;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.constructors.NgConstructorBody;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.client.annotations.routing.NgRoutable;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.angular.services.RouterOutlet;

import za.co.seltavia.web.assist.providers.SessionReportDTOProvider;
import za.co.seltavia.web.assist.providers.app.AppProvider;

@NgRoutable(path = "session")
@NgComponent("uwe-assist-session")
@NgComponentReferences({@NgComponentReference(AppProvider.class),
		@NgComponentReference(SessionReportDTOProvider.class)})
@NgConstructorBody("this.app.selectedScreenTab = 'session';")
public class SessionPage extends DefaultPage<SessionPage> implements INgComponent<SessionPage>
{
	public SessionPage()
	{
		// `DefaultPage`'s constructor has already run and added height and width styles by this
		// point. The tag swap happens afterwards, and the two styles are then added again.
		setTag("ng-container");
		addStyle("height:100%");
		addStyle("width:100%");
		// Nested session routes render through this outlet, which is the only child.
		add(new RouterOutlet());
	}
}
