/*
 * Declares an Angular component for the all-stations scale packout chart, bound to
 * packoutAllOptions. Unlike the barcode version, its host height is 100% rather than 350px, and no
 * tag style attribute is declared.
 */
package za.co.seltavia.web.assist.pages.charts;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;

@NgComponent("uwe-scale-packout-allstations-agchart")
public class ScalePackoutAllStationsAgChart
		extends AbstractPackoutTopBottomAgChart<ScalePackoutAllStationsAgChart>
{
	public ScalePackoutAllStationsAgChart()
	{
		super("scalePackoutAllStationsAgChart");

		// The brackets make packoutAllOptions an evaluated Angular binding, not literal text.
		addAttribute("[options]", "packoutAllOptions");

		addStyle("height", "100%");
		addStyle("width", "100%");
		addStyle("display", "grid");
	}
}
