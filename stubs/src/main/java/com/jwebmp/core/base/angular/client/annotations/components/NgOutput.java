// Stand-in for JWebMP's @NgOutput (not served here): an output event of a component.
package com.jwebmp.core.base.angular.client.annotations.components;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NgOutput
{
	String value();
	String parentMethodName() default "";
	Class<?> type() default Object.class;
}
