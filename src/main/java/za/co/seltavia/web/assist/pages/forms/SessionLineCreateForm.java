/*
 * Builds an Angular component with one required name input for a new session line and a Save
 * button. The line input comes from newSessionLine on the host. Save passes that same object to
 * data.sendData once its name is non-empty.
 */
package za.co.seltavia.web.assist.pages.forms;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.components.NgInput;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.WaStack;
import com.jwebmp.webawesome.components.button.WaButton;
import com.jwebmp.webawesome.components.input.WaInput;

import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.seltavia.web.assist.providers.lines.SessionLineCreateProvider;

@NgComponent("session-line-create-form")
@NgComponentReferences(
        {
                @NgComponentReference(SessionLineCreateProvider.class),
                @NgComponentReference(AppProvider.class)
        })
@NgInput(value = "line", attributeReference = "newSessionLine")
public class SessionLineCreateForm extends DivSimple<SessionLineCreateForm>
        implements INgComponent<SessionLineCreateForm>
{

    public SessionLineCreateForm()
    {
        setID("sessionLineCreateForm");
        // Fixes the form's width at 520px rather than letting it follow its container.
        addStyle("width", "520px");

        var root = new WaStack();
        {
            var nameRow = new WaCluster();
            {
                // Binds line.name on the input object directly, not through a signal call, so
                // typing changes the object passed in. The name is required and limited to 1 to 50
                // characters.
                var name = new WaInput()
                        .setLabel("Line Name")
                        .setPlaceholder("Session Line Name")
                        .setRequired(true)
                        .bind("line.name");
                name.addAttribute("minlength", "1");
                name.addAttribute("maxlength", "50");
                name.setHint("1-50 characters");
                nameRow.add(name);
            }
            root.add(nameRow);

            var actions = new WaCluster();
            {
                // [disabled] tests line?.name, so a null line disables the button instead of
                // throwing. A name of '' keeps Save disabled and 'A' enables it. The
                // selectedGraders attribute renders app.selectedGraders as JSON and is refreshed
                // on change detection.
                var save = new WaButton()
                        .setText("Save")
                        .addAttribute("[attr.selectedGraders]", "app.selectedGraders | json")
                        .addAttribute("[disabled]", "!(line?.name && line.name.length > 0)")
                        .addAttribute("(click)", "data.sendData(line)");
                actions.add(save);
            }
            root.add(actions);
        }
        add(root);
    }
}
