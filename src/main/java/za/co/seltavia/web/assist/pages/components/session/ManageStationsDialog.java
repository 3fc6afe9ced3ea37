/*
 * Builds a Web Awesome dialog that lists every station of the line held in the shared app
 * provider, letting the user toggle each station's status and pick up to five pack instructions
 * per station. Each station row writes directly onto the station objects inside app.lineSelected,
 * so edits are visible wherever that line is bound. An instruction button first records the slot
 * index and the station on the app provider, then opens the nested instruction picker.
 * onSelectedInstructionChosen later reads those two values to decide where the chosen instruction
 * goes, then closes the picker.
 */
package za.co.seltavia.web.assist.pages.components.session;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethods;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.core.base.html.Span;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.WaGrid;
import com.jwebmp.webawesome.components.WaStack;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;
import com.jwebmp.webawesome.components.checkbox.WaCheckbox;
import com.jwebmp.webawesome.components.dialog.WaDialog;

import za.co.seltavia.web.assist.providers.app.AppProvider;

/**
 * The app provider reference is what makes this.app available both to the template bindings and to
 * the three injected TypeScript methods.
 */
@NgComponent("uwe-manage-stations-dialog")
@NgComponentReference(AppProvider.class)
@NgMethods({
    // Stores the slot index (0 to 4) and the station on the shared app provider rather than on
    // this component, so whichever handler receives the choice can find the target.
    // onSelectedInstruction swallows any error thrown by onSelectedInstructionChosen. That method
    // returns early when no station is selected, creates an empty packInstructionGroup if one is
    // missing, and maps the index to a field; for example, index 2 stores into instruction3. An
    // index outside 0 to 4 stores nothing, yet the picker is still closed. The close is skipped
    // only when no element with id selectInstructionDialog exists.
    @NgMethod("  clickStationInstruction(index:number, st:any) {\n" +
            "    this.app.selectedInstructionIndex = index;\n" +
            "    this.app.selectedStation = st;\n" +
            "  }\n"),
    @NgMethod("  onSelectedInstruction($event: any) {\n" +
            "    try { this.onSelectedInstructionChosen($event); } catch { /* noop */ }\n" +
            "  }\n"),
    @NgMethod("  onSelectedInstructionChosen(instruction: any) {\n" +
            "    const st: any = this.app.selectedStation;\n" +
            "    if (!st) { return; }\n" +
            "    if (!st.packInstructionGroup) { st.packInstructionGroup = {}; }\n" +
            "    const idx = this.app.selectedInstructionIndex;\n" +
            "    switch(idx) {\n" +
            "      case 0: st.packInstructionGroup.instruction1 = instruction; break;\n" +
            "      case 1: st.packInstructionGroup.instruction2 = instruction; break;\n" +
            "      case 2: st.packInstructionGroup.instruction3 = instruction; break;\n" +
            "      case 3: st.packInstructionGroup.instruction4 = instruction; break;\n" +
            "      case 4: st.packInstructionGroup.instruction5 = instruction; break;\n" +
            "    }\n" +
            "    const dialog: any = document.querySelector('#selectInstructionDialog');\n" +
            "    if (dialog) { dialog.open = false; }\n" +
            "  }\n")
})
public class ManageStationsDialog
        extends WaDialog<ManageStationsDialog>
        implements INgComponent<ManageStationsDialog>
{
    /**
     * Constructs the dialog.
     */
    public ManageStationsDialog()
    {
        super("manageStationsDialog");
        addAttribute("label", "Manage Stations");
        // Bound as an Angular property, so the dialog receives boolean true and, through Web
        // Awesome's lightDismiss, closes when the backdrop is clicked.
        addAttribute("[lightDismiss]", "true");
        setWidth("960px");

         var body = new WaStack();
        // One grid cell per station; the || [] fallback makes the loop render nothing, instead of
        // failing, when no line is selected or it has no stations. The name falls back from full
        // name to short name to a number label, so a station with only stationNumber 3 shows
        // 'Station 3'. The checkbox shows checked for any status other than the exact string
        // 'Disabled', including a missing one. A change overwrites status with 'Enabled' or
        // 'Disabled'. Each instruction button passes its zero-based slot to
        // clickStationInstruction while data-dialog opens the picker, and its label falls back to
        // 'Not Set'.
        body.add(new WaGrid()
                .add(new DivSimple()
                        .addAttribute("*ngFor", "let st of app.lineSelected?.stations || []")
                        .add(new WaCluster().addClass("wa-split")
                                .add(new WaCluster()
                                        .add(new Span().add("{{ st.stationFullName || st.stationShortName || ('Station ' + st.stationNumber) }}"))
                                        .add(new WaCheckbox("Enabled")
                                                .addAttribute("[checked]", "(st.status||'') !== 'Disabled'")
                                                .addAttribute("(change)", "st.status = $any($event.target).checked ? 'Enabled' : 'Disabled'")
                                        )
                                )
                                .add(new WaCluster().addClass("wa-split")
                                        .add(new WaButton("Instr 1")
                                                .setAppearance(Appearance.Outlined)
                                                .addAttribute("(click)", "clickStationInstruction(0, st)")
                                                .addAttribute("data-dialog", "open selectInstructionDialog")
                                                .add(new Span().add("{{ st?.packInstructionGroup?.instruction1?.name || 'Not Set' }}")))
                                        .add(new WaButton("Instr 2")
                                                .setAppearance(Appearance.Outlined)
                                                .addAttribute("(click)", "clickStationInstruction(1, st)")
                                                .addAttribute("data-dialog", "open selectInstructionDialog")
                                                .add(new Span().add("{{ st?.packInstructionGroup?.instruction2?.name || 'Not Set' }}")))
                                        .add(new WaButton("Instr 3")
                                                .setAppearance(Appearance.Outlined)
                                                .addAttribute("(click)", "clickStationInstruction(2, st)")
                                                .addAttribute("data-dialog", "open selectInstructionDialog")
                                                .add(new Span().add("{{ st?.packInstructionGroup?.instruction3?.name || 'Not Set' }}")))
                                        .add(new WaButton("Instr 4")
                                                .setAppearance(Appearance.Outlined)
                                                .addAttribute("(click)", "clickStationInstruction(3, st)")
                                                .addAttribute("data-dialog", "open selectInstructionDialog")
                                                .add(new Span().add("{{ st?.packInstructionGroup?.instruction4?.name || 'Not Set' }}")))
                                        .add(new WaButton("Instr 5")
                                                .setAppearance(Appearance.Outlined)
                                                .addAttribute("(click)", "clickStationInstruction(4, st)")
                                                .addAttribute("data-dialog", "open selectInstructionDialog")
                                                .add(new Span().add("{{ st?.packInstructionGroup?.instruction5?.name || 'Not Set' }}")))
                                )
                        )
                ));

        // The station grid sits in the dialog body, ahead of the footer buttons and the embedded
        // picker.
        add(body);

        // Both footer buttons carry only data-dialog close, so each just closes this dialog; the
        // station edits already live on the shared line objects.
        add(new WaCluster().setSplit()
                .add(new WaButton("Close")
                        .setAppearance(Appearance.Outlined)
                        .addAttribute("data-dialog", "close"))
                .add(new WaButton("Save")
                        .setAppearance(Appearance.Outlined)
                        .addAttribute("data-dialog", "close"))
        );

        // Embed the SelectInstructionDialog so the buttons can open it
        add(new SelectInstructionDialog());
    }
}
