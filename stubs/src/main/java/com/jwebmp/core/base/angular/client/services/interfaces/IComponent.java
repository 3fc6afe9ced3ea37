// Stand-in for JWebMP's IComponent (not served here): the application folder the current thread is building for.
package com.jwebmp.core.base.angular.client.services.interfaces;

import java.io.File;

public interface IComponent
{
	ThreadLocal<File> currentAppFile = new ThreadLocal<>();

	static ThreadLocal<File> getCurrentAppFile()
	{
		return currentAppFile;
	}
}
