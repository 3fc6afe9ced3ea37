// Stand-in for JWebMP's INgServiceProvider (not served here): a client provider of a data service's data (see @NgServiceProvider).
package com.jwebmp.core.base.angular.client.services.interfaces;

public interface INgServiceProvider<J>
{
	default String providedIn()
	{
		return "any";
	}
}
