/*
 * Declares an Angular component for the all-stations barcode packout chart. Its options input is
 * bound to packoutAllOptions, and its host is 350px high, full width and laid out as a grid.
 */
package za.co.seltavia.web.assist.pages.charts;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.components.NgComponentTagAttribute;

@NgComponent("uwe-barcode-packout-allstations-agchart")
@NgComponentTagAttribute(key = "style", value = "width:100%")
public class BarcodePackoutAllStationsAgChart
		extends AbstractPackoutTopBottomAgChart<BarcodePackoutAllStationsAgChart>
{
	public BarcodePackoutAllStationsAgChart()
	{
		super("barcodePackoutAllStationsAgChart");

		// The square brackets make this an Angular property binding, so packoutAllOptions is read
		// as an expression, not as a literal string.
		addAttribute("[options]", "packoutAllOptions");

		addStyle("height", "350px");
		addStyle("width", "100%");
		addStyle("display", "grid");
	}
}
