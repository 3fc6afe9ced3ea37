/*
 * Renders a cell of up to three avatars, one each for image1, image2 and image3 of the row. They
 * sit in a 60px-high flex span with 5px gaps, all under an NgIf on params.data, so a row without
 * data renders none.
 */
package za.co.seltavia.web.assist.pages.tables.instructions;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.components.NgElse;
import com.jwebmp.core.base.angular.components.NgIf;
import com.jwebmp.core.base.html.Image;
import com.jwebmp.core.base.html.Span;
import com.jwebmp.plugins.aggrid.cellrenderers.DefaultCellRenderer;
import com.jwebmp.webawesome.components.avatar.WaAvatar;
import com.jwebmp.webawesome.components.avatar.WaAvatarGroup;

@NgComponent("pack-instruction-avatars-cell-renderer")
public class InstructionAvatarsCellRenderer
		extends DefaultCellRenderer<InstructionAvatarsCellRenderer>
{

	@Override
	public void init()
	{
		// Guards against appending the avatar group again on a later init call.
		if (!isInitialized())
		{
			add(new Span().addStyle("height", "60px").addStyle("display","flex").addStyle("align-items","center")
					.addStyle("gap","5px")
			              .add(new WaAvatarGroup()
					                   .add(
							                   new NgIf("params.data != null").add(new NgIf("params.data.image1 != null").add(new WaAvatar().setImage(
									                   "/{{params.data.image1?.imageId}}.{{params.data.image1?.extension ? params.data.image1?.extension : 'jpg'}}").add(new Image("/no-image.png").addAttribute("slot","icon")
							                   ))).add(new NgElse().add(new WaAvatar().setImage
									                   ("/no-image.png")))
									                   .add(new NgIf("params.data.image2 != null").add(new WaAvatar().setImage(
											                   "/{{params.data.image2?.imageId}}.{{params.data.image2?.extension ? params.data.image2?.extension : 'jpg'}}").add(new Image("/no-image.png").addAttribute("slot","icon")
									                   ))).add(new NgElse().add(new WaAvatar().setImage
											                   ("/no-image.png")))
											                   .add(new NgIf("params.data.image3 != null").add(new WaAvatar().setImage(
													                   "/{{params.data.image3?.imageId}}.{{params.data.image3?.extension ? params.data.image3?.extension : 'jpg'}}").add(new Image("/no-image.png").addAttribute("slot","icon")
											                   ))).add(new NgElse().add(new WaAvatar().setImage
													                   ("/no-image.png")))
							   )));
		}
		super.init();
	}
}
