package za.co.seltavia.web.assist.providers.ui;

import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.angular.client.DynamicData;
import com.jwebmp.core.base.angular.client.annotations.angular.NgDataService;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.services.interfaces.INgDataService;
import com.jwebmp.webawesomepro.components.toast.WaToastDataService;
import com.jwebmp.webawesome.components.toast.WaToastItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A toast notification data service to display notifications to the user.
 * <p>
 * Adds an {@code info} shortcut that shows a toast with the neutral variant.
 */
@NgDataService(value = "toasts-update",
        listenerName = "toasts-update")
@NgComponentReference(WaToastItem.class)
public class ToastsUpdateDataService
        extends WaToastDataService<ToastsUpdateDataService>
        implements INgDataService<ToastsUpdateDataService>
{
	/**
	 * Returns the data for this data service, which is always empty.
	 *
	 * @param call
	 *             The call source
	 * @param response
	 *             The current return type
	 *
	 * @return an empty {@code DynamicData}
	 *
	 * @see DynamicData
	 */
	@Override
	public DynamicData getData(AjaxCall<?> call, AjaxResponse<?> response)
	{
		// A new, empty DynamicData is returned on every call.
		return new DynamicData();
	}

	@Override
	public List<String> methods()
	{
		// Copies the inherited method list so adding the shortcut leaves the list returned by
		// super.methods() untouched.
		List<String> methods = new ArrayList<>(super.methods());
		// Options are spread after the neutral variant, so a caller-supplied variant overrides it;
		// the result of show is returned.
		methods.add("info(message: string, options: any = {}): string { return this.show(message, { variant: 'neutral', ...options }); }");
		return methods;
	}

	@Override
	public String providedIn()
	{
		// Registers the generated Angular service with the root injector, giving one shared
		// instance.
		return "root";
	}
}
