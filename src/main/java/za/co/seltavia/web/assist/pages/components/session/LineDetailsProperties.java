/*
 * Builds an Angular component from annotations and a chain of JWebMP and Web Awesome elements, for
 * editing one packing session line bound from app.lineSelected. The template shows a header, a
 * warning callout, five instruction slot buttons with image avatars, a station grid, and Save and
 * Delete buttons. Each slot button stores its index in both clickedIndex and
 * app.selectedInstructionIndex before it opens selectInstructionDialog. onSelectedInstruction
 * later reads that index to decide which of instruction1 to instruction5 gets the chosen
 * instruction. All display state is worked out in the template from line(), so the Java
 * constructor only builds the structure once.
 */
package za.co.seltavia.web.assist.pages.components.session;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.components.NgInput;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.angular.components.NgElse;
import com.jwebmp.core.base.angular.components.NgIf;
import com.jwebmp.core.base.angular.components.NgIfElse;
import com.jwebmp.core.base.angular.components.NgLet;
import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.core.base.html.Image;
import com.jwebmp.core.base.html.Span;
import com.jwebmp.core.base.html.interfaces.GlobalChildren;
import com.jwebmp.webawesome.components.Size;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.WaStack;
import com.jwebmp.webawesome.components.avatar.WaAvatar;
import com.jwebmp.webawesome.components.avatar.WaAvatarGroup;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;
import com.jwebmp.webawesome.components.callout.WaCallout;

import za.co.seltavia.web.assist.events.sessions.DeleteSessionLineEvent;
import za.co.seltavia.web.assist.events.sessions.SetLineAndSendPackingGroupEvent;
import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.dto.session.PackingSessionLineDTO;

/**
 * The input binds line to app.lineSelected, and the TypeScript method writes into that same
 * object, so its edits go directly onto the selected line. onSelectedInstruction first creates an
 * empty packInstructionGroupDTO if there is none. It then takes app.selectedInstructionIndex and
 * falls back to clickedIndex only when the app value is null or undefined, because ?? keeps a
 * stored 0. Indices 0 to 4 map to instruction1 to instruction5, and any other value assigns
 * nothing. For example, after a click on the third button idx is 2 and instruction3 is set. The
 * dialog is then closed by setting open to false whatever the index was.
 */
@NgComponent(value = "uwe-line-details-properties")
@NgInput(value = "line", attributeReference = "app.lineSelected", type = PackingSessionLineDTO.class)
@NgField(value = "clickedIndex : number = 0;")
@NgMethod(value = """
    onSelectedInstruction(instruction : any)
    	{
    	   if(!this.line()!.packInstructionGroupDTO)
                    {
                        this.line()!.packInstructionGroupDTO = {}
                    }

            const idx = this.app?.selectedInstructionIndex ?? this.clickedIndex;
            if (this.line()) {
                switch(idx)
                {
                    case 0:{
                        this.line()!.packInstructionGroupDTO!.instruction1 = instruction;
                        break;
                    }
                    case 1:{
                        this.line()!.packInstructionGroupDTO!.instruction2 = instruction;
                        break;
                    }
                    case 2:{
                        this.line()!.packInstructionGroupDTO!.instruction3 = instruction;
                        break;
                    }
                    case 3:{
                        this.line()!.packInstructionGroupDTO!.instruction4 = instruction;
                        break;
                    }
                    case 4:{
                        this.line()!.packInstructionGroupDTO!.instruction5 = instruction;
                        break;
                    }
                }
            }
               //alert('set instruction ' + instruction.name + ' to index ' + this.clickedIndex);
                const dialog: any = document.querySelector('#selectInstructionDialog');
                dialog.open = false

    	}""")
@NgComponentReferences({ @NgComponentReference(AppProvider.class), @NgComponentReference(PackingSessionLineDTO.class) })
public class LineDetailsProperties extends DivSimple<LineDetailsProperties> implements INgComponent<LineDetailsProperties> {
    // Builds the template tree in display order. Everything added here becomes static markup, and
    // its bindings are evaluated in the browser against line() and app.
    public LineDetailsProperties() {

        // Guards the whole component: with no selected line nothing inside renders, including the
        // station loop and its line()! assertions.
        addAttribute("*ngIf", "line()");
        // Header banner whose variant is bound to what app.getLineHeaderVariant returns for the
        // current line, so its styling follows the line instead of being fixed here.
        add(new WaCallout<>()
                .setAppearance(Appearance.Outlined)
                .addStyle("width", "100%")
                .addAttribute("[variant]", "app.getLineHeaderVariant(line())")
                .setText("Line Setup"));

        // Each of these template variables is true when its instruction slot is null, undefined or
        // otherwise falsy. The danger check and the slot buttons below reuse them instead of
        // repeating the path.
        add(new NgLet("index1notSet", "!(line()?.packInstructionGroupDTO?.instruction1)"));
        add(new NgLet("index2notSet", "!(line()?.packInstructionGroupDTO?.instruction2)"));
        add(new NgLet("index3notSet", "!(line()?.packInstructionGroupDTO?.instruction3)"));
        add(new NgLet("index4notSet", "!(line()?.packInstructionGroupDTO?.instruction4)"));
        add(new NgLet("index5notSet", "!(line()?.packInstructionGroupDTO?.instruction5)"));

        // True when the packing group has no name, and also when packInstructionGroupDTO itself is
        // missing.
        add(new NgLet("missingGroup", "!(line()?.packInstructionGroupDTO?.name)"));
        // True only when all five slots are empty; a single filled slot makes it false.
        add(new NgLet("allMissingInstr", "(index1notSet && index2notSet && index3notSet && index4notSet && index5notSet)"));
        // The danger callout needs both conditions. Example: a group with no name but instruction2
        // set gives missingGroup true and allMissingInstr false, so showDanger is false and the
        // callout stays hidden. A fresh line with no group data at all shows it.
        add(new NgLet("showDanger", "(missingGroup && allMissingInstr)"));
        add(new WaCallout<>()
                .setVariant(Variant.Danger)
                .setAppearance(Appearance.Filled_Outlined)
                .addStyle("width", "100%")
                .addAttribute("*ngIf", "showDanger")
                .setText("Packing group not assigned or instructions incomplete. Please assign a packing group and ensure all instructions are set."));


        // Holds the five slot buttons; the wa-gap-2xs class sets the small spacing between them.
        WaStack<?> avatarsStack = new WaStack<>().addClass("wa-gap-2xs");

        // Renders slot 1's avatars only when instruction1 exists, and otherwise the empty
        // DivSimple else block. For each of image1 to image3 an avatar URL is built from imageId
        // and extension, using jpg when extension is falsy; for example, imageId 42 with no
        // extension gives /42.jpg. That avatar also holds a /no-image.png Image in its icon slot,
        // and the following NgElse adds a placeholder avatar when that image is absent. Groups 2
        // to 5 repeat this with only the instruction number changed, so any structural change must
        // be made in all five.
        NgIfElse group1 = new NgIfElse<>("line()?.packInstructionGroupDTO?.instruction1", new DivSimple<>())
                .add(new WaAvatarGroup<>()


                        .add(new NgIf("line()?.packInstructionGroupDTO?.instruction1?.image1").add(new WaAvatar<>()
                                .add(new Image("/no-image.png")
                                        .addAttribute("slot", "icon")
                                )
                                .setImage("/{{line()?.packInstructionGroupDTO?.instruction1?.image1?.imageId}}.{{ (line()?.packInstructionGroupDTO?.instruction1?.image1?.extension) || 'jpg' }}")))

                        .add(new NgElse().add(new WaAvatar<>().setImage("/no-image.png")))

                        .add(new NgIf("line()?.packInstructionGroupDTO?.instruction1?.image2").add(new WaAvatar<>()
                                .add(new Image("/no-image.png")
                                        .addAttribute("slot", "icon")
                                )
                                .setImage("/{{line()?.packInstructionGroupDTO?.instruction1?.image2?.imageId}}.{{ (line()?.packInstructionGroupDTO?.instruction1?.image2?.extension) || 'jpg' }}")))

                        .add(new NgElse().add(new WaAvatar<>().setImage("/no-image.png")))
                        .add(new NgIf("line()?.packInstructionGroupDTO?.instruction1?.image3").add(new WaAvatar<>()
                                .add(new Image("/no-image.png")
                                        .addAttribute("slot", "icon")
                                )
                                .setImage("/{{line()?.packInstructionGroupDTO?.instruction1?.image3?.imageId}}.{{ (line()?.packInstructionGroupDTO?.instruction1?.image3?.extension) || 'jpg' }}")))
                        .add(new NgElse().add(new WaAvatar<>().setImage("/no-image.png")))

                );
        // Group 2
        NgIfElse group2 = new NgIfElse<>("line()?.packInstructionGroupDTO?.instruction2", new DivSimple<>())
                .add(new WaAvatarGroup<>()


                        .add(new NgIf("line()?.packInstructionGroupDTO?.instruction2?.image1").add(new WaAvatar<>()
                                .add(new Image("/no-image.png")
                                        .addAttribute("slot", "icon")
                                )
                                .setImage("/{{line()?.packInstructionGroupDTO?.instruction2?.image1?.imageId}}.{{ (line()?.packInstructionGroupDTO?.instruction2?.image1?.extension) || 'jpg' }}")))

                        .add(new NgElse().add(new WaAvatar<>().setImage("/no-image.png")))

                        .add(new NgIf("line()?.packInstructionGroupDTO?.instruction2?.image2").add(new WaAvatar<>()
                                .add(new Image("/no-image.png")
                                        .addAttribute("slot", "icon")
                                )
                                .setImage("/{{line()?.packInstructionGroupDTO?.instruction2?.image2?.imageId}}.{{ (line()?.packInstructionGroupDTO?.instruction2?.image2?.extension) || 'jpg' }}")))

                        .add(new NgElse().add(new WaAvatar<>().setImage("/no-image.png")))
                        .add(new NgIf("line()?.packInstructionGroupDTO?.instruction2?.image3").add(new WaAvatar<>()
                                .add(new Image("/no-image.png")
                                        .addAttribute("slot", "icon")
                                )
                                .setImage("/{{line()?.packInstructionGroupDTO?.instruction2?.image3?.imageId}}.{{ (line()?.packInstructionGroupDTO?.instruction2?.image3?.extension) || 'jpg' }}")))
                        .add(new NgElse().add(new WaAvatar<>().setImage("/no-image.png")))

                );
        // Group 3
        NgIfElse group3 = new NgIfElse<>("line()?.packInstructionGroupDTO?.instruction3", new DivSimple<>())
                .add(new WaAvatarGroup<>()


                        .add(new NgIf("line()?.packInstructionGroupDTO?.instruction3?.image1").add(new WaAvatar<>()
                                .add(new Image("/no-image.png")
                                        .addAttribute("slot", "icon")
                                )
                                .setImage("/{{line()?.packInstructionGroupDTO?.instruction3?.image1?.imageId}}.{{ (line()?.packInstructionGroupDTO?.instruction3?.image1?.extension) || 'jpg' }}")))

                        .add(new NgElse().add(new WaAvatar<>().setImage("/no-image.png")))

                        .add(new NgIf("line()?.packInstructionGroupDTO?.instruction3?.image2").add(new WaAvatar<>()
                                .add(new Image("/no-image.png")
                                        .addAttribute("slot", "icon")
                                )
                                .setImage("/{{line()?.packInstructionGroupDTO?.instruction3?.image2?.imageId}}.{{ (line()?.packInstructionGroupDTO?.instruction3?.image2?.extension) || 'jpg' }}")))

                        .add(new NgElse().add(new WaAvatar<>().setImage("/no-image.png")))
                        .add(new NgIf("line()?.packInstructionGroupDTO?.instruction3?.image3").add(new WaAvatar<>()
                                .add(new Image("/no-image.png")
                                        .addAttribute("slot", "icon")
                                )
                                .setImage("/{{line()?.packInstructionGroupDTO?.instruction3?.image3?.imageId}}.{{ (line()?.packInstructionGroupDTO?.instruction3?.image3?.extension) || 'jpg' }}")))
                        .add(new NgElse().add(new WaAvatar<>().setImage("/no-image.png")))

                );
        // Group 4
        NgIfElse group4 = new NgIfElse<>("line()?.packInstructionGroupDTO?.instruction4", new DivSimple<>())
                .add(new WaAvatarGroup<>()


                        .add(new NgIf("line()?.packInstructionGroupDTO?.instruction4?.image1").add(new WaAvatar<>()
                                .add(new Image("/no-image.png")
                                        .addAttribute("slot", "icon")
                                )
                                .setImage("/{{line()?.packInstructionGroupDTO?.instruction4?.image1?.imageId}}.{{ (line()?.packInstructionGroupDTO?.instruction4?.image1?.extension) || 'jpg' }}")))

                        .add(new NgElse().add(new WaAvatar<>().setImage("/no-image.png")))

                        .add(new NgIf("line()?.packInstructionGroupDTO?.instruction4?.image2").add(new WaAvatar<>()
                                .add(new Image("/no-image.png")
                                        .addAttribute("slot", "icon")
                                )
                                .setImage("/{{line()?.packInstructionGroupDTO?.instruction4?.image2?.imageId}}.{{ (line()?.packInstructionGroupDTO?.instruction4?.image2?.extension) || 'jpg' }}")))

                        .add(new NgElse().add(new WaAvatar<>().setImage("/no-image.png")))
                        .add(new NgIf("line()?.packInstructionGroupDTO?.instruction4?.image3").add(new WaAvatar<>()
                                .add(new Image("/no-image.png")
                                        .addAttribute("slot", "icon")
                                )
                                .setImage("/{{line()?.packInstructionGroupDTO?.instruction4?.image3?.imageId}}.{{ (line()?.packInstructionGroupDTO?.instruction4?.image3?.extension) || 'jpg' }}")))
                        .add(new NgElse().add(new WaAvatar<>().setImage("/no-image.png")))

                );
        // Group 5
        NgIfElse group5 = new NgIfElse<>("line()?.packInstructionGroupDTO?.instruction5", new DivSimple<>())
                .add(new WaAvatarGroup<>()


                        .add(new NgIf("line()?.packInstructionGroupDTO?.instruction5?.image1").add(new WaAvatar<>()
                                .add(new Image("/no-image.png")
                                        .addAttribute("slot", "icon")
                                )
                                .setImage("/{{line()?.packInstructionGroupDTO?.instruction5?.image1?.imageId}}.{{ (line()?.packInstructionGroupDTO?.instruction5?.image1?.extension) || 'jpg' }}")))

                        .add(new NgElse().add(new WaAvatar<>().setImage("/no-image.png")))

                        .add(new NgIf("line()?.packInstructionGroupDTO?.instruction5?.image2").add(new WaAvatar<>()
                                .add(new Image("/no-image.png")
                                        .addAttribute("slot", "icon")
                                )
                                .setImage("/{{line()?.packInstructionGroupDTO?.instruction5?.image2?.imageId}}.{{ (line()?.packInstructionGroupDTO?.instruction5?.image2?.extension) || 'jpg' }}")))

                        .add(new NgElse().add(new WaAvatar<>().setImage("/no-image.png")))
                        .add(new NgIf("line()?.packInstructionGroupDTO?.instruction5?.image3").add(new WaAvatar<>()
                                .add(new Image("/no-image.png")
                                        .addAttribute("slot", "icon")
                                )
                                .setImage("/{{line()?.packInstructionGroupDTO?.instruction5?.image3?.imageId}}.{{ (line()?.packInstructionGroupDTO?.instruction5?.image3?.extension) || 'jpg' }}")))
                        .add(new NgElse().add(new WaAvatar<>().setImage("/no-image.png")))

                );


        // Slot 1 is the only button set to Large. Its click writes index 0 to both clickedIndex
        // and app.selectedInstructionIndex before data-dialog opens selectInstructionDialog, which
        // tells onSelectedInstruction which slot to fill. The two values must stay in step because
        // that method prefers the app value. While index1notSet is true the button is warning with
        // filled outlined; once set it becomes success with plain outlined. The label falls back
        // to Not Set.
        WaButton<?> slot1Button =
                new WaButton<>("")
                        .setSize(Size.Large)
                        .addAttribute("[variant]", "index1notSet ? 'warning' : 'success'")
                        .addAttribute("[appearance]", "index1notSet ? 'filled outlined' : 'plain outlined'")
                        .addAttribute("(click)", "clickedIndex = 0; app.selectedInstructionIndex = 0;")
                        .addAttribute("data-dialog", "open selectInstructionDialog")
                        .add(group1)
                        .add(new Span<>()
                                .addStyle("margin-left", "0.5rem")
                                .setText("{{ line()?.packInstructionGroupDTO?.instruction1?.name || 'Not Set' }}"));





        // Button 2 - Click sets clickedIndex to 1 and opens dialog
        WaButton<?> slot2Button =
                new WaButton<>("")
                        .addAttribute("[variant]", "index2notSet ? 'warning' : 'success'")
                        .addAttribute("[appearance]", "index2notSet ? 'filled outlined' : 'plain outlined'")
                        .addAttribute("(click)", "clickedIndex = 1; app.selectedInstructionIndex = 1;")
                        .addAttribute("data-dialog", "open selectInstructionDialog")
                        .add(group2)
                        .add(new Span<>()
                                .addStyle("margin-left", "0.5rem")
                                .setText("{{ line()?.packInstructionGroupDTO?.instruction2?.name || 'Not Set' }}"));

        // Button 3 - Click sets clickedIndex to 2 and opens dialog
        WaButton<?> slot3Button =
                new WaButton<>("")
                        .addAttribute("[variant]", "index3notSet ? 'warning' : 'success'")
                        .addAttribute("[appearance]", "index3notSet ? 'filled outlined' : 'plain outlined'")
                        .addAttribute("(click)", "clickedIndex = 2; app.selectedInstructionIndex = 2;")
                        .addAttribute("data-dialog", "open selectInstructionDialog")
                        .add(group3)
                        .add(new Span<>()
                                .addStyle("margin-left", "0.5rem")
                                .setText("{{ line()?.packInstructionGroupDTO?.instruction3?.name || 'Not Set' }}"));

        // Button 4 - Click sets clickedIndex to 3 and opens dialog
        WaButton<?> slot4Button =
                new WaButton<>("")
                        .addAttribute("[variant]", "index4notSet ? 'warning' : 'success'")
                        .addAttribute("[appearance]", "index4notSet ? 'filled outlined' : 'plain outlined'")
                        .addAttribute("(click)", "clickedIndex = 3; app.selectedInstructionIndex = 3;")
                        .addAttribute("data-dialog", "open selectInstructionDialog")
                        .add(group4)
                        .add(new Span<>()
                                .addStyle("margin-left", "0.5rem")
                                .setText("{{ line()?.packInstructionGroupDTO?.instruction4?.name || 'Not Set' }}"));

        // Button 5 - Click sets clickedIndex to 4 and opens dialog
        WaButton<?> slot5Button =
                new WaButton<>("")
                        .addAttribute("[variant]", "index5notSet ? 'warning' : 'success'")
                        .addAttribute("[appearance]", "index5notSet ? 'filled outlined' : 'plain outlined'")
                        .addAttribute("(click)", "clickedIndex = 4; app.selectedInstructionIndex = 4;")
                        .addAttribute("data-dialog", "open selectInstructionDialog")
                        .add(group5)
                        .add(new Span<>()
                                .addStyle("margin-left", "0.5rem")
                                .setText("{{ line()?.packInstructionGroupDTO?.instruction5?.name || 'Not Set' }}"));





        // The buttons are added in slot order, so their on-screen order matches click indices 0 to
        // 4 and instruction1 to instruction5.
        avatarsStack.add(slot1Button);
        avatarsStack.add(slot2Button);
        avatarsStack.add(slot3Button);
        avatarsStack.add(slot4Button);
        avatarsStack.add(slot5Button);
        add(avatarsStack);


        // The station grid renders only when stations has a nonzero length; an empty, null or
        // undefined list hides it. auto-fill with minmax(120px, 1fr) fits as many columns of at
        // least 120px as the width allows, for example about three in a 400px area.
        DivSimple<?> stationsGrid = new DivSimple<>()
                .addStyle("margin-top", "1rem")
                .addStyle("display", "grid")
                .addStyle("gap", "var(--size-2)")
                .addStyle("grid-template-columns", "repeat(auto-fill, minmax(120px, 1fr))")
                .addStyle("flex", "1")
                .addAttribute("*ngIf", "line()?.stations?.length");

        // Repeats one span per station, each holding a StationsBadge. The ! assertions only quiet
        // type checks; the ngIf guards above make sure a line and a non-empty station list exist
        // whenever this renders.
        Span<GlobalChildren, ?, ?> sp = new Span().addStyle("margin-top", "3em").addAttribute("*ngFor", "let station of line()!.stations!");
        sp.add(new StationsBadge());
        stationsGrid.add(sp);
        add(stationsGrid);


        // Action row: Save Line is wired to SetLineAndSendPackingGroupEvent and Delete Line to
        // DeleteSessionLineEvent, and the wa-split container spreads the two buttons apart.
        add(new DivSimple<>()
                .addStyle("margin-top", "1rem")
                .add(new WaStack<>()
                        .add(


                                new DivSimple<>()
                                        .addClass("wa-split")
                                        .add(new WaButton<>("Save Line")
                                                .setVariant(Variant.Success)
                                                .setAppearance(Appearance.Outlined)
                                                .addEvent(new SetLineAndSendPackingGroupEvent())
                                        )


                                        .add(new WaButton<>("Delete Line")
                                                .setVariant(Variant.Danger)
                                                .setAppearance(Appearance.Outlined)
                                                .addEvent(new DeleteSessionLineEvent())
                                        )
                        )
                ));
    }
}
