/*
 * Routes the scorecards child path of SeasonPage to a component. On creation the component marks
 * the scorecards tab as selected on the app provider, then hosts the season overview content.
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
 * The constructor body is run when the routed component is created, setting app.selectedSeasonTab
 * through the AppProvider reference.
 */
@NgComponent("uwe-assist-season-scorecards")
@NgRoutable(path = "scorecards", parent = SeasonPage.class)
@NgComponentReference(AppProvider.class)
@NgConstructorBody("this.app.selectedSeasonTab = 'scorecards';")
public class SeasonScorecardsRoute
		extends DivSimple<SeasonScorecardsRoute>
		implements INgComponent<SeasonScorecardsRoute>
{
	public SeasonScorecardsRoute()
	{
		add(new SeasonOverviewContent());
	}
}
