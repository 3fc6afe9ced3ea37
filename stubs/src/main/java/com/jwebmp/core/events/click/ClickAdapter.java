// Stand-in for JWebMP's ClickAdapter (not served here): a click event of a component, handled on the server when the browser sends it.
package com.jwebmp.core.events.click;

import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.html.HtmlElement;
import com.jwebmp.core.base.interfaces.IComponentHierarchyBase;

import io.smallrye.mutiny.Uni;

public class ClickAdapter<J extends ClickAdapter<J>>
{
	/** Attribute naming the event class the browser sends back when the component is clicked */
	public static final String EVENT_ATTRIBUTE = "data-click-event";

	private HtmlElement<?> component;
	private boolean initialized;

	public ClickAdapter()
	{
	}

	public ClickAdapter(IComponentHierarchyBase<?, ?> component)
	{
		this.component = (HtmlElement<?>) component;
	}

	public HtmlElement<?> getComponent()
	{
		return component;
	}

	/**
	 * Binds the event to the component it was added to, when it has none yet
	 */
	public void setComponent(HtmlElement<?> component)
	{
		this.component = component;
	}

	/**
	 * Puts the event's bindings on its component; subclasses add theirs and call this
	 */
	protected void init()
	{
		if (component != null)
		{
			component.addAttribute(EVENT_ATTRIBUTE, getClass().getName());
		}
		initialized = true;
	}

	public boolean isInitialized()
	{
		return initialized;
	}

	/**
	 * Runs init() once, before the component is rendered
	 */
	public void configure()
	{
		if (!initialized)
		{
			init();
			initialized = true;
		}
	}

	public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response)
	{
		return Uni.createFrom().voidItem();
	}
}
