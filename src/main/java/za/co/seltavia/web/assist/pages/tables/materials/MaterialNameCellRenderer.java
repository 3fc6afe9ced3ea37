/*
 * Draws a material's name cell as an avatar of its stored image, or a placeholder picture,
 * followed by the material name.
 */
package za.co.seltavia.web.assist.pages.tables.materials;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.components.NgElse;
import com.jwebmp.core.base.angular.components.NgIf;
import com.jwebmp.core.base.html.Image;
import com.jwebmp.plugins.aggrid.cellrenderers.DefaultCellRenderer;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.avatar.WaAvatar;

@NgComponent("material-name-cell-renderer")
public class MaterialNameCellRenderer
		extends DefaultCellRenderer<MaterialNameCellRenderer>
{
	@Override
	public void init()
	{
		// The guard builds the child tree only on the first init call, so repeated calls don't add
		// duplicate avatars.
		if (!isInitialized())
		{
			WaCluster container = new WaCluster();
			// The image path is built from imageId and extension, falling back to jpg; for imageId
			// 42 with no extension it is /42.jpg. The nested no-image picture fills the avatar's
			// icon slot. Deleted materials and those without an image id fall to the NgElse
			// branch.
			container.add(new NgIf("!params.data.deleted && params.data.imageId != null").add(new WaAvatar()
					.setImage("/{{params.data.imageId}}.{{params.data.extension ? params.data.extension : 'jpg'}}")
					.add(new Image("/no-image.png").addAttribute("slot", "icon"))));
			container.add(new NgElse().add(new WaAvatar().setImage("/no-image.png")));
			String nameHTML = "<span style=\"margin-left: 10px\">{{ params.data.name }}</span>";
			container.add(nameHTML);
			add(container);
		}
		super.init();
	}
}
