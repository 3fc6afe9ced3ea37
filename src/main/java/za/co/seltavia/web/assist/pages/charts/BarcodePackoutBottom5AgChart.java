/*
 * Declares an Angular component for the bottom-five barcode packout chart. Its options input is
 * bound to packoutBottomOptions, and its host is a 350px-high, full-width grid.
 */
package za.co.seltavia.web.assist.pages.charts;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.components.NgComponentTagAttribute;

@NgComponent("uwe-barcode-packout-bottom5-agchart")
@NgComponentTagAttribute(key = "style", value = "width:100%")
public class BarcodePackoutBottom5AgChart
		extends AbstractPackoutTopBottomAgChart<BarcodePackoutBottom5AgChart>
{
	public BarcodePackoutBottom5AgChart()
	{
		super("barcodePackoutBottom5AgChart");

		// Because of the square brackets, Angular evaluates packoutBottomOptions as an expression
		// rather than passing the text itself.
		addAttribute("[options]", "packoutBottomOptions");

		addStyle("height", "350px");
		addStyle("width", "100%");
		addStyle("display", "grid");
	}
}
