// Stand-in for JWebMP WebAwesome's WaFormatNumber (not served here): a wa-format-number element.
package com.jwebmp.webawesome.components.formatnumber;

import com.jwebmp.webawesome.components.WaComponent;

public class WaFormatNumber<J extends WaFormatNumber<J>> extends WaComponent<J>
{
	public WaFormatNumber()
	{
		super("wa-format-number");
	}
}
