// Stand-in for JWebMP's GlobalChildren (not served here): marks a component that any other component may hold.
package com.jwebmp.core.base.html.interfaces;

import com.jwebmp.core.base.interfaces.IComponentHierarchyBase;

public interface GlobalChildren extends IComponentHierarchyBase<GlobalChildren, GlobalChildren>
{
}
