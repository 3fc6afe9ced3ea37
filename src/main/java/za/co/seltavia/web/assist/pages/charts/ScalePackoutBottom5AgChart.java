/*
 * Declares an Angular component for the bottom-five scale packout chart. Its options input is
 * bound to packoutBottomOptions, and its host is a 350px-high, full-width grid.
 */
package za.co.seltavia.web.assist.pages.charts;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.components.NgComponentTagAttribute;

@NgComponent("uwe-scale-packout-bottom5-agchart")
@NgComponentTagAttribute(key = "style", value = "width:100%")
public class ScalePackoutBottom5AgChart
		extends AbstractPackoutTopBottomAgChart<ScalePackoutBottom5AgChart>
{
	public ScalePackoutBottom5AgChart()
	{
		super("scalePackoutBottom5AgChart");

		// Because of the brackets, Angular evaluates packoutBottomOptions instead of passing it as
		// a string.
		addAttribute("[options]", "packoutBottomOptions");

		addStyle("height", "350px");
		addStyle("width", "100%");
		addStyle("display", "grid");
	}
}
