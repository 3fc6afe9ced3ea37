package za.co.uweassist.web.theme;

import com.jwebmp.core.base.angular.client.annotations.angular.NgDirective;

/**
 * The client directive that asks for confirmation before an element's click goes through. An element takes part by
 * carrying the {@link #SELECTOR} attribute; the prompt's texts come from the other attributes named here.
 */
@NgDirective("[" + UWEConfirmationDirective.SELECTOR + "]")
public class UWEConfirmationDirective
{
	public static final String SELECTOR = "uweConfirm";
	public static final String TITLE = "confirmTitle";
	public static final String MESSAGE = "confirmMessage";
	public static final String CONFIRM_TEXT = "confirmText";
	public static final String CANCEL_TEXT = "cancelText";
	public static final String DANGER = "confirmDanger";
}
