/*
 * h1 heading marked with an empty uwe-dialog-title attribute.
 */
package za.co.seltavia.web.assist.pages.parts;

import com.jwebmp.core.base.html.H1;

public class UweDialogTitle
	extends H1<UweDialogTitle>
{
	public UweDialogTitle()
	{
		addAttribute("uwe-dialog-title","");
	}
}
