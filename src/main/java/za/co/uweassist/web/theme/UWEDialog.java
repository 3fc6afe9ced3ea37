package za.co.uweassist.web.theme;

import com.jwebmp.webawesome.components.dialog.WaDialog;

/**
 * The theme's dialog: a wa-dialog with the given id, opened by the buttons that name that id
 */
public class UWEDialog<J extends UWEDialog<J>> extends WaDialog<J>
{
	public UWEDialog(String id)
	{
		super(id);
	}
}
