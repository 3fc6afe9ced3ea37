// Stand-in for JWebMP's AngularTSPostStartup (not served here): the flag that would build the TypeScript app at start; no app is built here.
package com.jwebmp.core.base.angular.implementations;

public class AngularTSPostStartup
{
	public static boolean buildApp = true;
}
