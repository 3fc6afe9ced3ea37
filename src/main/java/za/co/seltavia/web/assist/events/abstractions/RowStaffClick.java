/*
 * Staff click for a table row: the staff binding is the row's params.data, wrapped in a
 * one-element array and piped through json.
 */
package za.co.seltavia.web.assist.events.abstractions;

import com.jwebmp.core.base.interfaces.IComponentHierarchyBase;

public class RowStaffClick<J extends RowStaffClick<J>> extends SelectedStaffClick<J>
{

	public RowStaffClick()
	{
	}

	public RowStaffClick(IComponentHierarchyBase<?, ?> componentHierarchyBase)
	{
		super(componentHierarchyBase);
	}

	@Override
	protected String staffBindingExpression()
	{
		return "[params.data] | json";
	}
}
