// Stand-in for JWebMP's @NgDataService (not served here): names a websocket data service.
package com.jwebmp.core.base.angular.client.annotations.angular;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NgDataService
{
	String value();
	boolean fetchOnCreate() default true;
	String listenerName() default "";
}
