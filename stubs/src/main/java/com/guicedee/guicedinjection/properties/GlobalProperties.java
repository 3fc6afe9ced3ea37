// Stand-in for GuicedEE's GlobalProperties (not served here): settings read from a system property, then the environment, then the default.
package com.guicedee.guicedinjection.properties;

public class GlobalProperties
{
	public static String getSystemPropertyOrEnvironment(String name, String defaultValue)
	{
		String value = System.getProperty(name);
		if (value == null)
		{
			value = System.getenv(name);
		}
		return value == null ? defaultValue : value;
	}
}
