// Stand-in for JWebMP's @NgInput (not served here): an input of a component.
package com.jwebmp.core.base.angular.client.annotations.components;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Repeatable(NgInputs.class)
public @interface NgInput
{
	String value();
	Class<?> type() default Object.class;
	boolean array() default false;
	String attributeReference() default "";
	boolean mandatory() default false;
	boolean renderAttributeReference() default false;
}
