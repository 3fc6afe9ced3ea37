/*
 * Abstract base for full-viewport dashboard pages. It joins three WebSocket groups on
 * construction. It copies every non-null packing session and farm emitted by the providers onto
 * the shared `app` object. Subclasses add their content to `getMain()`.
 */
package za.co.seltavia.web.assist.pages;

import com.jwebmp.core.base.angular.client.annotations.constructors.NgConstructorBody;
import com.jwebmp.core.base.angular.client.annotations.constructors.NgConstructorBodys;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.angular.modules.services.angular.WebSocketGroupsDirective;
import com.jwebmp.webawesomepro.components.page.WaPage;
import com.jwebmp.webawesomepro.components.page.WaPageContentsMain;

import za.co.seltavia.web.assist.providers.FarmDTOProvider;
import za.co.seltavia.web.assist.providers.PackingSessionDTOProvider;
import za.co.seltavia.web.assist.providers.app.AppProvider;

/**
 * Both subscriptions skip falsy emissions, so a null update leaves the previous
 * `app.packingSession` or `app.farm` in place.
 */
@NgComponentReferences({@NgComponentReference(FarmDTOProvider.class),
@NgComponentReference(PackingSessionDTOProvider.class),
@NgComponentReference(AppProvider.class)})
@NgConstructorBodys({@NgConstructorBody("this.sessionProvider.onUpdate.subscribe(session => {\n          \t\t            if(session)\n          \t\t                this.app.packingSession = this.sessionProvider.packingSession;\n          \t\t        })"),
		@NgConstructorBody("this.farmProvider.onUpdate.subscribe(farm => {\n                      if(farm)\n                          this.app.farm = this.farmProvider.farm;\n                  })")})
public abstract class DashboardPage<J extends DashboardPage<J>> extends WaPage<J>
		implements INgComponent<J>
{

	public DashboardPage()
	{
		// The groups are joined in the constructor, so every subclass instance joins them before
		// adding its own content.
		WebSocketGroupsDirective.addGroup(this, "FarmDataFetch");
		WebSocketGroupsDirective.addGroup(this, "PackingSessionDataFetch");
		WebSocketGroupsDirective.addGroup(this, "session-drillable-results");
	
		// Zero padding and margin at 100vw by 100vh let the main area fill the screen exactly.
		getMain().addStyle("width", "100vw")
		         .addStyle("height", "100vh")
		         .addStyle("padding", "0")
		         .addStyle("margin", "0");
	}
}
