/*
 * Grid value renderer that formats each cell value as a two-decimal number through Angular's
 * DecimalPipe, which is imported together with the component.
 */
package za.co.seltavia.web.assist.pages.tables.renderers;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportModule;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.plugins.aggrid.cellrenderers.ValueCellRenderer;

@NgComponent("zero-padded-two-decimal-renderer")
@NgImportReference(value = "DecimalPipe", reference = "@angular/common")
@NgImportModule("DecimalPipe")
public class ZeroPaddedTwoDecimalRenderer extends ValueCellRenderer<ZeroPaddedTwoDecimalRenderer>
		implements INgComponent<ZeroPaddedTwoDecimalRenderer>
{
	/**
	 * Falsy values such as null, undefined, an empty string or NaN render as 00.00. The en-US
	 * locale fixes a point as the decimal separator and commas for grouping, so 1234.5 shows as
	 * 1,234.50.
	 */
	public ZeroPaddedTwoDecimalRenderer()
	{
		// Display with at least two integer digits and exactly two fraction digits, e.g., 05.20, 00.00, 15.28
		add("{{ (params.value || 0) | number: '2.2-2' : 'en-US' }}");
	}
}
