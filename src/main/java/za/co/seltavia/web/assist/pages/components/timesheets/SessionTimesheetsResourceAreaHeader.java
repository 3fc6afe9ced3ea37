/*
 * Renders the calendar's resource-area header as a split cluster of two outlined icon buttons. The
 * brand-coloured business-time button carries a data-dialog attribute that opens
 * multiStaffClockInDialog. The danger-coloured sign-out button fires LogOutAllEvent when clicked.
 */
package za.co.seltavia.web.assist.pages.components.timesheets;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;
import com.jwebmp.webawesome.components.icon.WaIcon;

import za.co.seltavia.web.assist.events.LogOutAllEvent;

/**
 * Declared as its own Angular component, so SessionTimeSheets can pass an instance as the resource
 * area header content.
 */
@NgComponent("uwe-session-timesheets-resource-area-header")
public class SessionTimesheetsResourceAreaHeader
        extends DivSimple<SessionTimesheetsResourceAreaHeader>
        implements INgComponent<SessionTimesheetsResourceAreaHeader> {
    public SessionTimesheetsResourceAreaHeader() {
        add(
                new WaCluster()
                        .setSplit()
                        .add(new WaButton()
                                .setAppearance(Appearance.Outlined)
                                .setVariant(Variant.Brand)
                                .addAttribute("data-dialog","open multiStaffClockInDialog")
                                .add(new WaIcon("business-time"))
                        )
                        .add(new WaButton()
                                .setAppearance(Appearance.Outlined)
                                .setVariant(Variant.Danger)
                                .add(new WaIcon("sign-out"))
                                .addEvent(new LogOutAllEvent())
                        )
        );
    }
}
