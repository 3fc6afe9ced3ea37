/*
 * Shows a palette-icon button that opens a light-dismiss dialog with three selects for the Web
 * Awesome theme, palette and brand. Each select reads its current value and option list from the
 * app provider. It reports every input or change back through app.onWebAwesomeSelection, with the
 * kind of setting as the first argument. Option text comes from app.formatWaLabel, while option
 * values stay the raw names.
 */
package za.co.seltavia.web.assist.components;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.WaStack;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;
import com.jwebmp.webawesome.components.dialog.WaDialog;
import com.jwebmp.webawesome.components.select.WaSelect;
import com.jwebmp.webawesome.components.select.WaSelectOption;
import com.jwebmp.webawesome.components.tooltip.WaTooltip;

import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.theme.Icon;

@NgComponent("uwe-theme-dropdown")
@NgComponentReference(AppProvider.class)
public class UweThemeDropDown extends DivSimple<UweThemeDropDown> implements INgComponent<UweThemeDropDown>
{

    public UweThemeDropDown()
    {
        setName("theme-dropdown");

        // Button opens a dialog with selects for theme, palette, and brand;
        // the selects show human-readable names, but bind to the theme values.
        var button = new WaButton<>("")
                .setAppearance(Appearance.Outlined)
                .setCaret(true)
                .add(new Icon("palette")
                        .addAttribute("*ngIf", "app.themeMode !== 'dark'"));
        // The two palette icons are switched by app.themeMode and exactly one renders. The second
        // renders for 'dark', and the first for any other value, including an unset mode.
        button.add(new Icon("palette")
                .addAttribute("*ngIf", "app.themeMode === 'dark'")
        );

        // This id is the target of the tooltip's for attribute below, so the two must change
        // together.
        button.setID("themeDropdownButton");
        add(button);

        add(new WaTooltip().addAttribute("for", "themeDropdownButton")
                           .add("Select theme, palette, and brand"));

        // The dialog id must match the 'open themeSettingsDialog' command set on the button
        // through data-dialog; otherwise the button opens nothing.
        var dialog = new WaDialog("themeSettingsDialog");
        dialog.setWidth("420px");
        // Light dismiss lets a click outside the dialog close it.
        dialog.setLightDismiss(true);

        // Content in the label slot replaces a plain-text dialog title with an icon and text
        // aligned in a cluster.
        dialog.add(new DivSimple<>().addAttribute("slot", "label")
                                  .add(new WaCluster().addClass("wa-align-items-center wa-gap-xs")
                                                      .add(new Icon("palette"))
                                                      .add("Theme settings")));

        // Make the button open the dialog using Web Awesome's data-dialog attribute.
        button.addAttribute("data-dialog", "open themeSettingsDialog");

        var content = new WaStack().addClass("wa-gap-sm");

        // Both (input) and (change) call the same handler with the event, so one pick can reach it
        // twice. Clearing is disabled so the select cannot be emptied.
        var themeSelect = new WaSelect<>()
                .setLabel("Theme")
                .setClearable(false)
                .addAttribute("[value]", "app.waThemeName")
                .addAttribute("(input)", "app.onWebAwesomeSelection('theme', $event)")
                .addAttribute("(change)", "app.onWebAwesomeSelection('theme', $event)");
        // Each option's value is the raw theme name, which is what [value] on the select is
        // matched against. The '|| []' fallback renders no options while the list is undefined.
        themeSelect.add(new WaSelectOption()
                                .addAttribute("*ngFor", "let t of app.waThemeNames || []")
                                .addAttribute("[value]", "t")
                                .add("{{app.formatWaLabel(t)}}"));
        content.add(themeSelect);

        // Follows the theme select's pattern, with 'palette' as the setting kind.
        var paletteSelect = new WaSelect<>()
                .setLabel("Palette")
                .setClearable(false)
                .addAttribute("[value]", "app.waPaletteName")
                .addAttribute("(input)", "app.onWebAwesomeSelection('palette', $event)")
                .addAttribute("(change)", "app.onWebAwesomeSelection('palette', $event)");
        paletteSelect.add(new WaSelectOption()
                                  .addAttribute("*ngFor", "let p of app.waPaletteNames || []")
                                  .addAttribute("[value]", "p")
                                  .add("{{app.formatWaLabel(p)}}"));
        content.add(paletteSelect);

        // Follows the theme select's pattern, with 'brand' as the setting kind.
        var brandSelect = new WaSelect<>()
                .setLabel("Brand")
                .setClearable(false)
                .addAttribute("[value]", "app.waBrandName")
                .addAttribute("(input)", "app.onWebAwesomeSelection('brand', $event)")
                .addAttribute("(change)", "app.onWebAwesomeSelection('brand', $event)");
        brandSelect.add(new WaSelectOption()
                                .addAttribute("*ngFor", "let b of app.waBrandNames || []")
                                .addAttribute("[value]", "b")
                                .add("{{app.formatWaLabel(b)}}"));
        content.add(brandSelect);

        dialog.add(content);

        // The dialog sits beside the button rather than inside it, so clicks within the dialog do
        // not reach the button.
        add(dialog);
    }
}
