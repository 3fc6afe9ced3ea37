// Stand-in for JWebMP WebAwesome's page configurator (not served here): keeps the theme settings the program sets at start.
package com.jwebmp.webawesome.components;

import lombok.Setter;

public class WebAwesomePageConfigurator
{
	@Setter
	private static String themePath;
	@Setter
	private static String basePath;
	@Setter
	private static String themePalletName;
	@Setter
	private static String themeClassName;
	@Setter
	private static String themeBrandName;
	@Setter
	private static String faKitCode;
}
