// Stand-in for JWebMP WebAwesome's WaDetails (not served here): a wa-details element (a summary that opens to its content).
package com.jwebmp.webawesome.components.details;

import com.jwebmp.core.base.interfaces.IComponentHierarchyBase;
import com.jwebmp.webawesome.components.WaComponent;

public class WaDetails<J extends WaDetails<J>> extends WaComponent<J>
{
	public WaDetails()
	{
		super("wa-details");
	}

	public J setSummary(String summary)
	{
		return addAttribute("summary", summary);
	}

	/**
	 * Puts the given component in the summary slot
	 */
	public J setSummarySlot(IComponentHierarchyBase<?, ?> summary)
	{
		return slot("summary", summary);
	}

	// Re-declared so that a raw receiver (new X()) keeps its own type along a call chain
	@Override
	public J addStyle(String name, String value)
	{
		return super.addStyle(name, value);
	}
}
