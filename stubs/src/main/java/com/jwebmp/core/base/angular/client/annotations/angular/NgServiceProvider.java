// Stand-in for JWebMP's @NgServiceProvider (not served here): exposes a data service's pushed data to the client.
package com.jwebmp.core.base.angular.client.annotations.angular;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NgServiceProvider
{
	Class<?> value();
	String variableName();
	String referenceName();
	Class<?> dataType();
	boolean dataArray() default false;
	boolean singleton() default false;
	boolean deepMerge() default false;
}
