/*
 * Shows the farm's materials as clickable avatars in a Web Awesome dialog. Clicking one copies
 * that material, as a flattened image record, into one of three image slots of the bound pack
 * instruction. The template and selectMaterialImage both read app.selectedInstructionImageIndex
 * from AppProvider to pick the slot, and an unset or zero index counts as 1. After writing the
 * slot the method re-sets the instruction signal so dependents see the change, then looks the
 * dialog up by its element id and closes it 150 ms later.
 */
package za.co.seltavia.web.assist.pages.components.session;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.components.NgInput;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.core.base.html.Image;
import com.jwebmp.webawesome.components.avatar.WaAvatar;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;
import com.jwebmp.webawesome.components.dialog.WaDialog;

import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.dto.PackInstructionDTO;

/**
 * In selectMaterialImage each field takes the nested images value first, then a flat field, then a
 * default. For example, a material with images.id 'a7' and no extension anywhere gives imageId
 * 'a7' and extension 'jpg'. A missing instruction returns before anything is written or closed. An
 * index of 4 matches no case, so no slot changes, yet the signal is still re-set and the dialog
 * still closes.
 */
@NgComponent("uwe-select-material-dialog")
@NgComponentReference(AppProvider.class)
@NgInput(value = "instruction", attributeReference = "app.selectedInstruction", mandatory = true, type = PackInstructionDTO.class)
@NgMethod(value = """

selectMaterialImage(m : any){
        if(!this.instruction()){ return; }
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
        // Assign to the correct image slot
        switch(index){
            case 1: this.instruction().image1 = img; break;
            case 2: this.instruction().image2 = img; break;
            case 3: this.instruction().image3 = img; break;
        }
        // If the instruction is a signal input, re-set the same object to notify without changing identity
        const instrInput : any = this.instruction;
        if (instrInput && typeof instrInput.set === 'function') {
            instrInput.set(this.instruction());
        }

        const dialog = document.getElementById('selectMaterialImageDialog') as any;
\t\t\t\t\t\t\t\t\tdialog.addEventListener('wa-show',(a:any) => {
\t\t\t\t\t\t\t\t\t\t\t\t// console.log('dialog show', a);
\t\t\t\t\t\t\t\t\t}, { once: true })
\t\t\t\t\t\t\t\t\tdialog.addEventListener('wa-hide',(a:any) => {
\t\t\t\t\t\t\t\t\t\t\t//  console.log('dialog hide', a);
\t\t\t\t\t\t\t\t\t}, { once: true })
\t\t\t\t\t\t\t\t\tsetTimeout(()=>{
\t\t\t\t\t\t\t\t\t\t\t\t\tdialog.open = false;
\t\t\t\t\t\t\t\t\t},150)
    }
"""
)
public class SelectMaterialImageDialog
        extends WaDialog<SelectMaterialImageDialog>
        implements INgComponent<SelectMaterialImageDialog> {

    // The id given here must match the getElementById lookup in selectMaterialImage; otherwise
    // that lookup returns null and the close step throws.
    public SelectMaterialImageDialog() {
        super("selectMaterialImageDialog");
        // The title uses the same fallback to 1 as the client method, so it names the slot that a
        // click will fill.
        setLabel("Select Material Image - Slot {{app.selectedInstructionImageIndex || 1}}");
        setLightDismiss(true);

        var imageGrid = new DivSimple<>().addClass("wa-split");
            // Renders one outlined button per material; when app.farm or its materials list is
            // absent the loop gets an empty array and the grid stays empty.
            var eachImage = new WaButton<>()
                    .setAppearance(Appearance.Outlined)
                    .addClass("fullwidthlabel")
                    .addAttribute("*ngFor", "let m of (app.farm?.materials || [])");
        add(imageGrid);
        imageGrid.add( eachImage);
        // The URL joins imageId and extension with the same jpg default that selectMaterialImage
        // uses, so imageId 'a7' with no extension gives /a7.jpg; the click hands the loop's m to
        // that method.
        var imagePick = new WaAvatar<>()
                .add(
                        new Image("/no-image.png")
                                .addAttribute("slot","icon")
                )
                .setImage("/{{m?.imageId}}.{{ (m?.extension) || 'jpg' }}")
                .addAttribute("(click)", "selectMaterialImage(m)");
        eachImage.add( imagePick);
    }

}
