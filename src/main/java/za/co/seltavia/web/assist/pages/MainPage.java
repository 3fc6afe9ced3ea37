/*
 * Application shell. It builds a header, a menu bar above the main area, and a router outlet where
 * the routed pages render. It also adds a side panel shown only while `app.asideVisible` is
 * truthy. It joins six WebSocket groups at construction, so their data flows no matter which child
 * route is active.
 */
package za.co.seltavia.web.assist.pages;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportModule;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.angular.modules.services.angular.WebSocketGroupsDirective;
import com.jwebmp.core.base.angular.services.RouterOutlet;
import com.jwebmp.webawesome.components.PageSize;
import com.jwebmp.webawesomepro.components.page.WaPage;
import com.jwebmp.webawesomepro.components.page.WaPageContentsAside;
import com.jwebmp.webawesomepro.components.page.WaPageContentsMainHeader;

import java.util.ArrayList;
import java.util.List;

import za.co.seltavia.web.assist.anavigation.UweAside;
import za.co.seltavia.web.assist.anavigation.UweHeader;
import za.co.seltavia.web.assist.anavigation.UweMenu;
import za.co.seltavia.web.assist.providers.app.AppProvider;

@NgComponent("uwe-main-page")
@NgComponentReference(AppProvider.class)
@NgImportReference(value = "DatePipe",reference ="@angular/common")
@NgImportModule("DatePipe")
public class MainPage extends WaPage<MainPage> implements INgComponent<MainPage>
{
	public MainPage()
	{
		// `FarmDataFetch` and `session-drillable-results` are also joined by `DashboardPage`, and
		// `LoadStaffToWeb` by `StaffPage`.
		WebSocketGroupsDirective.addGroup(this, "all-tasks");
		WebSocketGroupsDirective.addGroup(this, "FarmDataFetch");
		WebSocketGroupsDirective.addGroup(this, "sessionMetadataDataService");
		WebSocketGroupsDirective.addGroup(this, "session-drillable-results");
		WebSocketGroupsDirective.addGroup(this, "LoadStaffToWeb");
		WebSocketGroupsDirective.addGroup(this, "toasts-update");
		
		UweHeader uweHeader = new UweHeader();
		getHeader().add(uweHeader);
		// The bottom padding is removed so the menu bar sits directly under the header.
		getHeader().addStyle("padding-bottom:0px");
		
		getMainHeader().addClass("wa-body-s")
		               .add(new UweMenu());
		
		// The small page size applies only to the main area holding the outlet.
		getMain().setPageSize(PageSize.Small);
		getMain().add(new RouterOutlet());
		// `*ngIf` removes the aside from the DOM while `app.asideVisible` is falsy, rather than
		// hiding it.
		setAside(new WaPageContentsAside().addAttribute("*ngIf", "app.asideVisible")
		                                  .add(new UweAside()));
	}
	
	/**
	 * The `:host` rule makes the component element fill its parent, so the page layout can use the
	 * full height.
	 */
	@Override
	public List<String> styles()
	{
		List<String> out = new ArrayList<>();
		out.add(":host {height: 100%;width: 100%;}");
		return out;
	}
}
