// Stand-in for JWebMP's AngularRoutingModule (not served here): the router's options, and linking a component to a route path.
package com.jwebmp.core.base.angular.modules.services.angular;

import com.jwebmp.core.base.html.HtmlElement;

import java.util.LinkedHashMap;
import java.util.Map;

public class AngularRoutingModule
{
	private static final Map<String, Object> options = new LinkedHashMap<>();

	public static Map<String, Object> getOptions()
	{
		return options;
	}

	/**
	 * Makes the component navigate to the path when used (a routerLink attribute); the extras are not used here
	 */
	public static <T> T applyRoute(T component, String path, Object extras)
	{
		((HtmlElement<?>) component).addAttribute("routerLink", path);
		return component;
	}
}
