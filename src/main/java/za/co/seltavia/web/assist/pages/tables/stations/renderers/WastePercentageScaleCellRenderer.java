package za.co.seltavia.web.assist.pages.tables.stations.renderers;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportModule;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.plugins.aggrid.cellrenderers.DefaultCellRenderer;

/**
 * Cell renderer for the waste % column without any visual scale indicators.
 * - Displays numeric value with two decimals, treating missing values as 0.
 */
@NgComponent("stations-waste-percentage-scale-cell-renderer")
@NgImportReference(value = "DecimalPipe", reference = "@angular/common")
@NgImportModule("DecimalPipe")
public class WastePercentageScaleCellRenderer extends DefaultCellRenderer<WastePercentageScaleCellRenderer>
{
	public WastePercentageScaleCellRenderer()
	{
		// Null, undefined and empty string become 0 and show "00.00". Other values are converted
		// with unary plus, so "3.456" shows "03.46".
		add("{{ (params.value === null || params.value === undefined || params.value === '' ? 0 : +params.value) " +
				"| number: '2.2-2' : 'en-US' }}");
	}
}
