/*
 * Declares the Angular route graders as component uwe-assist-graders, whose generated constructor
 * sets the app's selectedScreenTab to graders. AppProvider is referenced so that this.app exists
 * for that constructor code.
 */
package za.co.seltavia.web.assist.pages;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.constructors.NgConstructorBody;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.routing.NgRoutable;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;

import za.co.seltavia.web.assist.pages.contents.GradersContent;
import za.co.seltavia.web.assist.providers.app.AppProvider;

/**
 * Page hosting the Graders content
 */
@NgRoutable(path = "graders")
@NgConstructorBody("this.app.selectedScreenTab = 'graders';")
@NgComponent("uwe-assist-graders")
@NgComponentReference(AppProvider.class)
public class GradersPage extends DefaultPage<GradersPage> implements INgComponent<GradersPage> {

    /**
     * Builds the page body by adding a new GradersContent each time a page is constructed.
     */
    public GradersPage() {
        add(new GradersContent());
    }
}
