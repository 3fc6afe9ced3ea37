/*
 * Builds the graders page body as an Angular component with selector uwe-assist-graders-content
 * that references the app provider; it holds only the graders management content inside a wa-stack
 * container.
 */
package za.co.seltavia.web.assist.pages.contents;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.html.DivSimple;

import za.co.seltavia.web.assist.components.GradersManagementContent;
import za.co.seltavia.web.assist.providers.app.AppProvider;

@NgComponent("uwe-assist-graders-content")
@NgComponentReference(AppProvider.class)
public class GradersContent extends DivSimple<GradersContent> implements INgComponent<GradersContent>
{
	public GradersContent()
	{
		addClass("wa-stack");

		add(new GradersManagementContent());
	}
}
