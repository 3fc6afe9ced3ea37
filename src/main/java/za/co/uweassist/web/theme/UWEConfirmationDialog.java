package za.co.uweassist.web.theme;

import com.jwebmp.webawesome.components.button.WaButton;

/**
 * Puts a button behind a confirmation prompt (see {@link UWEConfirmationDirective}): its click events fire only after
 * the user confirms.
 */
public final class UWEConfirmationDialog
{
	private static final String DEFAULT_CANCEL_TEXT = "Cancel";

	private UWEConfirmationDialog()
	{
	}

	/**
	 * Marks the button so a click first shows the prompt
	 *
	 * @param button      the button whose click needs confirming
	 * @param title       the prompt's title
	 * @param message     the question asked
	 * @param confirmText the label of the confirming button
	 * @param cancelText  the label of the cancelling button, "Cancel" when null
	 * @param danger      whether the confirming button shows the danger variant (a destructive action)
	 * @return the same button, to be placed where it shows
	 */
	public static <B extends WaButton<?>> B showDialog(B button, String title, String message, String confirmText, String cancelText, boolean danger)
	{
		button.addAttribute(UWEConfirmationDirective.SELECTOR, null);
		button.addAttribute(UWEConfirmationDirective.TITLE, title);
		button.addAttribute(UWEConfirmationDirective.MESSAGE, message);
		button.addAttribute(UWEConfirmationDirective.CONFIRM_TEXT, confirmText);
		button.addAttribute(UWEConfirmationDirective.CANCEL_TEXT, cancelText == null ? DEFAULT_CANCEL_TEXT : cancelText);
		if (danger)
		{
			button.addAttribute(UWEConfirmationDirective.DANGER, null);
		}
		return button;
	}
}
