/*
 * Renders a fixed-width clickable card for one pack instruction, with up to three image avatars
 * beside its name, unit weight and units per pallet. A click calls selectInstruction, which emits
 * the bound instruction through the selected output to the parent's onStationCardSelected($event).
 * The same click closes the surrounding dialog through the data-dialog attribute.
 */
package za.co.seltavia.web.assist.pages.components.session;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.components.NgInput;
import com.jwebmp.core.base.angular.client.annotations.components.NgOutput;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.services.EventBusService;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.angular.components.NgElse;
import com.jwebmp.core.base.angular.components.NgIf;
import com.jwebmp.core.base.html.H4;
import com.jwebmp.core.base.html.H5;
import com.jwebmp.core.base.html.Image;
import com.jwebmp.core.base.html.SmallText;
import com.jwebmp.webawesome.components.WaFlank;
import com.jwebmp.webawesome.components.WaStack;
import com.jwebmp.webawesome.components.avatar.WaAvatar;
import com.jwebmp.webawesome.components.avatar.WaAvatarGroup;
import com.jwebmp.webawesome.components.card.WaCard;

import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.dto.PackInstructionDTO;

/**
 * The instruction input is mandatory, and the template reads instruction() directly in several
 * places, so the card expects a bound instruction.
 */
@NgComponent("pack-instruction-card-station")
@NgInput(value = "instruction", type = PackInstructionDTO.class, mandatory = true)
@NgOutput(value = "selected", type = PackInstructionDTO.class, parentMethodName = "onStationCardSelected($event)")
@NgComponentReference(AppProvider.class)
@NgComponentReference(value = EventBusService.class)
@NgMethod(value = """
	selectInstruction()
	     {
	        // Emit selection up to the parent and let the consumer decide what to update.
	        // Do not mutate any application state or manage dialogs here.
	        this.selected.emit(this.instruction());
	     }""")
public class PackInstructionCardStation extends WaCard<PackInstructionCardStation>
		implements INgComponent<PackInstructionCardStation>
{
	public PackInstructionCardStation()
	{
		addStyle("cursor", "pointer");

		// On a single click, the selection is emitted and the data-dialog close attribute lets Web
		// Awesome close the dialog containing this card, so one click both picks and dismisses.
		addAttribute("(click)", "selectInstruction()");
		addAttribute("data-dialog", "close");

		// Equal min and max widths pin every card to 380px, so cards line up in rows regardless of
		// name length.
		addStyle("min-width","380px");
		addStyle("max-width","380px");
		addClass("--wa-color-focus");

		WaFlank flank = new WaFlank();

		WaAvatarGroup avatars = new WaAvatarGroup();
		// The outer NgIf hides all avatars until an instruction exists. For each of image1 to
		// image3, a non-null image yields /imageId.extension with jpg as the fallback, so imageId
		// 15 with extension webp gives /15.webp. The slotted /no-image.png is the avatar's icon,
		// and a null image shows a /no-image.png avatar through NgElse.
		avatars.add(new NgIf("instruction()")
		                    .add(new NgIf("instruction().image1 != null")
		                                 .add(new WaAvatar()
		                                              .add(new Image("/no-image.png").addAttribute("slot", "icon"))
		                                              .setImage("/{{instruction().image1?.imageId}}.{{instruction().image1?.extension ? instruction().image1?.extension : 'jpg'}}")
		                                 )
		                    )
		                    .add(new NgElse()
		                                 .add(new WaAvatar().setImage("/no-image.png"))
		                    )
		                    .add(new NgIf("instruction().image2 != null")
		                                 .add(new WaAvatar()
		                                              .add(new Image("/no-image.png").addAttribute("slot", "icon"))
		                                              .setImage("/{{instruction().image2?.imageId}}.{{instruction().image2?.extension ? instruction().image2?.extension : 'jpg'}}")
		                                 )
		                    )
		                    .add(new NgElse()
		                                 .add(new WaAvatar().setImage("/no-image.png"))
		                    )
		                    .add(new NgIf("instruction().image3 != null")
		                                 .add(new WaAvatar()
		                                              .add(new Image("/no-image.png").addAttribute("slot", "icon"))
		                                              .setImage("/{{instruction().image3?.imageId}}.{{instruction().image3?.extension ? instruction().image3?.extension : 'jpg'}}")
		                                 )
		                    )
		                    .add(new NgElse()
		                                 .add(new WaAvatar().setImage("/no-image.png"))
		                    )
		);

		// The flank places the avatar group beside the text stack added below.
		flank.add(avatars);

		WaStack stack = new WaStack();
		// The weight gets a kg suffix, so a unitWeight of 25 reads 25kg, and unitsPerPallet is
		// shown as small text under it.
		stack.add(new H4("{{instruction().name}}"))
		     .add(new H5("{{instruction().unitWeight}}kg"))
		     .add(new SmallText("{{instruction().unitsPerPallet}} Units/Pallet"));
		flank.add(stack);

		add(flank);
	}
}
