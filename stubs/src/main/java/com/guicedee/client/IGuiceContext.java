// Stand-in for GuicedEE's IGuiceContext (not served here): the static entry to the program's one injector.
package com.guicedee.client;

import com.google.inject.Injector;
import com.google.inject.Key;
import com.guicedee.guicedinjection.GuiceContext;

public interface IGuiceContext
{
	static void registerModule(String packageName)
	{
		GuiceContext.registerModule(packageName);
	}

	static <T> T get(Class<T> type)
	{
		return GuiceContext.instance().inject().getInstance(type);
	}

	static <T> T get(Key<T> key)
	{
		return GuiceContext.instance().inject().getInstance(key);
	}

	Injector inject();
}
