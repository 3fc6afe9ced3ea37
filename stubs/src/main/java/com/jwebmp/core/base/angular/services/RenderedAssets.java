// Stand-in for JWebMP's RenderedAssets (not served here): names the assets a module renders into the application.
package com.jwebmp.core.base.angular.services;

import java.util.Set;

public interface RenderedAssets<J>
{
	Set<String> assets();
}
