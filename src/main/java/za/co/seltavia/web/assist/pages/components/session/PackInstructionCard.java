/*
 * Renders one pack instruction as a clickable card showing up to three image avatars and the
 * instruction name. Clicking it runs selectInstruction, which relies on state set earlier by
 * another component: app.selectedInstructionIndex picks the slot and app.lineSelected is the line
 * being edited. The chosen instruction is written into that line's packInstructionGroupDTO. The
 * updated line is then sent to the server through the event bus, and the instruction picker dialog
 * is closed.
 */
package za.co.seltavia.web.assist.pages.components.session;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.components.NgInput;
import com.jwebmp.core.base.angular.client.annotations.components.NgOutput;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.services.EventBusService;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.angular.components.NgElse;
import com.jwebmp.core.base.angular.components.NgIf;
import com.jwebmp.core.base.html.Image;
import com.jwebmp.core.base.html.Strong;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.WaFlank;
import com.jwebmp.webawesome.components.avatar.WaAvatar;
import com.jwebmp.webawesome.components.avatar.WaAvatarGroup;
import com.jwebmp.webawesome.components.card.WaCard;

import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.dto.PackInstructionDTO;

/**
 * The instruction input is mandatory because every binding below reads instruction().
 * selectInstruction maps the index to a slot; for example, index 3 sets instruction4. An index
 * outside 0 to 4 changes nothing, but the line is still sent. The ! operators are TypeScript
 * assertions only, so lineSelected and its packInstructionGroupDTO must already exist before a
 * card is clicked. The spread sends a shallow copy of the line, so nested objects such as the
 * group are shared with the original. Closing targets the first element with id
 * selectInstructionDialog.
 */
@NgComponent("pack-instruction-card")
@NgInput(value = "instruction", type = PackInstructionDTO.class, mandatory = true)
@NgOutput(value = "selected", parentMethodName = "onSelectedInstruction($event)", type = PackInstructionDTO.class)
@NgComponentReferences({@NgComponentReference(AppProvider.class),@NgComponentReference(EventBusService.class)})
@NgMethod("selectInstruction()\n" +
        "     {\n" +
        "        switch (this.app.selectedInstructionIndex)\n" +
        "         {\n" +
        "             case 0: this.app.lineSelected!.packInstructionGroupDTO!.instruction1 = this.instruction() ;break;\n" +
        "             case 1: this.app.lineSelected!.packInstructionGroupDTO!.instruction2 = this.instruction() ;break;\n" +
        "             case 2: this.app.lineSelected!.packInstructionGroupDTO!.instruction3 = this.instruction() ;break;\n" +
        "             case 3: this.app.lineSelected!.packInstructionGroupDTO!.instruction4 = this.instruction() ;break;\n" +
        "             case 4: this.app.lineSelected!.packInstructionGroupDTO!.instruction5 = this.instruction() ;break;\n" +
        "         }\n\n" +
        "         this.eventBusService.send('ajax', {eventClass: 'za.co.seltavia.web.assist.events.sessions.SetLineAndSendPackingGroupEvent'," +
        "\n         line: {...this.app.lineSelected}}, 'onClick', event,undefined);\n\n     " +
        "     const dialog: any = document.querySelector('#selectInstructionDialog');\n" +
        "            dialog.open = false\n\n     " +
        "    //this.selected.emit(this.instruction());\n" +
        "     }")
public class PackInstructionCard
        extends WaCard<PackInstructionCard>
        implements INgComponent<PackInstructionCard>
{
    /**
     * Constructs the pack instruction card.
     */
    public PackInstructionCard()
    {
         super();
        addStyle("cursor", "pointer");
        // The whole card is the click target, which is also why the pointer cursor is set.
        addAttribute("(click)","selectInstruction()");
        // Mirrors the currently selected line as JSON in a line attribute, re-evaluated through
        // the json pipe on each change detection.
        addAttribute("[attr.line]","app.lineSelected | json");
        // Equal min and max widths pin every card at 345px, so cards line up regardless of name
        // length.
        addStyle("min-width", "345px");
        addStyle("max-width", "345px");

        var flank = new WaFlank();
        // Avatars render only when an instruction is present. For each of image1 to image3, the
        // URL is built from the root path, imageId and extension, with the extension defaulting to
        // jpg: imageId 42 with no extension gives /42.jpg. Each avatar also carries a
        // /no-image.png image in its icon slot, and each NgElse supplies a /no-image.png avatar as
        // the alternative branch.
        var avatarGroup = new WaAvatarGroup()
                .add(
                        new NgIf("instruction()")
                                .add(new NgIf("instruction().image1 != null")
                                        .add(new WaAvatar()
                                                        .add(new Image("/no-image.png")
                                                                .addAttribute("slot", "icon"))
                                                        .setImage("/{{instruction().image1?.imageId}}.{{instruction().image1?.extension ? instruction().image1?.extension : 'jpg'}}")
                                        )
                                ) .add( new NgElse().add(new WaAvatar().setImage("/no-image.png")))
                                .add(new NgIf("instruction().image2 != null")
                                        .add(new WaAvatar()
                                                        .add(new Image("/no-image.png")
                                                                .addAttribute("slot", "icon"))
                                                        .setImage("/{{instruction().image2?.imageId}}.{{instruction().image2?.extension ? instruction().image2?.extension : 'jpg'}}")
                                        )
                                ).add( new NgElse().add(new WaAvatar().setImage("/no-image.png")))
                                .add(new NgIf("instruction().image3 != null")
                                        .add(new WaAvatar()
                                                        .add(new Image("/no-image.png")
                                                                .addAttribute("slot", "icon"))
                                               .setImage("/{{instruction().image3?.imageId}}.{{instruction().image3?.extension ? instruction().image3?.extension : 'jpg'}}")
                                        )
                                ).add(new NgElse().add(new WaAvatar().setImage("/no-image.png")))
                );
        flank.add(avatarGroup);
        // The name sits beside the avatar group in the flank layout, with Angular interpolation
        // filling it from the input.
        flank.add(new WaCluster().add(new Strong("{{instruction().name}}")));

        add(flank);
    }

}
