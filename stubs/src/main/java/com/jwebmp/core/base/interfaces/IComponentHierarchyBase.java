// Stand-in for JWebMP's component hierarchy type (not served here): a component that holds child components.
package com.jwebmp.core.base.interfaces;

public interface IComponentHierarchyBase<C, J>
{
	String toHtml();
}
