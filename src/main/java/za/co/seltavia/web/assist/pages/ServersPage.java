/*
 * Declares the Angular route servers as component uwe-assist-servers, whose generated constructor
 * sets the app's selectedScreenTab to servers. AppProvider is referenced so that this.app exists
 * for that constructor code.
 */
package za.co.seltavia.web.assist.pages;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.constructors.NgConstructorBody;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.routing.NgRoutable;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;

import za.co.seltavia.web.assist.pages.contents.ServersContent;
import za.co.seltavia.web.assist.providers.app.AppProvider;

/**
 * Page hosting the Servers content
 */
@NgRoutable(path = "servers")
@NgConstructorBody("this.app.selectedScreenTab = 'servers';")
@NgComponent("uwe-assist-servers")
@NgComponentReference(AppProvider.class)
public class ServersPage extends DefaultPage<ServersPage> implements INgComponent<ServersPage> {

    /**
     * Builds the page body by adding a new ServersContent each time a page is constructed.
     */
    public ServersPage() {
        add(new ServersContent());
    }
}
