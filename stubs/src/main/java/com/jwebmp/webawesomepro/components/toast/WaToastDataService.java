// Stand-in for JWebMP WebAwesome Pro's WaToastDataService (not served here): the client service that shows toasts; subclasses add methods.
package com.jwebmp.webawesomepro.components.toast;

import java.util.ArrayList;
import java.util.List;

public class WaToastDataService<J extends WaToastDataService<J>>
{
	/**
	 * The client methods of the service: show(message, options) shows a toast and returns its id
	 */
	public List<String> methods()
	{
		List<String> methods = new ArrayList<>();
		methods.add("show(message: string, options: any = {}): string { const id = crypto.randomUUID(); "
				+ "window.dispatchEvent(new CustomEvent('wa-toast', { detail: { id, message, ...options } })); return id; }");
		return methods;
	}
}
