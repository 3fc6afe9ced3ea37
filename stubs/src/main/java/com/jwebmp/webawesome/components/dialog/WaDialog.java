// Stand-in for JWebMP WebAwesome's WaDialog (not served here): a wa-dialog element, opened by buttons that name its id.
package com.jwebmp.webawesome.components.dialog;

import com.jwebmp.core.base.interfaces.IComponentHierarchyBase;
import com.jwebmp.webawesome.components.WaComponent;
import com.jwebmp.webawesome.components.button.WaButton;

public class WaDialog<J extends WaDialog<J>> extends WaComponent<J>
{
	private final String id;

	public WaDialog(String id)
	{
		super("wa-dialog");
		this.id = id;
		setID(id);
	}

	public J setLabel(String label)
	{
		return addAttribute("label", label);
	}

	public J setWidth(String width)
	{
		return addStyle("--width", width);
	}

	/**
	 * When on, a click outside the dialog closes it
	 */
	public J setLightDismiss(boolean lightDismiss)
	{
		return flag("light-dismiss", lightDismiss);
	}

	@SuppressWarnings("unchecked")
	public J removeAttribute(String name)
	{
		getAttributes().remove(name);
		return (J) this;
	}

	/**
	 * Puts the given component in the label slot
	 */
	public J withHeader(IComponentHierarchyBase<?, ?> header)
	{
		return slot("label", header);
	}

	/**
	 * Makes the given button open this dialog
	 */
	@SuppressWarnings("unchecked")
	public J withOpener(WaButton<?> button)
	{
		button.addAttribute("data-dialog", "open " + id);
		return (J) this;
	}

	// Re-declared so that a raw receiver (new X()) keeps its own type along a call chain
	@Override
	public J addClass(String className)
	{
		return super.addClass(className);
	}
}
