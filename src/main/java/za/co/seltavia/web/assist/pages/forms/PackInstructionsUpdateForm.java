/*
 * Builds an Angular component, through annotations and a Java constructor, that edits the pack
 * instruction supplied from the app's selectedInstruction. The annotations add the TypeScript
 * members. save and cancel work around a JSON snapshot, ngOnInit and ngOnChanges take that
 * snapshot, and selectImageDialog opens an image picker for one of three slots. The constructor
 * builds the markup: a header with three image buttons, six grids of inputs bound to fields of
 * instruction(), and a Cancel/Save pair. Each input's name attribute becomes its control key in
 * the ngForm, and its min, max, step and length attributes are the per-field limits set in this
 * class.
 */
package za.co.seltavia.web.assist.pages.forms;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.components.NgInput;
import com.jwebmp.core.base.angular.client.annotations.functions.NgOnInit;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethods;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.angular.components.NgElse;
import com.jwebmp.core.base.angular.components.NgIf;
import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.core.base.html.Form;
import com.jwebmp.core.base.html.Image;
import com.jwebmp.webawesome.components.Size;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.WaStack;
import com.jwebmp.webawesome.components.avatar.WaAvatar;
import com.jwebmp.webawesome.components.avatar.WaAvatarGroup;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;
import com.jwebmp.webawesome.components.input.WaInput;

import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.seltavia.web.assist.providers.instructions.PackInstructionCreateProvider;
import za.co.uweassist.web.dto.MaterialDTO;
import za.co.uweassist.web.dto.PackInstructionDTO;
import za.co.uweassist.web.theme.Icon;

/**
 * Pack Instruction Update Form Component - allows user to update pack instructions
 */
@NgComponent("pack-instructions-update-form")
@NgComponentReferences(
        {
        // These references bring the two providers and the two DTO types into the generated
        // component. The method strings below use PackInstructionDTO as a type and read and write
        // fields on app.
        @NgComponentReference(PackInstructionCreateProvider.class),
        @NgComponentReference(PackInstructionDTO.class),
        @NgComponentReference(AppProvider.class),
        @NgComponentReference(MaterialDTO.class)
})
@NgImportReference(value = "model", reference = "@angular/core")
@NgInput(value = "instruction", attributeReference = "this.app.selectedInstruction", mandatory = true)
@NgMethods(
        value = {
                @NgMethod(
                        value = {
                                "__saved : boolean = false;\n" +
                                "save() {\n" +
                                "    this.__saved = true;\n" +
                                "    this.__originalInstruction = JSON.stringify(this.instruction());\n" +
                                "    this.packInstructions.sendData(this.instruction())\n" +
                                "}"
                        }),
                @NgMethod(
                        value = {
                                "protected selectImage($event: any) {\n" +
                                "\n" +
                                "}"
                        }),
                @NgMethod(
                        value = {
                                "protected cancel() {\n" +
                                "        // Restore the original instruction by mutating the same object reference\n" +
                                "        // so bindings and the input signal remain intact.\n" +
                                "        if (!this.__originalInstruction) {\n" +
                                "            return;\n" +
                                "        }\n" +
                                "        const original: PackInstructionDTO = JSON.parse(this.__originalInstruction);\n" +
                                "        const current = this.instruction();\n" +
                                "        if (!current) {\n" +
                                "            return;\n" +
                                "        }\n" +
                                "        // Remove existing keys to avoid stale properties\n" +
                                "        Object.keys(current).forEach(k => {\n" +
                                "            // @ts-ignore\n" +
                                "            delete (current as any)[k];\n" +
                                "        });\n" +
                                "        // Assign original values onto the same reference\n" +
                                "        Object.assign(current, original);\n" +
                                "        this.__saved = false;\n" +
                                "    }"
                        }),
                @NgMethod(
                        value = {
"protected selectImageDialog(instruction:PackInstructionDTO, index:number)\n" +
            "    {\n" +
                        "        const dialog = document.getElementById('selectMaterialImageDialog') as any;\n" +
                                "\t\t\t\t\t\t\t\tthis.app.selectedInstruction = instruction;\n" +
                                "\t\t\t\t\t\t\t\tthis.app.selectedInstructionImageIndex = index;\n" +
                                "\n" +
                                "\t\t\t\t\t\t\t\tsetTimeout(()=>{\n" +
                                "\t\t\t\t\t\t\t\t\t\t\tdialog.open = true;\n" +
                                "\t\t\t\t\t\t\t},150)\n" +
                                "    }"
                        }),
                @NgMethod(
                        value = {
                                "ngOnChanges(changes: any) {\n" +
                                "    // When the input reference changes (user selects different instruction),\n" +
                                "    // refresh the stored original snapshot to the new value\n" +
                                "    if (changes && changes['instruction']) {\n" +
                                "        const curr = this.instruction && this.instruction();\n" +
                                "        if (curr) {\n" +
                                "            this.__originalInstruction = JSON.stringify(curr);\n" +
                                "            this.__saved = false;\n" +
                                "        }\n" +
                                "    }\n" +
                                "}"
                        })
        })
@NgField("__originalInstruction : any = null;")
@NgOnInit("this.__originalInstruction = JSON.stringify(this.instruction());")
public class PackInstructionsUpdateForm extends Form<PackInstructionsUpdateForm>
        implements INgComponent<PackInstructionsUpdateForm> {
    // Edits are made directly on the object shared through app.selectedInstruction, so other views
    // see changes as they are typed. ngOnInit and ngOnChanges store a JSON snapshot of the input.
    // cancel() parses that snapshot, deletes every key on the live object and assigns the saved
    // values back onto the same reference, so bindings that hold that reference keep working.
    // cancel() does nothing when there is no snapshot or no current instruction. Because the
    // snapshot goes through JSON, a Date property comes back as a string and an undefined property
    // is dropped. save() sets __saved, refreshes the snapshot and passes the live object to sendData.
    public PackInstructionsUpdateForm() {
        // Gives the form a fixed DOM id. Any lookup by this id finds only the first match if the
        // component is rendered more than once on a page.
        setID("packInstructionsUpdateForm");
        // Binds the mandatory instruction input to app.selectedInstruction, which is the same
        // property that selectImageDialog writes. Picking an image slot therefore re-points this
        // input at the given instruction. When that is a different object, ngOnChanges takes a new
        // snapshot and clears __saved.
        addOverrideAttribute("[instruction]", "this.app.selectedInstruction");
        // These are marker attributes with empty values. A directive selected by either attribute
        // name attaches to this form element, and the empty value passes it nothing.
        addAttribute("packInstructionLowLimitValidator", "");
        addAttribute("packInstructionUnitWeightValidator", "");
        // Template reference variable that exports NgForm as instructionUpdateForm. Template
        // expressions can use it to read the form's validity and its controls by their name
        // attributes, such as instructionName.
        addAttribute("#instructionUpdateForm", "ngForm");
        var root = new DivSimple<>().addClass("");
        {

            // The stack holds the input grids from top to bottom. The image header is not part of
            // it; it is added straight to the form, ahead of root.
            var left = new WaStack();
            {
                // Marked for a header-actions slot. The justify and align classes space the avatar
                // group and centre it vertically.
                var imagesHeader = new WaCluster<>().addClass("wa-justify-between wa-items-center wa-gap-xs")
                        .addAttribute("slot", "header-actions");
                // Every slot button calls selectImageDialog. It first looks up the element with id
                // selectMaterialImageDialog, then stores the instruction and the 1-based slot
                // index on app, and after a 150 ms timeout sets that element's open flag. The
                // element must exist in the document when the timer fires.
                var imagesGroup = new WaAvatarGroup<>();
                {
                    // Slot 1 is shown when the instruction has an image1. The avatar URL is built
                    // from imageId and extension, with jpg as the fallback, so imageId 42 with no
                    // extension gives /42.jpg. The /no-image.png image sits in the avatar's icon
                    // slot.
                    var img1If = new NgIf("instruction()?.image1")
                            .add(new WaButton()
                                    .setSize(Size.Large)
                                    .setAppearance(Appearance.Outlined)
                                    .addAttribute("(click)", "selectImageDialog(instruction(),1)")
                                    .add(new WaAvatar()
                                            .add(new Image("/no-image.png")
                                                    .addAttribute("slot", "icon"))
                                            .setImage("/{{instruction()?.image1?.imageId}}.{{ (instruction()?.image1?.extension) || 'jpg' }}")));
                    // The NgIf is added first and its NgElse as the very next child. The else
                    // branch shows the placeholder but keeps the same click with index 1, so an
                    // empty slot can still be filled.
                    imagesGroup.add(img1If);
                    imagesGroup.add(new NgElse()
                            .add(new WaButton()
                                    .setSize(Size.Large)
                                    .setAppearance(Appearance.Outlined)
                                    .addAttribute("(click)", "selectImageDialog(instruction(),1)")
                                    .add(new WaAvatar()
                                            .add(new Image("/no-image.png")
                                                    .addAttribute("slot", "icon"))
                                            .setImage("/no-image.png"))));


                    // Slot 2 follows the slot 1 pattern. It reads image2 for both the condition
                    // and the URL, and passes index 2 to the dialog.
                    var img2If = new NgIf("instruction()?.image2")
                            .add(new WaButton()
                            .setSize(Size.Large)
                            .setAppearance(Appearance.Outlined)
                            .addAttribute("(click)","selectImageDialog(instruction(),2)")
                            .add(new WaAvatar()
                                    .add(new Image("/no-image.png")
                                            .addAttribute("slot", "icon"))
                                    .setImage("/{{instruction()?.image2?.imageId}}.{{ (instruction()?.image2?.extension) || 'jpg' }}")));
                    imagesGroup.add(img2If);
                    // Fallback for slot 2 shows the placeholder and is still clickable with index
                    // 2.
                    imagesGroup.add(new NgElse()
                            .add(new WaButton()
                                    .setSize(Size.Large)
                                    .setAppearance(Appearance.Outlined)
                                    .addAttribute("(click)","selectImageDialog(instruction(),2)")
                                    .add(new WaAvatar()
                                            .add(new Image("/no-image.png")
                                                    .addAttribute("slot", "icon"))
                                            .setImage("/no-image.png"))));

                    // Slot 3 follows the same pattern with image3 and index 3. Its NgElse below
                    // keeps index 3 as well.
                    var img3If = new NgIf("instruction()?.image3")
                            .add(new WaButton()
                                    .setSize(Size.Large)
                                    .setAppearance(Appearance.Outlined)
                                    .addAttribute("(click)", "selectImageDialog(instruction(),3)")
                                    .add(new WaAvatar()
                                            .add(new Image("/no-image.png")
                                                    .addAttribute("slot", "icon"))
                                            .setImage("/{{instruction()?.image3?.imageId}}.{{ (instruction()?.image3?.extension) || 'jpg' }}")));
                    imagesGroup.add(img3If);
                    imagesGroup.add(new NgElse()
                            .add(new WaButton()
                                    .setSize(Size.Large)
                                    .setAppearance(Appearance.Outlined)
                                    .addAttribute("(click)", "selectImageDialog(instruction(),3)")
                                    .add(new WaAvatar()
                                            .add(new Image("/no-image.png")
                                                    .addAttribute("slot", "icon"))
                                            .setImage("/no-image.png"))));
                    imagesHeader.add(imagesGroup);
                }

                // Added to the form itself, whereas root is only added later. This places the
                // image header before the input grids in the markup.
                add(imagesHeader);


                // Each row is a wa-grid div of inputs, each bound to one field of the object that
                // instruction() returns. The bound path, not the label, decides which DTO field
                // changes.
                var topRow = new DivSimple<>()
                        .addClass("wa-grid");
                {
                    // Required, 3 to 254 characters, so a two-letter name such as AB fails
                    // minlength. The control key in instructionUpdateForm is instructionName, not
                    // the bound field name.
                    var name = new WaInput()
                            .setLabel("Name")
                            .setPlaceholder("Pack Instruction Name")
                            .setRequired(true)
                            .bind("instruction().name");
                    name.addAttribute("minlength", "3");
                    name.addAttribute("maxlength", "254");
                    name.addAttribute("name", "instructionName");
                    name.setHint("3-254 characters");
                    topRow.add(name);

                    // Labelled Category but bound to description, so text typed here is stored in
                    // the description field. It is optional and capped at 254 characters.
                    var category = new WaInput()
                            .setLabel("Category")
                            .setPlaceholder("Category")
                            .bind("instruction().description");
                    category.addAttribute("maxlength", "254");
                    category.addAttribute("name", "description");
                    category.setHint("Optional");
                    topRow.add(category);
                } // end topRow
                // Rows are appended to left in source order, which is also their order on screen.
                left.add(topRow);


                var berryRow = new DivSimple<>()
                        .addClass("wa-grid");
                {
                    // Whole grams from 1 to 20. With step 1, a value such as 2.5 is a step
                    // mismatch.
                    var berryWeight = new WaInput()
                            .setLabel("Berry Weight (g)")
                            .setType("number")
                            .setRequired(true)
                            .setPlaceholder("Berry Weight")
                            .bind("instruction().berryWeight");
                    berryWeight.addAttribute("min", "1");
                    berryWeight.addAttribute("max", "20");
                    berryWeight.addAttribute("step", "1");
                    berryWeight.addAttribute("name", "berryWeight");
                    berryRow.add(berryWeight);

                    // Kilograms from 0 to 25 in hundredths: 12.34 passes, while 12.345 is a step
                    // mismatch. High Limit gets the same range and step. These attributes check
                    // each value on its own and do not compare the two limits.
                    var lowLimit = new WaInput()
                            .setLabel("Low Limit (kg)")
                            .setType("number")
                            .setRequired(true)
                            .setPlaceholder("Low Limit")
                            .bind("instruction().lowLimit");
                    lowLimit.addAttribute("name", "lowLimit");
                    lowLimit.addAttribute("min", "0");
                    lowLimit.addAttribute("max", "25");
                    lowLimit.addAttribute("step", "0.01");
                    berryRow.add(lowLimit);

                    var highLimit = new WaInput()
                            .setLabel("High Limit (kg)")
                            .setType("number")
                            .setRequired(true)
                            .setPlaceholder("High Limit")
                            .bind("instruction().highLimit");
                    highLimit.addAttribute("name", "highLimit");
                    highLimit.addAttribute("min", "0");
                    highLimit.addAttribute("max", "25");
                    highLimit.addAttribute("step", "0.01");
                    berryRow.add(highLimit);
                } // end berryRow
                left.add(berryRow);


                var unitRow = new DivSimple<>()
                        .addClass("wa-grid");
                {
                    // Kilograms from 0 to 500 in hundredths. Unlike the two count fields after it,
                    // zero is allowed here.
                    var unitWeight = new WaInput()
                            .setLabel("Unit Weight (kg)")
                            .setType("number")
                            .setRequired(true)
                            .setPlaceholder("Unit Weight")
                            .bind("instruction().unitWeight");
                    unitWeight.addAttribute("name", "unitWeight");
                    unitWeight.addAttribute("min", "0");
                    unitWeight.addAttribute("max", "500");
                    unitWeight.addAttribute("step", "0.01");
                    unitRow.add(unitWeight);

                    // Whole units from 1 to 10000 per pallet. The per-box field below uses the
                    // same step but caps at 9999.
                    var unitsPerPallet = new WaInput()
                            .setLabel("Units Per Pallet")
                            .setType("number")
                            .setRequired(true)
                            .setPlaceholder("Per Pallet")
                            .bind("instruction().unitsPerPallet");
                    unitsPerPallet.addAttribute("min", "1");
                    unitsPerPallet.addAttribute("max", "10000");
                    unitsPerPallet.addAttribute("step", "1");
                    unitsPerPallet.addAttribute("name", "unitsPerPallet");
                    unitRow.add(unitsPerPallet);

                    var unitsPerBox = new WaInput()
                            .setLabel("Units Per Box")
                            .setType("number")
                            .setRequired(true)
                            .setPlaceholder("Per Box")
                            .bind("instruction().unitsPerBox");
                    unitsPerBox.addAttribute("min", "1");
                    unitsPerBox.addAttribute("max", "9999");
                    unitsPerBox.addAttribute("step", "1");
                    unitsPerBox.addAttribute("name", "unitsPerBox");
                    unitRow.add(unitsPerBox);
                } // end unitRow
                left.add(unitRow);


                var centsRow = new DivSimple<>()
                        .addClass("wa-grid");
                {
                    // Whole cents with a floor of 0 and no upper bound, bound to
                    // centsBonusPerStaffMember.
                    var bonusCentsPerStaff = new WaInput()
                            .setLabel("Cents Per Staff")
                            .setType("number")
                            .setRequired(true)
                            .setPlaceholder("Cents")
                            .bind("instruction().centsBonusPerStaffMember");
                    bonusCentsPerStaff.addAttribute("min", "0");
                    bonusCentsPerStaff.addAttribute("step", "1");
                    bonusCentsPerStaff.addAttribute("name", "centsBonusPerStaffMember");
                    centsRow.add(bonusCentsPerStaff);

                    // Labelled Difficulty Token but bound to tokenRating. It takes a whole number
                    // of at least 0, with no maximum.
                    var difficultyToken = new WaInput()
                            .setLabel("Difficulty Token")
                            .setType("number")
                            .setRequired(true)
                            .setPlaceholder("Token")
                            .bind("instruction().tokenRating");
                    difficultyToken.addAttribute("min", "0");
                    difficultyToken.addAttribute("step", "1");
                    difficultyToken.addAttribute("name", "tokenRating");
                    centsRow.add(difficultyToken);
                } // end centsRow
                left.add(centsRow);


                var taresRow = new DivSimple<>()
                        .addClass("wa-grid");
                {
                    // Labelled Tare Weight but bound to tareLowLimit. It takes kilograms to three
                    // decimals through the 0.001 step, has a floor of 0 and has no maximum.
                    var tareWeight = new WaInput()
                            .setLabel("Tare Weight (kg)")
                            .setType("number")
                            .setRequired(true)
                            .setPlaceholder("Tare")
                            .bind("instruction().tareLowLimit");
                    tareWeight.addAttribute("min", "0");
                    tareWeight.addAttribute("step", "0.001");
                    tareWeight.addAttribute("name", "tareLowLimit");
                    taresRow.add(tareWeight);

                    // Bound to lockoutLowLimit, from 0 to 0.91 kg in 0.001 steps. For example,
                    // 0.92 exceeds the max, and 0.9005 is a step mismatch.
                    var lockout = new WaInput()
                            .setLabel("Lockout (kg)")
                            .setType("number")
                            .setRequired(true)
                            .setPlaceholder("Lockout")
                            .bind("instruction().lockoutLowLimit");
                    lockout.addAttribute("min", "0");
                    lockout.addAttribute("max", "0.91");
                    lockout.addAttribute("step", "0.001");
                    lockout.addAttribute("name", "lockoutLowLimit");
                    taresRow.add(lockout);

                    // Whole seconds from 0 to 9999, bound to lockoutDelay.
                    var lockoutDelay = new WaInput()
                            .setLabel("Delay (s)")
                            .setType("number")
                            .setRequired(true)
                            .setPlaceholder("Delay")
                            .bind("instruction().lockoutDelay");
                    lockoutDelay.addAttribute("min", "0");
                    lockoutDelay.addAttribute("max", "9999");
                    lockoutDelay.addAttribute("step", "1");
                    lockoutDelay.addAttribute("name", "lockoutDelay");
                    taresRow.add(lockoutDelay);
                } // end tares
                left.add(taresRow);


                var limitsRow = new DivSimple<>()
                        .addClass("wa-grid");
                {
                    // Box counts bound to boxCountWarning and boxCountReached. Both are whole
                    // numbers of at least 0 with no maximum, and no ordering between the two is
                    // set here.
                    var boxWarning = new WaInput()
                            .setLabel("Box Warning")
                            .setType("number")
                            .setRequired(true)
                            .setPlaceholder("Boxes Warning")
                            .bind("instruction().boxCountWarning");
                    boxWarning.addAttribute("min", "0");
                    boxWarning.addAttribute("step", "1");
                    boxWarning.addAttribute("name", "boxCountWarning");
                    limitsRow.add(boxWarning);

                    var boxesReached = new WaInput()
                            .setLabel("Boxes Reached")
                            .setType("number")
                            .setRequired(true)
                            .setPlaceholder("Boxes Reached")
                            .bind("instruction().boxCountReached");
                    boxesReached.addAttribute("min", "0");
                    boxesReached.addAttribute("step", "1");
                    boxesReached.addAttribute("name", "boxCountReached");
                    limitsRow.add(boxesReached);
                } // end limitsRow
                left.add(limitsRow);
            }
            root.add(left);
        } // end root visual
        // Root is added after the image header, so the grids follow it. The action cluster added
        // next comes last.
        add(root);


        // setSplit places Cancel and Save at opposite ends. Both buttons bind data-dialog to the
        // string literal 'close', which renders data-dialog="close"; a Web Awesome dialog
        // containing the form then closes on click while (click) runs cancel() or save(). Neither
        // button's disabled state is tied to the form's validity.
        add(new WaCluster<>()
                .setSplit()
                .add(new WaButton()
                        .setID("savePackInstructionCancel")
                        .setVariant(Variant.Danger)
                        .setAppearance(Appearance.Outlined)
                        .setPrefix(new Icon("ban"))
                        .setText("Cancel")
                        .addAttribute("[attr.data-dialog]", "'close'")
                        .addAttribute("(click)", "cancel()"))
                .add(new WaButton()
                        .setID("savePackInstructionUpdate")
                        .setVariant(Variant.Success)
                        .setAppearance(Appearance.Outlined)
                        .setPrefix(new Icon("floppy-disk-circle-arrow-right"))
                        .setText("Save Instruction")
                        .addAttribute("[attr.data-dialog]", "'close'")
                        .addAttribute("(click)", "save()"))
        );
    }

}
