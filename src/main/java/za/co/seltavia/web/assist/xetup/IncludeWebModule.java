package za.co.seltavia.web.assist.xetup;

import com.guicedee.guicedinjection.interfaces.IGuiceScanModuleInclusions;

import java.util.Set;

/**
 * The modules of this project to include in scanning
 */
public class IncludeWebModule
		implements IGuiceScanModuleInclusions<IncludeWebModule>
{
	/**
	 * Forces an inclusion of a list of modules
	 *
	 * @return A set of module names
	 */
	@Override
	public Set<String> includeModules()
	{
		// Only these named modules are forced into classpath scanning.
		return Set.of("za.co.seltavia.web.assist",
				"za.co.uweassist.web.theme",
				"za.co.uweassist.web.dto");
	}
}
