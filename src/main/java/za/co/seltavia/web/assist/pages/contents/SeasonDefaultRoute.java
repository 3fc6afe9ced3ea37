/*
 * Maps the empty child path under SeasonPage to SeasonCurrentContent and marks 'current' as the
 * selected season tab, so opening the season page without a sub-path shows the current view with
 * its tab selected.
 */
package za.co.seltavia.web.assist.pages.contents;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.constructors.NgConstructorBody;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.routing.NgRoutable;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.html.DivSimple;

import za.co.seltavia.web.assist.pages.SeasonPage;
import za.co.seltavia.web.assist.providers.app.AppProvider;

@NgComponent("uwe-assist-season-default")
@NgRoutable(path = "", parent = SeasonPage.class)
@NgComponentReference(AppProvider.class)
@NgConstructorBody("this.app.selectedSeasonTab = 'current';")
public class SeasonDefaultRoute extends DivSimple<SeasonDefaultRoute> implements INgComponent<SeasonDefaultRoute>
{
	public SeasonDefaultRoute()
	{
		add(new SeasonCurrentContent());
	}
}
