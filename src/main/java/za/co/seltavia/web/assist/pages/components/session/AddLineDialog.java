/*
 * Dialog for creating a line in a session. Three inputs are bound to the Angular fields lineName,
 * fromStation and toStation. The Create Line button passes those values on as attributes and fires
 * AddSessionLineEvent. Both footer buttons carry data-dialog close, so clicking either one closes
 * the dialog, but only Create Line raises the event.
 */
package za.co.seltavia.web.assist.pages.components.session;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.WaStack;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;
import com.jwebmp.webawesome.components.dialog.WaDialog;
import com.jwebmp.webawesome.components.input.WaInput;

import za.co.seltavia.web.assist.events.sessions.AddSessionLineEvent;
import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.theme.Icon;

/**
 * Defaults for the bound fields: an empty name, and both station numbers set to 1.
 */
@NgComponent("uwe-add-line-dialog")
@NgField("""
        public lineName : string = '';
        public fromStation : number = 1;
        public toStation : number = 1;""")
@NgComponentReference(AppProvider.class)
public class AddLineDialog extends WaDialog<AddLineDialog> implements INgComponent<AddLineDialog> {

    public AddLineDialog() {
        super("addLineDialog");
        setLabel("Create Line");
        // Passed as an Angular property binding, so the dialog also closes on a click outside it.
        addAttribute("[lightDismiss]", "true");
        setWidth("700px");

        // Body (The form)
        DivSimple<?> body = (DivSimple) new WaStack()
                .add(new WaInput("Line Name", "text").bind("lineName")
                        .setPlaceholder("e.g. Line 1"))
                .add((new WaCluster().setSplit())
                        .add(new WaInput("Stations From", "number").bind("fromStation"))
                        .add(new WaInput("Stations To", "number").bind("toStation")));
        // The name input sits on top, and the two station inputs sit side by side below it in a
        // split cluster. The stack is cast to DivSimple before it is added.
        add(body);

        // Footer with buttons
        DivSimple<?> footer = (DivSimple) new DivSimple()
                .addAttribute("slot", "footer")
                .add(new WaButton("Cancel")
                        .setAppearance(Appearance.Outlined)
                        .setVariant(Variant.Neutral)
                        .addAttribute("data-dialog", "close"))
                .add(new WaButton("Create Line")
                        .setAppearance(Appearance.Outlined)
                        .setVariant(Variant.Brand)
                        .setPrefix(new Icon("plus"))
                        .addAttribute("[attr.lineName]", "lineName")
                        .addAttribute("[attr.fromStation]", "fromStation")
                        .addAttribute("[attr.toStation]", "toStation")
                        .addAttribute("data-dialog", "close")
                        .addEvent(new AddSessionLineEvent()));
        // The footer div goes into the dialog's footer slot. The Create Line button binds
        // lineName, fromStation and toStation to attributes of the same names, so their current
        // values are on the button when the event fires.
        add(footer);
    }
}
