/*
 * Routes `instructions` to a page holding only the instructions content, on top of `DefaultPage`.
 */
package za.co.seltavia.web.assist.pages;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.routing.NgRoutable;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;

import java.util.List;

import za.co.seltavia.web.assist.pages.contents.InstructionsContent;
import za.co.seltavia.web.assist.providers.app.AppProvider;

@NgRoutable(path = "instructions")
@NgComponent("uwe-assist-instructions")
@NgComponentReference(AppProvider.class)
public class InstructionsPage extends DefaultPage<InstructionsPage> implements INgComponent<InstructionsPage>
{
	public InstructionsPage()
	{
		add(new InstructionsContent());
	}
	
	/**
	 * Returns an empty immutable list, as `FarmsPage` does.
	 */
	@Override
	public List<String> host()
	{
		return List.of();
	}
}
