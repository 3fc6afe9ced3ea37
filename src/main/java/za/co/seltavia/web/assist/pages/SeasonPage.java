/*
 * Routes `season` to a page whose only child is a router outlet, so nested season content renders
 * through it. On construction it sets `app.selectedScreenTab` to 'season'. Other code can read
 * that field to know which tab is active.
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

/**
 * The tab is set in the constructor, so it updates each time Angular creates this component.
 * Navigating between child routes does not reset it. `SessionReportDTOProvider` is referenced
 * here, and its instance is available to the page's constructor code.
 */
@NgRoutable(path = "season")
@NgComponent("uwe-assist-season")
@NgComponentReferences({@NgComponentReference(AppProvider.class),
		@NgComponentReference(SessionReportDTOProvider.class)})
@NgConstructorBody("this.app.selectedScreenTab = 'season';")
public class SeasonPage extends DefaultPage<SeasonPage> implements INgComponent<SeasonPage>
{
	public SeasonPage()
	{
		add(new RouterOutlet());
	}
}
