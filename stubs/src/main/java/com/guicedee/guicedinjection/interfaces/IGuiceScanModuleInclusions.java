// Stand-in for GuicedEE's IGuiceScanModuleInclusions (not served here): adds packages to the injector's scan (found through ServiceLoader).
package com.guicedee.guicedinjection.interfaces;

import java.util.Set;

public interface IGuiceScanModuleInclusions<J extends IGuiceScanModuleInclusions<J>>
{
	Set<String> includeModules();
}
