// Stand-in for JWebMP's WebSocketGroupsDirective (not served here): marks a component with the websocket groups its page joins.
package com.jwebmp.core.base.angular.modules.services.angular;

import com.jwebmp.core.base.html.HtmlElement;

public class WebSocketGroupsDirective
{
	/** Attribute listing the groups, separated by spaces */
	public static final String GROUPS_ATTRIBUTE = "websocket-groups";

	public static <T> T addGroup(T component, String group)
	{
		HtmlElement<?> element = (HtmlElement<?>) component;
		String groups = element.getAttributes().get(GROUPS_ATTRIBUTE);
		if (groups == null || groups.isBlank())
		{
			element.addAttribute(GROUPS_ATTRIBUTE, group);
		}
		else if (!(" " + groups + " ").contains(" " + group + " "))
		{
			element.addAttribute(GROUPS_ATTRIBUTE, groups + " " + group);
		}
		return component;
	}
}
