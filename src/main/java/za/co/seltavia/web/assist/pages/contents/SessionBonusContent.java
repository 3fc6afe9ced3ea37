/*
 * Picks the bonus table for the session: the scale table when app.scaleOrBarcode is 'Scale', and
 * the barcode table when it is 'Barcode'.
 */
package za.co.seltavia.web.assist.pages.contents;

import com.jwebmp.core.base.html.DivSimple;

import za.co.seltavia.web.assist.pages.tables.bonus.BarcodeBonusTable;
import za.co.seltavia.web.assist.pages.tables.bonus.ScaleBonusTable;

public class SessionBonusContent
		extends DivSimple<SessionBonusContent>
{

	/**
	 * Instantiates a new Div
	 */
	public SessionBonusContent()
	{
		// Any other value of app.scaleOrBarcode renders neither table.
		add(new DivSimple().addAttribute("*ngIf","app.scaleOrBarcode === 'Scale'")
		                   .add(new ScaleBonusTable()));

		add(new DivSimple().addAttribute("*ngIf","app.scaleOrBarcode === 'Barcode'")
		                   .add(new BarcodeBonusTable()));
	}
}
