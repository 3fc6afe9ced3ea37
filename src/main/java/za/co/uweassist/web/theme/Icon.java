package za.co.uweassist.web.theme;

import com.jwebmp.plugins.fontawesome5pro.FontAwesome5Families;
import com.jwebmp.webawesome.components.icon.WaIcon;

/**
 * The theme's icon: a Font Awesome icon, named as in the icon set (e.g. "play", "trash"), shown by a wa-icon element
 */
public class Icon extends WaIcon<Icon>
{
	public Icon()
	{
	}

	public Icon(String name)
	{
		super(name);
	}

	/**
	 * Picks the icon family, e.g. SharpDuotone is written as family="sharp-duotone"
	 */
	public Icon setFamily(FontAwesome5Families family)
	{
		return addAttribute("family", family.name()
		                                    .replaceAll("([a-z])([A-Z])", "$1-$2")
		                                    .toLowerCase());
	}

	public Icon setFontSize(String fontSize)
	{
		return addStyle("font-size", fontSize);
	}
}
