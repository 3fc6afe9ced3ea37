// Stand-in for JWebMP's @NgRoutable (not served here): a routed page: its path and the parent route it nests in.
package com.jwebmp.core.base.angular.client.annotations.routing;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NgRoutable
{
	String path();
	Class<?> parent() default Object.class;
}
