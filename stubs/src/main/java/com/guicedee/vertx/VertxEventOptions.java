// Stand-in for GuicedEE's VertxEventOptions (not served here): runs a consumer on a named worker pool of the given size.
package com.guicedee.vertx;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface VertxEventOptions
{
	boolean worker() default false;

	String workerPool() default "";

	int workerPoolSize() default 1;
}
