/*
 * Material click that sends only the current value, wrapped in a one-element array as JSON, in the
 * materials attribute.
 */
package za.co.seltavia.web.assist.events.abstractions;

import com.jwebmp.core.base.interfaces.IComponentHierarchyBase;

/**
 * Binds the current value to the materials attribute
 */
public class SingleMaterialClick<J extends SingleMaterialClick<J>>
		extends SelectedMaterialClick<J>
{

	public SingleMaterialClick()
	{
	}

	public SingleMaterialClick(IComponentHierarchyBase<?, ?> componentHierarchyBase)
	{
		super(componentHierarchyBase);
	}

	@Override
	protected void init()
	{
		// The parent init runs first, and the attribute is added after it. The null check covers
		// instances built without a component.
		super.init();

		if (getComponent() != null)
		{
			getComponent()
					.asAttributeBase()
					.addAttribute("[attr.materials]", "[value] | json");
		}
	}

}
