package za.co.uweassist.web.theme.badges;

import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.badge.WaBadge;
import com.jwebmp.webawesome.components.button.Appearance;

/**
 * The theme's outlined information badge: a wa-badge in the brand variant, outlined, showing the given text
 */
public class UWEBadgeInfoOutlined<J extends UWEBadgeInfoOutlined<J>> extends WaBadge<J>
{
	public UWEBadgeInfoOutlined(String text)
	{
		setVariant(Variant.Brand);
		setAppearance(Appearance.Outlined);
		setText(text);
	}
}
