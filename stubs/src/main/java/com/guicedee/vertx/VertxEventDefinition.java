// Stand-in for GuicedEE's VertxEventDefinition (not served here): on a method, makes it the event-bus consumer of the address.
package com.guicedee.vertx;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface VertxEventDefinition
{
	String value();

	VertxEventOptions options() default @VertxEventOptions;
}
