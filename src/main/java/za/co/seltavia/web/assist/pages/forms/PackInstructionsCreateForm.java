/*
 * Builds the Angular form component for creating a pack instruction: three image slots, rows of
 * numeric limits, and a Save button. The annotations add TypeScript for the `instruction` model
 * signal, for opening the image dialog, for copying a chosen material into an image slot, and an
 * after-view-init hook. After the view starts, the model takes the provider's packInstruction, and
 * all three images default to the material whose image number is 0, if one exists. Clicking a slot
 * stores the instruction and slot number on AppProvider before the dialog opens, and
 * selectMaterialImage later reads that slot number. Save passes the current model value to the
 * provider's sendData.
 */
package za.co.seltavia.web.assist.pages.forms;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.functions.NgAfterViewInit;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethods;
import com.jwebmp.core.base.angular.client.annotations.structures.NgModel;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.angular.components.NgElse;
import com.jwebmp.core.base.angular.components.NgIf;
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
 * selectMaterialImage reads each field with a fixed precedence: the nested `images` value first,
 * then the flat field on the material, then a default. For example, {id:'m1', images:{id:'i9',
 * imageNumber:2}} gives imageId 'i9', file 2, extension 'jpg' and size 0. A slot index of 0 or
 * unset falls back to 1, and an index outside 1–3 writes nothing. In the init hook, `def` is the
 * first material whose number is strictly the number 0, so the string '0' does not match. The
 * defaults are spread over a copy of the current value, and that copy also replaces the provider's
 * packInstruction when that was the object the model held.
 */
@NgComponent("pack-instructions-create-form")
@NgComponentReferences(
        value = {
        @NgComponentReference(PackInstructionCreateProvider.class),
         @NgComponentReference(AppProvider.class),
           @NgComponentReference(MaterialDTO.class)
        ,
         @NgComponentReference(PackInstructionDTO.class)
})
@NgImportReference(value = "model", reference = "@angular/core")
@NgModel(value = "instruction",referenceName = "{} as PackInstructionDTO", dataType = PackInstructionDTO.class, mandatory = true)
@NgMethods(value = {
        @NgMethod("""
            protected selectImage($event: any) {

            }
            """),
        @NgMethod("""
            protected selectImageDialog(instruction:PackInstructionDTO, index:number) 
                {
                    const dialog = document.getElementById('selectMaterialImageDialog') as any; 
                    this.app.selectedInstruction = instruction; 
                    this.app.selectedInstructionImageIndex = index; 
                    setTimeout(()=>{ 
                        dialog.open = true; 
                    },150) 
                }
                """),
        @NgMethod(
                """
                      
                    selectMaterialImage(m : any){
                    
                            if(!this.instruction){ return; } 
                            const instr : any = this.instruction && this.instruction(); 
                            if(!instr){ return; } 
                            // Normalize to required flattened image structure
                            const img : any = {
                                id: m?.id ?? m?.materialId ?? '',
                                name: m?.name ?? '',
                                imageId: m?.images?.id ?? m?.imageId ?? '',
                                extension: m?.images?.extension ?? m?.extension ?? 'jpg',
                                materialCategoryId: m?.materialCategoryId ?? '',
                                originalFileChecksum: m?.images?.originalFileChecksum ?? m?.originalFileChecksum ?? 0,
                                checksum: m?.images?.checksum ?? m?.checksum ?? 0,
                                file: m?.images?.imageNumber ?? m?.file ?? 0,
                                size: m?.images?.fileSize ?? m?.size ?? 0,
                                required: m?.required ?? 0
                            }; 
                            // Resolve target image slot from local field or AppProvider fallback 
                            const index : number = this.app?.selectedInstructionImageIndex || 1; 
                            // Assign the selected material to the correct image slot 
                            switch(index){ 
                                case 1: instr.image1 = img; break; 
                                case 2: instr.image2 = img; break; 
                                case 3: instr.image3 = img; break; 
                            } 
                            // Notify model signal without changing identity 
                            /*const instrInput : any = this.instruction; 
                            if (instrInput && typeof instrInput.set === 'function') { 
                                instrInput.set(this.instruction()); 
                            }*/
                    }
                    """
        )
})
@NgAfterViewInit("""
        const prov:any = this.packInstructions as any; 
        if(this.instruction && prov?.packInstruction){ this.instruction.set(prov.packInstruction); } 
        
        // Default instruction images to the material with number '0'
          const app:any = this.app; 
          const mats:any[] = (app?.farm?.materials || []); 
          const getNum = (m:any) => (m?.images?.imageNumber ?? m?.file ?? m?.imageNumber ?? null); 
          const def = mats.find(m => getNum(m) === 0); 
          if(def){ 
            const build = (m:any) => ({ 
              id: m?.id ?? m?.materialId ?? '', 
              name: m?.name ?? '', 
              imageId: m?.images?.id ?? m?.imageId ?? '', 
              extension: m?.images?.extension ?? m?.extension ?? 'jpg', 
              materialCategoryId: m?.materialCategoryId ?? '', 
              originalFileChecksum: m?.images?.originalFileChecksum ?? m?.originalFileChecksum ?? 0, 
              checksum: m?.images?.checksum ?? m?.checksum ?? 0, 
              file: getNum(m) ?? 0, 
              size: m?.images?.fileSize ?? m?.size ?? 0, 
              required: m?.required ?? 0 
            }); 
            const instrInput:any = this.instruction; 
            const current:any = instrInput && (typeof instrInput === 'function' ? instrInput() : null); 
            const updated:any = { ...(current || {}), image1: build(def), image2: build(def), image3: build(def) }; 
            if (instrInput && typeof instrInput.set === 'function') { 
              instrInput.set(updated); 
              if (prov && current === prov.packInstruction) { prov.packInstruction = updated; } 
            } 
          } 
    """)

public class PackInstructionsCreateForm
        extends Form<PackInstructionsCreateForm>
        implements INgComponent<PackInstructionsCreateForm>
{

    // Assembles the component's markup once, as one vertical stack: the image header, then the
    // rows of inputs, then the Save button. Most inputs bind to fields of `instruction()`, while a
    // few bind straight to the provider's packInstruction.
    public PackInstructionsCreateForm()
    {
        // The template reference and the validator attributes below sit on this form element, so
        // they apply to every named input inside it.
        setID("packInstructionsCreateForm");
        addStyle("width","700px");
        // These two empty attributes are what attach the low-limit and unit-weight validators,
        // which are matched by attribute name. Removing one silently drops that check.
        addAttribute("packInstructionLowLimitValidator","");
        addAttribute("packInstructionUnitWeightValidator","");
        // Exports the form's NgForm instance as `createForm`, so template code can read the form's
        // validity and the state of each control.
        addAttribute("#createForm", "ngForm");
        // The root stack holds every row in the order it is added, so the order of the `root.add`
        // calls sets the order on screen.
        WaStack root = new WaStack<>();
            // The `header-actions` slot attribute places this image row in the enclosing
            // container's header rather than in the body.
            WaCluster<?> imagesHeader = new WaCluster<>()
                    .addClass("wa-justify-between wa-items-center wa-gap-xs")
                    .addAttribute("slot","header-actions");
                // Each slot adds an NgIf followed directly by its NgElse. The else must come right
                // after its matching if, or the fallback button would pair with the wrong
                // condition.
                WaAvatarGroup<?> imagesGroup = new WaAvatarGroup<>();
                
                    // Each image slot shows the selected material image, or a placeholder, and opens the select dialog on click
                    NgIf img1If = new NgIf("instruction()?.image1");
                        // The avatar URL is built from the image id and extension. An image with
                        // imageId 'abc' and no extension gives '/abc.jpg'. The nested no-image
                        // picture fills the icon slot while no image has loaded.
                        img1If.add(
                                new WaButton()
                                        .setSize(Size.Large)
                                        .setAppearance(Appearance.Outlined)
                                        .addAttribute("(click)","selectImageDialog(instruction(),1)")
                                        .add(new WaAvatar()
                                                .setImage("/{{instruction()?.image1?.imageId}}.{{ (instruction()?.image1?.extension) || 'jpg' }}")
                                                .add(new Image("/no-image.png").addAttribute("slot","icon"))
                                        )

                        );
                    // Slot 1 is added first, so it is the leftmost avatar in the group.
                    imagesGroup.add(img1If);

                    // Shown when image1 is empty: the same button with the placeholder picture. It
                    // still opens the dialog for slot 1, so an empty slot can be filled.
                    imagesGroup.add(new NgElse()
                            .add(new WaButton()
                                            .setSize(Size.Large)
                                            .setAppearance(Appearance.Outlined)
                                            .addAttribute("(click)","selectImageDialog(instruction(),1)")
                                            .add(new WaAvatar()
                                                    .setImage("/no-image.png")
                                                    .add(new Image("/no-image.png").addAttribute("slot","icon"))
                                                )
                    ));

                        // Slot 2 mirrors slot 1, passing 2 so that selectMaterialImage writes
                        // image2.
                        NgIf img2If = new NgIf("instruction()?.image2");
                            img2If.add(

                                    new WaButton()
                                            .setSize(Size.Large)
                                            .setAppearance(Appearance.Outlined)
                                            .addAttribute("(click)","selectImageDialog(instruction(),2)")
                                            .add(new WaAvatar()
                                                    .setImage("/{{instruction()?.image2?.imageId}}.{{ (instruction()?.image2?.extension) || 'jpg' }}")
                                                    .add(new Image("/no-image.png").addAttribute("slot","icon"))
                                                )
                            );
                    // Added before its NgElse so the pair stays adjacent.
                    imagesGroup.add(img2If);

                        // Placeholder for an empty image2, still wired to open the dialog for slot
                        // 2.
                        imagesGroup.add(new NgElse()
                                .add(new WaButton()
                                                .setSize(Size.Large)
                                                .setAppearance(Appearance.Outlined)
                                                .addAttribute("(click)","selectImageDialog(instruction(),2)")
                                                .add(new WaAvatar()
                                                        .setImage("/no-image.png")
                                                        .add(new Image("/no-image.png").addAttribute("slot","icon"))
                                                )
                            ));


                    // Slot 3 follows the same pattern and passes 3, the highest index
                    // selectMaterialImage accepts.
                    NgIf img3If = new NgIf("instruction()?.image3");
                    img3If.add(

                                    new WaButton()
                                            .setSize(Size.Large)
                                            .setAppearance(Appearance.Outlined)
                                            .addAttribute("(click)","selectImageDialog(instruction(),3)")
                                            .add(new WaAvatar()
                                                    .setImage("/{{instruction()?.image3?.imageId}}.{{ (instruction()?.image3?.extension) || 'jpg' }}")
                                                    .add(new Image("/no-image.png").addAttribute("slot","icon"))

                                                )
                    );

                    // Added before its NgElse so the pair stays adjacent.
                    imagesGroup.add(img3If);

                        // Placeholder for an empty image3, still wired to open the dialog for slot
                        // 3.
                        imagesGroup.add(new NgElse()
                                    .add(new WaButton()
                                            .setSize(Size.Large)
                                            .setAppearance(Appearance.Outlined)
                                            .addAttribute("(click)","selectImageDialog(instruction(),3)")
                                            .add(new WaAvatar()
                                                    .setImage("/no-image.png")
                                                    .add(new Image("/no-image.png").addAttribute("slot","icon"))
                                                )
                        ));

                // The header is added to the root before any input row, so the images appear above
                // the fields.
                imagesHeader.add(imagesGroup);
            root.add(imagesHeader);

        // `wa-grid` lays each row's inputs out side by side. The rows below repeat this class so
        // their columns line up.
        WaCluster<?> topRow = new WaCluster<>().addClass("wa-grid");
            WaInput<?> name = new WaInput<>()
                    .setLabel("Name")
                    .setPlaceholder("Pack Instruction Name")
                    .setRequired(true)
                    .bind("instruction().name");
                // The length limits match the hint text. A name of 2 characters, or one of 255,
                // makes the control invalid.
                name.addAttribute("minlength", "3");
                name.addAttribute("maxlength", "254");
                name.addAttribute("name", "name");
                name.setHint("3-254 characters");
            topRow.add(name);

            // Labelled Category but bound to the DTO's `description` field, and it is the only
            // input in the form without the required flag.
            WaInput<?> category = new WaInput<>()
                    .setLabel("Category")
                    .setPlaceholder("Category")
                    .bind("instruction().description");
                category.addAttribute("maxlength", "254");
                category.addAttribute("name", "description");
                category.setHint("Optional");
            topRow.add(category);

        root.add(topRow);

        // Berry weight is a whole number of grams from 1 to 20, while the low and high limits
        // allow hundredths of a kilogram from 0 to 25.
        WaCluster berryRow = new WaCluster().addClass("wa-grid");
            WaInput<?> berryWeight = new WaInput<>()
                    .setLabel("Berry Weight (g)")
                    .setType("number")
                    .setRequired(true)
                    .setPlaceholder("Berry Weight")
                    .bind("instruction().berryWeight");
                // With `step` 1 the control accepts only whole values, so 2.5 g is rejected.
                berryWeight.addAttribute("min", "1");
                berryWeight.addAttribute("max", "20");
                berryWeight.addAttribute("step", "1");
                berryWeight.addAttribute("name", "berryWeight");
            berryRow.add(berryWeight);

            // The low and high limits share the same 0–25 range, and nothing in the markup checks
            // that low is below high. Any such rule comes only from the attached validator.
            WaInput<?> lowLimit = new WaInput<>()
                    .setLabel("Low Limit (kg)")
                    .setType("number")
                    .setRequired(true)
                    .setPlaceholder("Low Limit")
                    .bind("instruction().lowLimit");
                lowLimit.addAttribute("name", "lowLimit");
                // `step` 0.01 allows values such as 12.35 kg but rejects 12.355.
                lowLimit.addAttribute("min", "0");
                lowLimit.addAttribute("max", "25");
                lowLimit.addAttribute("step", "0.01");
            berryRow.add(lowLimit);

            WaInput<?> highLimit = new WaInput<>()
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

        root.add(berryRow);

        WaCluster unitRow = new WaCluster().addClass("wa-grid");
            // Unit weight allows up to 500 kg in 0.01 steps. The unit-weight validator attached to
            // the form may add a check across fields.
            WaInput<?> unitWeight = new WaInput<>()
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

            // Units per pallet and units per box are whole counts of at least 1, with the pallet
            // count capped at 10000 and the box count at 9999.
            WaInput<?> unitsPerPallet = new WaInput<>()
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

            WaInput<?> unitsPerBox = new WaInput<>()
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

        root.add(unitRow);

        WaCluster centsRow = new WaCluster().addClass("wa-grid");
            // The cents and difficulty fields bind to the provider's packInstruction rather than
            // to `instruction()`. Their values reach the model only while both refer to the same
            // object, which the init hook keeps true when it replaces the instruction.
            WaInput<?> bonusCentsPerStaff = new WaInput<>()
                    .setLabel("Cents Per Staff")
                    .setType("number")
                    .setRequired(true)
                    .setPlaceholder("Cents")
                    .bind("packInstructions.packInstruction.centsBonusPerStaffMember");
                // With a minimum but no maximum, any non-negative whole number of cents is
                // accepted.
                bonusCentsPerStaff.addAttribute("min", "0");
                bonusCentsPerStaff.addAttribute("step", "1");
                bonusCentsPerStaff.addAttribute("name", "centsBonusPerStaffMember");
            centsRow.add(bonusCentsPerStaff);

            WaInput<?> difficultyToken = new WaInput<>()
                    .setLabel("Difficulty Token")
                    .setType("number")
                    .setRequired(true)
                    .setPlaceholder("Token")
                    .bind("packInstructions.packInstruction.tokenRating");
                difficultyToken.addAttribute("min", "0");
                difficultyToken.addAttribute("step", "1");
                difficultyToken.addAttribute("name", "tokenRating");
            centsRow.add(difficultyToken);

        root.add(centsRow);

        WaCluster taresRow = new WaCluster().addClass("wa-grid");
            // The tare and lockout limits also bind to the provider's object. Their `step` of
            // 0.001 allows gram-level values in kilograms, for example 0.125.
            WaInput<?> tareWeight = new WaInput<>()
                    .setLabel("Tare Weight (kg)")
                    .setType("number")
                    .setRequired(true)
                    .setPlaceholder("Tare")
                    .bind("packInstructions.packInstruction.tareLowLimit");
                tareWeight.addAttribute("min", "0");
                tareWeight.addAttribute("step", "0.001");
                tareWeight.addAttribute("name", "tareLowLimit");
            taresRow.add(tareWeight);

            WaInput<?> lockout = new WaInput<>()
                    .setLabel("Lockout (kg)")
                    .setType("number")
                    .setRequired(true)
                    .setPlaceholder("Lockout")
                    .bind("packInstructions.packInstruction.lockoutLowLimit");
                lockout.addAttribute("min", "0");
                // The lockout low limit is capped at 0.91 kg, so 0.92 makes the control invalid.
                lockout.addAttribute("max", "0.91");
                lockout.addAttribute("step", "0.001");
                lockout.addAttribute("name", "lockoutLowLimit");
            taresRow.add(lockout);

            // The lockout delay binds through `instruction()` like most fields, as whole seconds
            // from 0 to 9999.
            WaInput<?> lockoutDelay = new WaInput<>()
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


        root.add(taresRow);

        WaCluster limitsRow = (WaCluster) new WaCluster().addClass("wa-grid");
            // The box warning and boxes-reached counts have only a lower bound of 0. The markup
            // does not compare the two counts.
            WaInput<?> boxWarning = new WaInput<>()
                    .setLabel("Box Warning")
                    .setType("number")
                    .setRequired(true)
                    .setPlaceholder("Boxes Warning")
                    .bind("instruction().boxCountWarning");
                boxWarning.addAttribute("min", "0");
                boxWarning.addAttribute("step", "1");
                boxWarning.addAttribute("name", "boxCountWarning");
            limitsRow.add(boxWarning);

            WaInput<?> boxesReached = new WaInput<>()
                    .setLabel("Boxes Reached")
                    .setType("number")
                    .setRequired(true)
                    .setPlaceholder("Boxes Reached")
                    .bind("instruction().boxCountReached");
                boxesReached.addAttribute("min", "0");
                boxesReached.addAttribute("step", "1");
                boxesReached.addAttribute("name", "boxCountReached");
            limitsRow.add(boxesReached);


        root.add(limitsRow);

            // The Save button sits in its own stack, so with `width:100%` it spans the whole form
            // width.
            WaStack infoStack = (WaStack) new WaStack().addClass("wa-grid");
            infoStack.add(
                    new WaButton()
                            .setAppearance(Appearance.Outlined)
                            .setVariant(Variant.Success)
                                .setPrefix(
                                        new Icon("floppy-disk-circle-arrow-right")
                                )
                                .addStyle("width:100%")
                    .setText("Save")
                    .addAttribute("[attr.data-dialog]","'close'")
                    .addAttribute("(click)","packInstructions.sendData(instruction())")
            );

        // Added last, so Save appears below every input row.
        root.add(infoStack);

        // Only the root stack is added to the form, so every element built above reaches the page
        // through it.
        add(root);

    }

}
