// Stand-in for GuicedEE's Environment (not served here): settings read from a system property, then the environment, then the default.
package com.guicedee.client;

import com.guicedee.guicedinjection.properties.GlobalProperties;

public class Environment
{
	public static String getSystemPropertyOrEnvironment(String name, String defaultValue)
	{
		return GlobalProperties.getSystemPropertyOrEnvironment(name, defaultValue);
	}
}
