/*
 * Routes `farms` to a page holding only the farms content. The page inherits the data
 * subscriptions from `DefaultPage`.
 */
package za.co.seltavia.web.assist.pages;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.routing.NgRoutable;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;

import java.util.List;

import za.co.seltavia.web.assist.pages.contents.UweFarmsContent;

@NgRoutable(path = "farms")
@NgComponent("uwe-assist-farms")
public class FarmsPage extends DefaultPage<FarmsPage> implements INgComponent<FarmsPage>
{
	public FarmsPage()
	{
		add(new UweFarmsContent());
	}
	
	/**
	 * Returns an empty immutable list, so this component declares no host entries of its own.
	 */
	@Override
	public List<String> host()
	{
		return List.of();
	}
}
