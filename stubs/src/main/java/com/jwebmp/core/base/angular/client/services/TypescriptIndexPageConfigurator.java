// Stand-in for JWebMP's TypescriptIndexPageConfigurator (not served here): configures the index page of the client application.
package com.jwebmp.core.base.angular.client.services;

import com.jwebmp.core.services.IPage;
import com.jwebmp.core.services.IPageConfigurator;

public interface TypescriptIndexPageConfigurator<J> extends IPageConfigurator<J>
{
	IPage<?> configureAngular(IPage<?> page);
}
