package za.co.uweassist.web.theme.badges;

import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.badge.WaBadge;

/**
 * The theme's success badge: a wa-badge in the success variant showing the given text
 */
public class UWEBadgeSuccess<J extends UWEBadgeSuccess<J>> extends WaBadge<J>
{
	public UWEBadgeSuccess(String text)
	{
		setVariant(Variant.Success);
		setText(text);
	}
}
