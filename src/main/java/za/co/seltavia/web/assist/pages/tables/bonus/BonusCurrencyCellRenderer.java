/*
 * Angular cell renderer that shows a value in cents as Rand, with two decimals and spaces as
 * thousand separators.
 */
package za.co.seltavia.web.assist.pages.tables.bonus;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportModule;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.plugins.aggrid.cellrenderers.ValueCellRenderer;

/**
 * CellRenderer for formatting currency values in the BarcodeBonusTable.
 */
@NgComponent(value = "bonus-currency-cell-renderer")
@NgImportReference(value = "DecimalPipe", reference = "@angular/common")
@NgImportModule(value = "DecimalPipe")
public class BonusCurrencyCellRenderer
		extends ValueCellRenderer<BonusCurrencyCellRenderer>
		implements INgComponent<BonusCurrencyCellRenderer>
{
	public BonusCurrencyCellRenderer()
	{
		// Divides by 100 and formats with en-US grouping, then swaps commas for spaces. For
		// example, 123456 becomes "R 1 234.56", and null becomes "R 0.00".
		this.add("R {{ (((params.value || 0) / 100) | number: '1.2-2' : 'en-US')!.split(',').join(' ') }}");
	}
}
