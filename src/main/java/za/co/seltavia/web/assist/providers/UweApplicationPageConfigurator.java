package za.co.seltavia.web.assist.providers;

import com.jwebmp.core.base.angular.client.services.TypescriptIndexPageConfigurator;
import com.jwebmp.core.services.IPage;
import com.jwebmp.core.services.IPageConfigurator;

public class UweApplicationPageConfigurator
		implements IPageConfigurator<UweApplicationPageConfigurator>, TypescriptIndexPageConfigurator<UweApplicationPageConfigurator>
{
	/**
	 * Returns the page unchanged
	 *
	 * @param page
	 * 		The page to configure
	 *
	 * @return The configured initial page
	 */
	@Override
	public IPage<?> configure(IPage<?> page)
	{
		return page;
	}

	@Override
	public IPage<?> configureAngular(IPage<?> page)
	{
		// Delegates so the Angular path and the plain path always give the same result.
		return configure(page);
	}

	/**
	 * Whether or not configurator is enabled
	 *
	 * @return True if page configurator is enabled
	 */
	@Override
	public boolean enabled()
	{
		// Returns false, so this configurator stays disabled; configure and configureAngular only
		// pass the page through unchanged.
		return false;
	}
}
