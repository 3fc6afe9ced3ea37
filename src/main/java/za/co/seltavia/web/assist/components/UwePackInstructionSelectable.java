/*
 * Renders a card for one pack instruction, which arrives through the packInstruction input and is
 * read in the template as a signal call. A flank places one rounded avatar per material beside a
 * stack holding the instruction's name and three badges: weight, units per box and missing
 * graders.
 */
package za.co.seltavia.web.assist.components;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.components.NgInput;
import com.jwebmp.core.base.html.H3;
import com.jwebmp.webawesome.components.Shapes;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.WaFlank;
import com.jwebmp.webawesome.components.WaStack;
import com.jwebmp.webawesome.components.avatar.WaAvatar;
import com.jwebmp.webawesome.components.avatar.WaAvatarGroup;
import com.jwebmp.webawesome.components.card.WaCard;

import za.co.uweassist.web.theme.badges.UWEBadgeSuccess;

@NgComponent("uwe-pack-instruction-selectable")
@NgInput("packInstruction")
public class UwePackInstructionSelectable
		extends WaCard<UwePackInstructionSelectable>
{
	
	public UwePackInstructionSelectable()
	{
		WaFlank<?> flank = new WaFlank<>();
		
		// ngFor repeats this avatar for each entry in materials, so an instruction with four
		// materials shows four images, each loaded from /assets/ followed by that material's
		// imageId and .jpg.
		WaAvatarGroup<?> avatarGroup = new WaAvatarGroup<>()
				.add(new WaAvatar<>()
						.addAttribute("*ngFor", "let material of this.packInstruction().materials")
						.setShape(Shapes.Rounded)
						.setImage("/assets/{{material.imageId}}.jpg"));
		
		flank.add(avatarGroup);
		
		WaStack<?> stack = new WaStack<>()
				.addClass("wa-gap-2xs")
				.add(new H3<>("{{packInstruction().name}}")
						.addClass("wa-caption-m"))
				
				.add(new WaCluster<>()
						.add(new UWEBadgeSuccess<>("{{packInstruction().weight}} kg"))
						.add(new UWEBadgeSuccess<>("{{packInstruction().unitsPerBox}} per scan"))
						.add(new UWEBadgeSuccess<>("{{packInstruction().missingGraders}} missing graders")));
		
		flank.add(stack);
		add(flank);
		
	}
}
