/*
 * The empty route path makes this the default page. It shows nothing beyond the sizing and
 * subscriptions `DefaultPage` provides.
 */
package za.co.seltavia.web.assist.pages;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.routing.NgRoutable;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;

@NgRoutable(path = "")
@NgComponent("uwe-assist-home")
public class HomePage extends DefaultPage<HomePage> implements INgComponent<HomePage>
{
}
