/*
 * Web Awesome dialog created with the given id, holding a UweDialogTitle heading.
 */
package za.co.seltavia.web.assist.pages.parts;

import com.jwebmp.webawesome.components.dialog.WaDialog;

public class UweDialog
		extends WaDialog<UweDialog>
{
	public UweDialog(String id)
	{
		super(id);
		add(new UweDialogTitle());
	}
}
