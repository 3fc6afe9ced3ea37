/*
 * Reuses BarcodeStationEkwGraph unchanged except for styling, adding a :host rule that makes the
 * chart 350px high and 66% wide.
 */
package za.co.seltavia.web.assist.pages.charts;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;

import java.util.List;

@NgComponent("barcode-station-packout-ekw-graph-report")
@NgImportReference(value = "inject", reference = "@angular/core")
public class BarcodeStationEkwPackoutGraphReport extends BarcodeStationEkwGraph
{
	@Override
	public List<String> styles()
	{
		// super.styles() already holds the parent's 100% :host rule. This rule follows it, so for
		// equal selectors its height and width come later and take effect.
		List<String> out = super.styles();

		out.add(":host {" +
		        "height: 350px;" +
		        "width: 66%;" +
		        "}");

		return out;
	}
}
