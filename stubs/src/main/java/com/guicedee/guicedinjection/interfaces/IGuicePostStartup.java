// Stand-in for GuicedEE's IGuicePostStartup (not served here): a hook run once the injector is built, in sortOrder.
package com.guicedee.guicedinjection.interfaces;

import io.vertx.core.Future;

import java.util.List;

public interface IGuicePostStartup<J extends IGuicePostStartup<J>>
{
	List<Future<Boolean>> postLoad();

	Integer sortOrder();
}
