/*
 * Grid cell renderer that shows a unit weight through Angular's DecimalPipe with en-US separators.
 */
package za.co.seltavia.web.assist.pages.tables.packout.renderers;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportModule;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.plugins.aggrid.cellrenderers.DefaultCellRenderer;

@NgComponent("packout-unitkg-cell-renderer")
@NgImportReference(value = "DecimalPipe", reference = "@angular/common")
@NgImportModule("DecimalPipe")
public class PackoutUnitKgCellRenderer extends DefaultCellRenderer<PackoutUnitKgCellRenderer>
{
	public PackoutUnitKgCellRenderer()
	{
		// Null, undefined or any other falsy value becomes 0 before formatting, and '0.2' asks for
		// at least two fraction digits.
		add("{{ (params.value || 0) | number: '0.2' : 'en-US' }}");
	}
}
