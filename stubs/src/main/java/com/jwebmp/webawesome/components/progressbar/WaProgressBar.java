// Stand-in for JWebMP WebAwesome's WaProgressBar (not served here): a wa-progress-bar element.
package com.jwebmp.webawesome.components.progressbar;

import com.jwebmp.webawesome.components.WaComponent;

public class WaProgressBar<J extends WaProgressBar<J>> extends WaComponent<J>
{
	public WaProgressBar()
	{
		super("wa-progress-bar");
	}
}
