/*
 * Maps the 'current' child path under SeasonPage to a component showing SeasonCurrentContent, and
 * on construction sets the app provider's selectedSeasonTab to 'current'.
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

/**
 * SeasonDefaultRoute sets the same tab value and renders the same content, so both paths show one
 * view.
 */
@NgComponent("uwe-assist-season-current")
@NgRoutable(path = "current", parent = SeasonPage.class)
@NgComponentReference(AppProvider.class)
@NgConstructorBody("this.app.selectedSeasonTab = 'current';")
public class SeasonCurrentRoute extends DivSimple<SeasonCurrentRoute> implements INgComponent<SeasonCurrentRoute>
{
	public SeasonCurrentRoute()
	{
		add(new SeasonCurrentContent());
	}
}
