// Stand-in for JWebMP's IPageConfigurator (not served here): configures a page before it is rendered, when enabled.
package com.jwebmp.core.services;

public interface IPageConfigurator<J>
{
	IPage<?> configure(IPage<?> page);

	default boolean enabled()
	{
		return true;
	}
}
