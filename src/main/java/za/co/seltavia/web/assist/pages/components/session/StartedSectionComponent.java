/*
 * Angular component, tag uwe-session-started, that renders only the fixed text Started Section.
 */
package za.co.seltavia.web.assist.pages.components.session;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.html.DivSimple;

@NgComponent("uwe-session-started")
public class StartedSectionComponent extends DivSimple<StartedSectionComponent> {

    public StartedSectionComponent() {
        this.add("Started Section");
    }

}
