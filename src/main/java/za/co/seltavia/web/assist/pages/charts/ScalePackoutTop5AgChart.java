/*
 * Declares an Angular component for the top-five scale packout chart. Its options input is bound
 * to packoutTopOptions, and its host is a 350px-high, full-width grid.
 */
package za.co.seltavia.web.assist.pages.charts;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.components.NgComponentTagAttribute;

@NgComponent("uwe-scale-packout-top5-agchart")
@NgComponentTagAttribute(key = "style", value = "width:100%")
public class ScalePackoutTop5AgChart
		extends AbstractPackoutTopBottomAgChart<ScalePackoutTop5AgChart>
{
	public ScalePackoutTop5AgChart()
	{
		super("scalePackoutTop5AgChart");

		// The bracketed attribute makes packoutTopOptions an evaluated Angular binding rather than
		// literal text.
		addAttribute("[options]", "packoutTopOptions");

		addStyle("height", "350px");
		addStyle("width", "100%");
		addStyle("display", "grid");
	}
}
